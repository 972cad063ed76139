package com.samsung.refreshtoload;

/**
 * A refresh header view; SwipeToLoadLayout calls onRefresh when refreshing starts.
 */
public interface RefreshHeaderLayout {

  void onRefresh();
}
