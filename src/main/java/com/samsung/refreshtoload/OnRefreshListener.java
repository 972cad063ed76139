package com.samsung.refreshtoload;

/**
 * Told when SwipeToLoadLayout starts refreshing.
 */
public interface OnRefreshListener {

  void onRefresh();
}
