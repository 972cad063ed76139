/*
 * Packs a request body and unpacks its reply with a hybrid scheme. Each instance holds a request
 * type, an RSA public key and an AES key made once in the constructor. encrypt signs the payload
 * with MD5 over the payload plus the AES key, AES-encrypts the payload and RSA-encrypts the key,
 * writing each part through StreamCodec. decrypt AES-decrypts the reply with that same key and
 * checks its MD5 signature. The reply carries no key, so only the instance that built the request
 * can decrypt the reply.
 */
package com.samsung.sdk.notice.util.security;

import com.samsung.utils.Logger;
import com.samsung.utils.Base64Util;
import com.samsung.sdk.notice.util.ShuffledAlphabet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class SecurityCodeBody {
    int type;
    byte[] publicKey;
    byte[] aesKey;

    public SecurityCodeBody(int type, byte[] publicKey) {
        this.type = type;
        this.publicKey = publicKey;
        // The key bytes are the Base64 encoding of a generated value. AES uses only their first 16
        // bytes.
        this.aesKey = Base64Util.encode(ShuffledAlphabet.generate());
    }

    /**
     * Returns b itself, not a copy, when a is null. Otherwise it returns a new array of a followed
     * by b, so 3 bytes plus 2 bytes give 5.
     */
    static byte[] concat(byte[] a, byte[] b) {
        byte[] retval;
        if (a == null) {
            retval = b;
        } else {
            int len = a.length;
            retval = Arrays.copyOf(a, len + b.length);
            System.arraycopy(b, 0, retval, len, b.length);
        }
        return retval;
    }

    public byte[] encrypt(byte[] params) throws ErrorCodeException {
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream(4096);
        byte[] encryptedParams;
        byte[] signature;
        byte[] encryptedAesKey;
        try {
            // Layout: a zero byte, the 4-byte type, then the length-prefixed AES ciphertext, the
            // RSA-encrypted key and the signature. Any failure becomes code 100.
            arrayOutputStream.write(0);
            StreamCodec.writeInt(type, arrayOutputStream);

            signature = CryptoUtils.md5(concat(params, aesKey));

            encryptedParams = CryptoUtils.aesEncrypt(aesKey, params);
            StreamCodec.writeBytes(encryptedParams, arrayOutputStream);

            encryptedAesKey = CryptoUtils.rsaEncrypt(publicKey, aesKey);
            StreamCodec.writeBytes(encryptedAesKey, arrayOutputStream);

            StreamCodec.writeBytes(signature, arrayOutputStream);
        } catch (Exception e) {
            throw new ErrorCodeException(100, "加密请求数据时出错", e);
        }

        return arrayOutputStream.toByteArray();
    }

    public byte[] decrypt(byte[] result) {
        ByteArrayInputStream arrayInputStream = new ByteArrayInputStream(result);

        // The first byte of the reply is a status. Any nonzero value, including -1 from an empty
        // reply, is thrown as the error code. Later parse failures use code 101.
        int code = arrayInputStream.read();
        if (code != 0) {
            Logger.error("Exception @ SecurityCodeBody code: " + code);
            throw new ErrorCodeException(code);
        }

        byte[] encryptedParams;
        byte[] signature;
        try {
            encryptedParams = StreamCodec.readBytes(arrayInputStream);
            signature = StreamCodec.readBytes(arrayInputStream);
        } catch (IOException e) {
            throw new ErrorCodeException(101, "解析响应数据时出错(1)", e);
        }

        byte[] decryptedParams;
        try {
            decryptedParams = CryptoUtils.aesDecrypt(aesKey, encryptedParams);
        } catch (Exception e) {
            throw new ErrorCodeException(101, "解析响应数据时出错(2)", e);
        }

        byte[] digest;
        try {
            digest = CryptoUtils.md5(concat(decryptedParams, aesKey));
        } catch (Exception e) {
            throw new ErrorCodeException(101, "解析响应数据时出错(3),做MD5签名失败", e);
        }

        if (Arrays.equals(signature, digest)) {
            return decryptedParams;
        } else {
            throw new ErrorCodeException(101, "解析响应数据时出错(4),签名不一致");
        }
    }
}
