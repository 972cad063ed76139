// A stand-in for the account sign-in service library. There is no sign-in page here: signIn
// accepts at once and redirects to the request's redirect_uri the way the service does, with the
// state, a fresh auth code and the service's server URLs, each encrypted with the state as key
// (decrypt undoes that). A request without client_id is refused (result false, no code).
package com.sybebex.app.signin.sasdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.sybebex.app.signin.sasdk.response.ISaSDKResponse;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SaSDKManager {
    private static final int B64 = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
    private static SaSDKManager instance;

    public static synchronized SaSDKManager getInstance() {
        if (instance == null) {
            instance = new SaSDKManager();
        }
        return instance;
    }

    public void signIn(Context context, Activity activity, ISaSDKResponse listener, Bundle request) {
        String state = request.getString("state");
        Uri.Builder redirect = Uri.parse(request.getString("redirect_uri")).buildUpon()
                .appendQueryParameter("state", encrypt(state, state));
        if (TextUtils.isEmpty(request.getString("client_id"))) {
            redirect.appendQueryParameter("result", "false");
        } else {
            byte[] code = new byte[24];
            new SecureRandom().nextBytes(code);
            redirect.appendQueryParameter("code", encrypt(Base64.encodeToString(code, B64), state))
                    .appendQueryParameter("code_expires_in", "300")
                    .appendQueryParameter("api_server_url", encrypt("http://127.0.0.1/sa/api", state))
                    .appendQueryParameter("auth_server_url", encrypt("http://127.0.0.1/sa/auth", state))
                    .appendQueryParameter("result", "true");
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, redirect.build()));
    }

    /** Gives null when the text is missing or was not encrypted with this key. */
    public String decrypt(String text, String key) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, B64)),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private String encrypt(String text, String key) {
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key)
                    .doFinal(text.getBytes(StandardCharsets.UTF_8)), B64);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"));
        return cipher;
    }
}
