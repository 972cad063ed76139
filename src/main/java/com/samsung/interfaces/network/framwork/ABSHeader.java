package com.samsung.interfaces.network.framwork;

/**
 * Header of the pay protocol: the SDK version sent with every request, and the status a reply
 * carries under "Code" and "Msg".
 */
public class ABSHeader {

    public static final String Version_SDK = "4.3.6";

    public int RetCode = -1;
    public String ErrMsg = "";
}
