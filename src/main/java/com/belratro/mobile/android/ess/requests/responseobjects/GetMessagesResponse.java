/*
 * Holds one page of messages together with overall, unread, result-size and offset counters, set
 * through the full constructor or the setters; nothing here parses JSON. The counters are stored
 * as given and are never derived from the list.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import com.belratro.mobile.android.ess.datamodel.Message;

import java.util.ArrayList;

public class GetMessagesResponse {

    private ArrayList<Message> mMessages;
    private int mOverallSize;
    private int mUnreadSize;
    private int mResultSize;
    private int mOffset;

    public GetMessagesResponse() {
    	
    }

    /**
     * Keeps the caller's list object, not a copy, so later changes to that list show through
     * getMessages.
     */
    public GetMessagesResponse(ArrayList<Message> messages, int overallSize, int unreadSize, int resultSize, int offset) {
        this.mMessages = messages;
        this.mOverallSize = overallSize;
        this.mUnreadSize = unreadSize;
        this.mResultSize = resultSize;
        this.mOffset = offset;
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

    public int getUnreadSize() {
        return mUnreadSize;
    }

    public void setUnreadSize(int unreadSize) {
        this.mUnreadSize = unreadSize;
    }

    public int getResultSize() {
        return mResultSize;
    }

    public void setResultSize(int resultSize) {
        this.mResultSize = resultSize;
    }

    public int getOffset() {
        return mOffset;
    }

    public void setOffset(int offset) {
        this.mOffset = offset;
    }
}
