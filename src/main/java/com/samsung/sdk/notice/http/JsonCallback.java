/*
 * Lets callers receive a JSON success or failure result, then a completion signal.
 */
package com.samsung.sdk.notice.http;

import org.json.JSONObject;

public interface JsonCallback {
    void onSuccess(JSONObject jsonObject);

    void onFailure(JSONObject jsonObject);

    void onComplete();
}
