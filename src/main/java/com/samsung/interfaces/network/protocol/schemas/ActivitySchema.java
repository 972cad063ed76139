package com.samsung.interfaces.network.protocol.schemas;

/**
 * The cashier's activity entry; read is 1 once the user has opened it.
 */
public class ActivitySchema {
    public int read;

    public boolean getIsRead() {
        return read == 1;
    }
}
