/*
 * An empty FrameLayout footer for the refresh-to-load views: every load-more and swipe-state
 * callback has an empty body, so it shows only its children and reacts to nothing. The shorter
 * constructors pass null attributes and style 0 to the three-argument one.
 */
package com.samsung.refreshtoload;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeLoadMoreFooterLayout extends FrameLayout
    implements LoadMoreFooterLayout, SwipeStateCallback {

  public SwipeLoadMoreFooterLayout(Context context) {
    this(context, null);
  }

  public SwipeLoadMoreFooterLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SwipeLoadMoreFooterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override public void onLoadMore() {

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
