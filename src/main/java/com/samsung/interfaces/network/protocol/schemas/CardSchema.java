package com.samsung.interfaces.network.protocol.schemas;

/**
 * One card denomination of a phone or game card pay type; the SDK only keeps the list.
 */
public class CardSchema {
}
