/*
 * Swipe lifecycle callbacks implemented by both the refresh header and the load-more footer
 * layouts.
 */
package com.samsung.refreshtoload;

public interface SwipeStateCallback {

  void onRelease();

  void onComplete();

  void onPrepare();

  void onReset();

  void onMove(int yScrolled, boolean isComplete, boolean automatic);

}
