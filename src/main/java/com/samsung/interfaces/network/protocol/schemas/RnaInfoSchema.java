package com.samsung.interfaces.network.protocol.schemas;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a real-name request sends: type 1 the ID number and name, otherwise the card pictures
 * (Base64), the phone number and its SMS code.
 */
public class RnaInfoSchema {
    private int authType;
    private String idCardNo;
    private String name;
    private String frontPic;
    private String backPic;
    private String phone;
    private String verifyCode;

    public RnaInfoSchema(int authType, String idCardNo, String name, String frontPic,
                         String backPic, String phone, String verifyCode) {
        this.authType = authType;
        this.idCardNo = idCardNo;
        this.name = name;
        this.frontPic = frontPic;
        this.backPic = backPic;
        this.phone = phone;
        this.verifyCode = verifyCode;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("AuthType", authType).put("IdCardNo", idCardNo)
                .put("Name", name).put("FrontPic", frontPic).put("BackPic", backPic)
                .put("Phone", phone).put("VerifyCode", verifyCode);
    }
}
