package com.samsung.refreshtoload;

/**
 * Told when SwipeToLoadLayout starts loading more.
 */
public interface OnLoadMoreListener {

  void onLoadMore();
}
