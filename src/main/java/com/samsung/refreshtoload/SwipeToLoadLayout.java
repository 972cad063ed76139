package com.samsung.refreshtoload;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.samsung.ui.resource.ResourceHelper;

/**
 * Stacks a refresh header, the scrolling child with id swipe_target and a load-more footer. A
 * downward pull of 64dp while the target is at its top starts a refresh; load more is started by
 * the owner through setLoadingMore(true). The header and footer are shown only while their state
 * runs.
 */
public class SwipeToLoadLayout extends LinearLayout {

  private View headerView;
  private View footerView;
  private View targetView;
  private OnRefreshListener refreshListener;
  private OnLoadMoreListener loadMoreListener;
  private boolean refreshing;
  private boolean loadingMore;
  private boolean loadMoreEnabled = true;
  private float downY;

  public SwipeToLoadLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(VERTICAL);
  }

  @Override protected void onFinishInflate() {
    super.onFinishInflate();
    targetView = findViewById(ResourceHelper.getId(getContext(), "swipe_target"));
  }

  public void setRefreshHeaderView(View view) {
    headerView = view;
    headerView.setVisibility(refreshing ? VISIBLE : GONE);
  }

  public void setLoadMoreFooterView(View view) {
    footerView = view;
    footerView.setVisibility(loadingMore ? VISIBLE : GONE);
  }

  public void setOnRefreshListener(OnRefreshListener listener) {
    refreshListener = listener;
  }

  public void setOnLoadMoreListener(OnLoadMoreListener listener) {
    loadMoreListener = listener;
  }

  public void setLoadMoreEnabled(boolean enabled) {
    loadMoreEnabled = enabled;
  }

  /** Whether a refresh is running. */
  public boolean isRefreshing() {
    return refreshing;
  }

  /** Whether a load more is running. */
  public boolean isLoadingMore() {
    return loadingMore;
  }

  public void setRefreshing(boolean refreshing) {
    if (this.refreshing == refreshing) {
      return;
    }
    this.refreshing = refreshing;
    if (headerView != null) {
      headerView.setVisibility(refreshing ? VISIBLE : GONE);
      if (refreshing && headerView instanceof RefreshHeaderLayout) {
        ((RefreshHeaderLayout) headerView).onRefresh();
      } else if (!refreshing && headerView instanceof SwipeStateCallback) {
        ((SwipeStateCallback) headerView).onComplete();
      }
    }
    if (refreshing && refreshListener != null) {
      refreshListener.onRefresh();
    }
  }

  public void setLoadingMore(boolean loadingMore) {
    if (this.loadingMore == loadingMore || (loadingMore && !loadMoreEnabled)) {
      return;
    }
    this.loadingMore = loadingMore;
    if (footerView != null) {
      footerView.setVisibility(loadingMore ? VISIBLE : GONE);
      if (loadingMore && footerView instanceof LoadMoreFooterLayout) {
        ((LoadMoreFooterLayout) footerView).onLoadMore();
      } else if (!loadingMore && footerView instanceof SwipeStateCallback) {
        ((SwipeStateCallback) footerView).onComplete();
      }
    }
    if (loadingMore && loadMoreListener != null) {
      loadMoreListener.onLoadMore();
    }
  }

  @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
    if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
      downY = ev.getY();
      return false;
    }
    // Takes over a downward move only when no state runs and the target cannot scroll up.
    return ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && !loadingMore
        && ev.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop()
        && (targetView == null || !targetView.canScrollVertically(-1));
  }

  @Override public boolean onTouchEvent(MotionEvent ev) {
    if (ev.getActionMasked() == MotionEvent.ACTION_UP
        && ev.getY() - downY > 64 * getResources().getDisplayMetrics().density) {
      setRefreshing(true);
    }
    return true;
  }
}
