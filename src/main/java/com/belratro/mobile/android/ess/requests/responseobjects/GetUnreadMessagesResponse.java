/*
 * Pairs a message list with an overall count, both set by the constructor or setters. The count is
 * stored as given, not taken from the list size.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import com.belratro.mobile.android.ess.datamodel.Message;

import java.util.ArrayList;

public class GetUnreadMessagesResponse {

    private ArrayList<Message> mMessages;
    private int mOverallSize;
    
    public GetUnreadMessagesResponse() {
    	
    }

    /**
     * Keeps the caller's list object itself, not a copy.
     */
    public GetUnreadMessagesResponse(ArrayList<Message> messages, int overallSize) {
        this.mMessages = messages;
        this.mOverallSize = overallSize;
    }

    public ArrayList<Message> getMessages() {
        return mMessages;
    }

    public void setMessages(ArrayList<Message> messages) {
        this.mMessages = messages;
    }

    public int getOverallSize() {
        return mOverallSize;
    }

    public void setOverallSize(int overallSize) {
        this.mOverallSize = overallSize;
    }

}
