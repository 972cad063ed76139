package com.samsung.interfaces.network.protocol.schemas;

/**
 * A person center item: its name and url (http, https or dialog://), the protocol it shows and
 * its unread dot.
 */
public class OpListSchema {
    private String Name;
    private String Url;
    private String ProtocolId;
    private boolean ShowReadPoint;

    public String getName() {
        return Name;
    }

    public String getUrl() {
        return Url;
    }

    public String getProtocolId() {
        return ProtocolId;
    }

    public boolean isShowReadPoint() {
        return ShowReadPoint;
    }

    public void setShowReadPoint(boolean showReadPoint) {
        ShowReadPoint = showReadPoint;
    }
}
