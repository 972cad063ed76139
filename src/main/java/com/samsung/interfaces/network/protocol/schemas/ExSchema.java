package com.samsung.interfaces.network.protocol.schemas;

/**
 * Extra cashier data: the activity entry and the new-message flag (begin session), the recharge
 * activity (recharge list).
 */
public class ExSchema {
    private ActivitySchema Activity;
    private int NewMessage;
    private int ActId;
    private String RechrAct;
    private String Label;

    public ActivitySchema getActivitySchema() {
        return Activity;
    }

    public boolean getHasNewMessage() {
        return NewMessage != 0;
    }

    public void setNewMessage(int newMessage) {
        NewMessage = newMessage;
    }

    public int getActId() {
        return ActId;
    }

    public String getRechrAct() {
        return RechrAct;
    }

    public String getLabel() {
        return Label;
    }
}
