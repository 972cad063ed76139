/*
 * Wraps the JDK cipher and digest APIs. RSA with PKCS#1 padding encrypts a short key under an
 * X.509-encoded public key. AES in ECB mode with PKCS5 padding encrypts and decrypts payloads, and
 * MD5 gives a 16-byte digest. Both AES methods build their key through toAesKey, so encryption and
 * decryption agree for the same key bytes.
 */
package com.samsung.sdk.notice.util.security;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    /**
     * RSA 加密
     *
     * @param publicKey 公钥
     * @param data 需要加密的数据
     * @return 加密后的数据
     */
    public static byte[] rsaEncrypt(byte[] publicKey, byte[] data) throws Exception {
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKey);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        Cipher ciper = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        ciper.init(Cipher.ENCRYPT_MODE, keyFactory.generatePublic(keySpec));
        return ciper.doFinal(data);
    }

    public static byte[] aesEncrypt(byte[] aesKey, byte[] data) throws Exception {
        Cipher ciper = Cipher.getInstance("AES/ECB/PKCS5Padding");
        ciper.init(Cipher.ENCRYPT_MODE, toAesKey(aesKey));
        return ciper.doFinal(data);
    }

    /**
     * Always yields a 16-byte AES-128 key. A 10-byte input has bytes 0–9 copied and bytes 10–15
     * set to zero. A 24-byte input keeps only its first 16 bytes.
     */
    private static SecretKeySpec toAesKey(byte[] aesKey) {
        if (aesKey.length < 16) {
            byte[] temp = new byte[16];

            for (int i = 0; i < aesKey.length; i++)
                temp[i] = aesKey[i];

            for (int i = aesKey.length; i < 16; i++)
                temp[i] = 0;

            aesKey = temp;
        }
        return new SecretKeySpec(aesKey, 0, 16, "AES");
    }

    public static byte[] aesDecrypt(byte[] aesKey, byte[] encryptedParams) throws Exception {
        Cipher ciper = Cipher.getInstance("AES/ECB/PKCS5Padding");
        ciper.init(Cipher.DECRYPT_MODE, toAesKey(aesKey));
        return ciper.doFinal(encryptedParams);
    }

    public static byte[] md5(byte[] data) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        return digest.digest(data);
    }
}
