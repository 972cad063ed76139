package com.samsung.interfaces;

public class Cryptor {

    /**
     * Holds how many times a request is sent again when the server's reply carries no code. The
     * notice requests read the same number through NoticeConfig.
     */
    public static class RSAConfig {
        private static final RSAConfig INSTANCE = new RSAConfig();
        private int repeatTimes = 2;

        public static RSAConfig instance() {
            return INSTANCE;
        }

        public int getRepeatTimes() {
            return repeatTimes;
        }
    }
}
