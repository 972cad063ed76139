package com.samsung.interfaces.network.protocol.schemas;

/**
 * A guide entry: K names the guide (e.g. "RNA"), V is its value.
 */
public class GuideSchema {
    private String K;
    private String V;

    public String getK() {
        return K;
    }

    public String getV() {
        return V;
    }
}
