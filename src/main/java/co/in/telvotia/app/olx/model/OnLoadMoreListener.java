/*
 * A one-method callback that takes an int position; WonBidsFragment's implementation is empty.
 */
package co.in.telvotia.app.olx.model;

public interface OnLoadMoreListener {
    void onLoadMore(int position);
}
