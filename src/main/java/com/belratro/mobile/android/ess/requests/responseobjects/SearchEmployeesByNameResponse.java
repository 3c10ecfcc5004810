/*
 * Carries one page of an employee name search: the employees found plus the overall count, offset
 * and result size reported for the search.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import com.belratro.mobile.android.ess.datamodel.Employee;

import java.util.ArrayList;

public class SearchEmployeesByNameResponse {

    ArrayList<Employee> employees;
    int overallSize;
    int offset;
    int resultSize;

    /**
     * Stores the values as given, without checking that resultSize equals the list size or that
     * offset falls within overallSize.
     */
    public SearchEmployeesByNameResponse(ArrayList<Employee> employees, int overallSize, int offset, int resultSize){
        this.employees = employees;
        this.overallSize = overallSize;
        this.offset = offset;
        this.resultSize = resultSize;
    }
    public ArrayList<Employee> getEmployeesList(){
        return employees;
    }
    public int getOverallSize() {
        return overallSize;
    }

    public int getOffset() {
        return offset;
    }

    public int getResultSize() {
        return resultSize;
    }
}
