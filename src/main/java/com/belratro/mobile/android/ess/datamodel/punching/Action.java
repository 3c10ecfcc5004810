/*
 * Holds one punch action (ID, name, icon, action type and direction) and lets Android components
 * pass it between each other through a Parcel. Fields are set only by the constructors, and no
 * setters exist. The Parcel constructor must read values in the same order that writeToParcel
 * writes them: the name, then four serializables. equals and hashCode both use all five fields, so
 * equal actions always hash equally.
 */
package com.belratro.mobile.android.ess.datamodel.punching;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public class Action implements Parcelable {
    private UUID mID;
    private String mName;
    private Icon mIcon;
    private ActionType mActionType;
    private Direction mDirection;

    public UUID getID() {
        return mID;
    }

    public String getName() {
        return mName;
    }

    public Icon getIcon() {
        return mIcon;
    }

    public ActionType getActionType() {
        return mActionType;
    }

    public Direction getDirection() {
        return mDirection;
    }

    public Action(UUID ID, String name, Icon icon, ActionType actionType, Direction direction) {
        mID = ID;
        mName = name;
        mIcon = icon;
        mActionType = actionType;
        mDirection = direction;
    }

    /**
     * Reads in the exact order writeToParcel writes: name, ID, icon, action type, direction. If
     * either order changes alone, values land in the wrong fields or the casts fail.
     */
    protected Action(Parcel in) {
        mName = in.readString();
        mID = (UUID) in.readSerializable();
        mIcon = (Icon) in.readSerializable();
        mActionType = (ActionType) in.readSerializable();
        mDirection = (Direction) in.readSerializable();
    }

    /**
     * Android requires this static CREATOR field to rebuild instances from a Parcel; newArray only
     * sizes the array.
     */
    public static final Creator<Action> CREATOR = new Creator<Action>() {
        @Override
        public Action createFromParcel(Parcel in) {
            return new Action(in);
        }

        @Override
        public Action[] newArray(int size) {
            return new Action[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeSerializable(mID);
        dest.writeSerializable(mIcon);
        dest.writeSerializable(mActionType);
        dest.writeSerializable(mDirection);
    }

    public enum ActionType {
        Reason,
        Transfer
    }

    public enum Icon {
        Punch,
        Break,
        CallBack,
        Generic,
        Transfer
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Action action = (Action) o;

        // ID and name are compared with null-safe equals, so two nulls count as equal. The enum
        // fields below are compared by identity, which is correct for enum constants.
        if (mID != null ? !mID.equals(action.mID) : action.mID != null) return false;
        if (mName != null ? !mName.equals(action.mName) : action.mName != null) return false;
        if (mIcon != action.mIcon) return false;
        if (mActionType != action.mActionType) return false;
        return mDirection == action.mDirection;

    }

    @Override
    public int hashCode() {
        // Mixes the fields with the usual multiply-by-31 scheme and uses 0 for a null field, so it
        // matches the null handling in equals.
        int result = mID != null ? mID.hashCode() : 0;
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        result = 31 * result + (mIcon != null ? mIcon.hashCode() : 0);
        result = 31 * result + (mActionType != null ? mActionType.hashCode() : 0);
        result = 31 * result + (mDirection != null ? mDirection.hashCode() : 0);
        return result;
    }

    public enum Direction {
        In,
        Out
    }
}
