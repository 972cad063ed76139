package com.samsung.interfaces.network.protocol.schemas;

/**
 * The user's account; Balance is in cents.
 */
public class AccountSchema {
    public long Balance;
}
