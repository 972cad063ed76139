package com.samsung.utils;

import android.os.CountDownTimer;

/**
 * Counts the wait before another SMS code may be requested, ticking once a second.
 */
public class SmsCountDown {

    private CountDownTimer timer;

    public interface Callback {
        void onTick(int time);

        void onFinish();
    }

    /**
     * Starts counting down from the given seconds; a running count is cancelled first.
     */
    public void start(int seconds, final Callback callback) {
        cancel();
        timer = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds rounded up, so a 60 second wait first shows 60.
                callback.onTick((int) ((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        }.start();
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
