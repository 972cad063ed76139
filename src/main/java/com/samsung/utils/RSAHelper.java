package com.samsung.utils;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA signing with PKCS#1 v1.5 padding.
 */
public class RSAHelper {

    /**
     * Signs the UTF-8 bytes of content with SHA1withRSA. privateKey is a Base64 PKCS#8 RSA key;
     * the signature comes back Base64 encoded.
     */
    public static String signForPKCS1(String content, String privateKey) throws Exception {
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keyFactory.generatePrivate(new PKCS8EncodedKeySpec(Base64Util.decode(privateKey))));
        signature.update(content.getBytes("UTF-8"));
        return new String(Base64Util.encode(signature.sign()));
    }
}
