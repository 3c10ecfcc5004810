/*
 * Carries the outcome of a leave validation: the validation methods, the highest error level and a
 * success flag. The constructor and fields have package visibility, so only code in this package
 * builds or changes it directly.
 */
package com.belratro.mobile.android.ess.requests;

import com.belratro.mobile.android.ess.datamodel.ValidationMethod;

import java.util.ArrayList;

public class ValidateAndRequestLeaveResponse {
    boolean successfulRequest;
    ArrayList<ValidationMethod> validationMethods;
    int topErrorLevel;

    ValidateAndRequestLeaveResponse(ArrayList<ValidationMethod> validationMethods, int topErrorLevel, boolean successfulRequest) {
        this.validationMethods = validationMethods;
        this.topErrorLevel = topErrorLevel;
        this.successfulRequest = successfulRequest;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<ValidationMethod> getValidationMethods() {
        return validationMethods;
    }

    public int getTopErrorLevel() {
        return topErrorLevel;
    }

    public boolean wasSuccessfull(){
        return successfulRequest;
    }

}
