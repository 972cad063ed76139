// A stand-in for the account sign-in service library: the listener a sign-in reply is handed to.
package com.sybebex.app.signin.sasdk.response;

import android.os.Bundle;

public interface ISaSDKResponse {

    void onResponseReceived(Bundle bundle);
}
