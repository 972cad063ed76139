package com.samsung.interfaces.network.protocol.schemas;

/**
 * A message for the user, shown as a notification.
 */
public class UserMsgSchema {
    private String Summary;

    public String getSummary() {
        return Summary;
    }
}
