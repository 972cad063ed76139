package com.samsung.refreshtoload;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a row that an adapter handles itself, passed on with the row's position.
 */
public interface OnChildItemClickListener {

  @SuppressWarnings("rawtypes")
  void onChildItemClick(AdapterView parent, View view, int position, long id);
}
