/*
 * Orders Event objects either by start date alone or by order value first, with start date
 * breaking ties. The mode is fixed at construction and read on every compare.
 */
package com.belratro.mobile.android.ess.utils.sorting;

import com.belratro.mobile.android.ess.datamodel.Event;

import java.util.Comparator;

public class EventComparator implements Comparator<Event> {

    public static final int COMPARE_BY_START_DATE=0;
    public static final int COMPARE_BY_ORDER_THEN_BY_START_DATE=1;

    private int compare_mode = COMPARE_BY_START_DATE;

    public EventComparator(){

    }
    /**
     * Every mode value is stored as given, so a value other than the two constants makes compare
     * fall back to start-date order.
     */
    public EventComparator(int compare_mode){
        switch (compare_mode){
            case COMPARE_BY_START_DATE:
                this.compare_mode=compare_mode;
                break;
            case COMPARE_BY_ORDER_THEN_BY_START_DATE:
                this.compare_mode=compare_mode;
                break;
            default:
                this.compare_mode=compare_mode;
                break;
        }
    }

    @Override
    public int compare(Event ei1, Event ei2) {
        switch (this.compare_mode){
            case COMPARE_BY_START_DATE:
                return ei1.getStarts().compareTo(ei2.getStarts());
            case COMPARE_BY_ORDER_THEN_BY_START_DATE:
                int comp=0;
                // Order values map to -1, 0 or 1. For example, orders 2 and 5 give -1, so order 2
                // sorts first, while equal orders fall through to start dates.
                if(ei1.getOrder()==ei2.getOrder())comp = 0;
                else if(ei1.getOrder()<=ei2.getOrder())comp = -1;
                else comp = 1;
                if (comp==0){
                    return ei1.getStarts().compareTo(ei2.getStarts());
                }else
                    return comp;
            default:
                return ei1.getStarts().compareTo(ei2.getStarts());
        }
    }
}
