package com.samsung.refreshtoload;

/**
 * A load-more footer view; SwipeToLoadLayout calls onLoadMore when loading more starts.
 */
public interface LoadMoreFooterLayout {

  void onLoadMore();
}
