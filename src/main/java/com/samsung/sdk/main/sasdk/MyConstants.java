/*
 * Collects the flags and the string and int keys used by the sign-in flow: request type codes, the
 * query parameter names read from a redirect URI, and the keys under which results go into a
 * response bundle. ResponseReceiverActivity compares MetaDataManager's current request with the
 * ServiceType values and copies ResponseParameters entries from the URI into ThirdParty.Response
 * keys.
 */
package com.samsung.sdk.main.sasdk;

/**
 * The three boolean flags are non-final statics, so any code can reassign them at run time, unlike
 * the final string and int constants.
 */
public class MyConstants {
    // 是否为测试版本
    public static boolean IS_DEBUG = true;
    // 是否使用测试环境 false为正式环境
    public static boolean IS_STAGING = false;
    public static boolean IS_NOPROXY = true;
    public static final String RESULT = "RESULT";

    /**
     * Plain status words, kept apart from ThirdParty.Response.Result, which holds the strings
     * "true" and "false" instead.
     */
    public static interface Result {
        public static final String SUCCESS = "success";
        public static final String FAILED = "failed";
        public static final String CANCELED = "canceled";
    }

    /**
     * Request codes run from 100 to 109. ResponseReceiverActivity only fills its bundle for 103 to
     * 108; for any other current request the listener gets an empty bundle.
     */
    public static interface ServiceType {
        public static final int NONE = 100;
        public static final int CHECK_DOMAIN = 101;
        public static final int GET_ENTRY_POINT_OF_IDM = 102;
        public static final int SIGNUP = 103;
        public static final int SIGNUP_WITH_PARTNER_ACCOUNT = 104;
        public static final int SIGNIN = 105;
        public static final int CONFIRM_PASSWORD = 106;
        public static final int GET_USER_PROFILE_DATA = 107;
        public static final int SIGNOUT = 108;
        public static final int CHANGE_PASSWORD = 109;
    }

    public static interface ThirdParty {
        public static interface Request {
            public static final String CLIENT_ID = "client_id";
            public static final String CLIENT_SECRET = "client_secret";
            public static final String REPLACEABLE_CLIENT_ID = "replaceable_client_id";
            public static final String REDIRECT_URI = "redirect_uri";
            public static final String IPT_LOGIN_ID = "ipt_login_id";
            public static final String BIRTH_DATE = "birth_date";
            public static final String FIRST_NAME = "first_name";
            public static final String LAST_NAME = "last_name";
            public static final String REPLACEABLE_DEVICE_PHYSICAL_ADDRESS_TEXT = "replaceable_device_physical_address_text";
            public static final String SCOPE = "scope";
            public static final String STATE = "state";
        }

        /**
         * Keys of the bundle handed to the listener. Several share their text with
         * ResponseParameters keys (code_expires_in, api_server_url, auth_server_url, result), but
         * the authorization code arrives as "code" and is stored under "auth_code".
         */
        public static interface Response {
            public static final String AUTH_CODE = "auth_code";
            public static final String CODE_EXPIRES_IN = "code_expires_in";
            public static final String API_SERVER_URL = "api_server_url";
            public static final String AUTH_SERVER_URL = "auth_server_url";
            public static final String RESULT = "result";
            public static final String MESSAGE = "message";

            public static interface Result {
                public static final String TRUE = "true";
                public static final String FALSE = "false";
            }

            public static interface Message {
                public static final String NO_BROWSERS_AVAILABLE = "No usable browsers available !!!";
            }
        }
    }

    /**
     * Query parameter names of the redirect URI. Of these, ResponseReceiverActivity reads state,
     * code, code_expires_in, api_server_url, auth_server_url and result.
     */
    public static interface ResponseParameters {
        public static final String CODE = "code";
        public static final String CODE_EXPIRES_IN = "code_expires_in";
        public static final String API_SERVER_URL = "api_server_url";
        public static final String AUTH_SERVER_URL = "auth_server_url";
        public static final String STATE = "state";
        public static final String SCOPE = "scope";
        public static final String RESULT = "result";
        public static final String SIGNIN_URI = "signInURI";
        public static final String SIGNUP_URI = "signUpURI";
        public static final String CONFIRM_PASSWORD_URI = "confirmPWURI";
        public static final String SIGNOUT_URI = "signOutURI";
        public static final String CHKDONUM = "chkDoNum";
        public static final String PKI_PUBLIC_KEY = "pkiPublicKey";
        public static final String PBE_KY_SPC_ITERS = "pbeKySpcIters";
    }

}
