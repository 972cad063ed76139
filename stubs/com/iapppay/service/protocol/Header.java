/*
 * A stand-in for the statistics library's header (the library cannot be had here): the ids every
 * collected event is filed under.
 */
package com.iapppay.service.protocol;

public class Header {

    public String statistic_version = "1.0";
    private final String envelopeId;
    private final String signId;
    private final String appId;
    private final String promotor;
    private final String cpId;
    private final int isTestChannel;

    public Header(String envelopeId, String signId, String appId, String promotor, String cpId,
            int isTestChannel) {
        this.envelopeId = envelopeId;
        this.signId = signId;
        this.appId = appId;
        this.promotor = promotor;
        this.cpId = cpId;
        this.isTestChannel = isTestChannel;
    }

    @Override
    public String toString() {
        return "v" + statistic_version + " " + envelopeId + "/" + signId + "/" + appId + "/" + promotor
                + "/" + cpId + "/" + isTestChannel;
    }
}
