package com.samsung.interfaces.network.protocol.schemas;

/**
 * The transaction a begin session opens: id is the order number shown, TT the token later
 * requests name, GName and Price (cents) the game's ware.
 */
public class TransSchema {
    public String id;
    public String TT;
    public String GName;
    public long Price;
}
