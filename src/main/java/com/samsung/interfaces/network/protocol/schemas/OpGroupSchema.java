package com.samsung.interfaces.network.protocol.schemas;

/**
 * A group of person center items.
 */
public class OpGroupSchema {
    private OpListSchema[] OpList;

    public OpListSchema[] getOpList() {
        return OpList;
    }
}
