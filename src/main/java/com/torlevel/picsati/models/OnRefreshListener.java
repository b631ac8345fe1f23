/*
 * Listener invoked when the user swipes to refresh.
 */
package com.torlevel.picsati.models;

public interface OnRefreshListener {

    public void onSwipeToRefresh();
}
