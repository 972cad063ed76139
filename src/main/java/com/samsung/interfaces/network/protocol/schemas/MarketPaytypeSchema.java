package com.samsung.interfaces.network.protocol.schemas;

import java.io.Serializable;

/**
 * A market pay type (voucher): money is in cents.
 */
public class MarketPaytypeSchema implements Serializable {
    public int id;
    public String name;
    public long money;
}
