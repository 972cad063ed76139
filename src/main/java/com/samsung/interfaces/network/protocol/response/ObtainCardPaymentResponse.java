/*
 * Holds the card denominations read from the body key CardSchema, or null when the reply carries
 * none.
 */
package com.samsung.interfaces.network.protocol.response;

import com.samsung.interfaces.network.framwork.Response;
import com.samsung.interfaces.network.protocol.schemas.CardSchema;

public class ObtainCardPaymentResponse extends Response {
    private CardSchema[] CardSchema;

    public CardSchema[] getCardSchema() {
        return CardSchema;
    }
}
