/*
 * An empty FrameLayout header for the refresh-to-load views: every refresh and swipe-state
 * callback has an empty body, so any reaction to a pull must come from overriding them. The
 * shorter constructors default the attributes to null and the style to 0.
 */
package com.samsung.refreshtoload;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeRefreshHeaderLayout extends FrameLayout
    implements RefreshHeaderLayout, SwipeStateCallback {

  public SwipeRefreshHeaderLayout(Context context) {
    this(context, null);
  }

  public SwipeRefreshHeaderLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SwipeRefreshHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override public void onRefresh() {

  }

  @Override public void onRelease() {

  }

  @Override public void onComplete() {

  }

  @Override public void onPrepare() {

  }

  @Override public void onReset() {

  }

  @Override public void onMove(int yScrolled, boolean isComplete, boolean automatic) {

  }
}
