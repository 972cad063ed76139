package com.samsung.network;

import org.json.JSONObject;

/**
 * Receives the result of one server request: {@link #onPreExecute()} before it is sent, then
 * either {@link #onPostExecute(JSONObject)} with the decoded reply or {@link #onError(JSONObject)}
 * with an error JSON ("Code", "Msg").
 */
public interface RequestCallback {

    void onPreExecute();

    void onPostExecute(JSONObject json);

    void onError(JSONObject json);
}
