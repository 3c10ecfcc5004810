package com.squareup.timessquare;

import java.util.Date;

import org.joda.time.DateTime;

/** Month and year of a shown month, with its title label. */
class MonthDescriptor {

    private final int month;
    private final int year;
    private final Date date;
    private String label;

    /**
     * month runs from 1 to 12, as in Joda.
     */
    MonthDescriptor(int month, int year, DateTime date, String label) {
        this.month = month;
        this.year = year;
        this.date = date.toDate();
        this.label = label;
    }

    int getMonth() {
        return month;
    }

    int getYear() {
        return year;
    }

    Date getDate() {
        return date;
    }

    String getLabel() {
        return label;
    }

    void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return "MonthDescriptor{label=" + label + ", month=" + month + ", year=" + year + '}';
    }
}
