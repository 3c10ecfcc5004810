/*
 * Mutable holder for a call-off excuse's UUID, name, order, custom flag and selection flag, with
 * toString returning the name or an empty string.
 */
package com.belratro.mobile.android.ess.datamodel;

import java.util.UUID;

public class CallOffExcuse {

    private UUID mExcuseID;
    private String mName;
    private int mOrder;
    private Boolean mIsCustom;
    private Boolean mIsSelected;

    public CallOffExcuse() {
    }

    public UUID getUniqueID() {
        return mExcuseID;
    }

    public void setUniqueID(UUID excuseID) {
        mExcuseID = excuseID;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public int getOrder() {
        return mOrder;
    }

    public void setOrder(int order) {
        this.mOrder = order;
    }

    /**
     * This returns the boxed Boolean, which is null until the setter runs, so unboxing it straight
     * into a boolean would throw NullPointerException.
     */
    public Boolean isCustom() {
        return mIsCustom;
    }

    /**
     * This overload with a parameter is the setter for the custom flag.
     */
    public void isCustom(Boolean isCustom) {
        this.mIsCustom = isCustom;
    }

    @Override
    public String toString() {
        if (mName != null) {
            return mName;
        }
        return "";
    }

    /**
     * mIsSelected is a Boolean, so an excuse on which setSelected was never called is reported as
     * not selected.
     */
    public boolean isSelected() {
        return mIsSelected != null && mIsSelected;
    }

    public void setSelected(boolean selected) {
        mIsSelected = selected;
    }
}
