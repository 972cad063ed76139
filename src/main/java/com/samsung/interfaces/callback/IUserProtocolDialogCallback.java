package com.samsung.interfaces.callback;

import com.samsung.interfaces.network.protocol.response.ProtocolResponse;

/**
 * Outcome of the privacy consent step. Only agreement is reported: the flow goes on from here.
 */
public interface IUserProtocolDialogCallback {

    /**
     * @param protocolResponse the server's answer to the consent, or null when no consent was asked
     */
    void onAgreeProtocol(ProtocolResponse protocolResponse);
}
