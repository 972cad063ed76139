package com.samsung.interfaces.network.protocol.schemas;

/**
 * The user's real-name status: its type and status (1 or 2 is passed).
 */
public class RNAStatusSchema {
    public int type;
    public int status;
}
