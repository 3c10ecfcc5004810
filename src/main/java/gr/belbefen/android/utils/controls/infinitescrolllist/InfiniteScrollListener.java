package gr.belbefen.android.utils.controls.infinitescrolllist;

import android.widget.AbsListView;

/**
 * Calls loadMore when the list is scrolled to within visibleThreshold rows of its end. After a
 * call it waits until the list grows, or until UnsetLoading is called, before calling again.
 * Nothing is asked for while the list is empty.
 */
public abstract class InfiniteScrollListener implements AbsListView.OnScrollListener {

    private int mVisibleThreshold;
    private int mCurrentPage = 0;
    private int mPreviousTotalItemCount = 0;
    private boolean mLoading = true;

    public InfiniteScrollListener(int visibleThreshold) {
        mVisibleThreshold = visibleThreshold;
    }

    public abstract void loadMore(int page, int totalItemsCount);

    /**
     * Lets the next scroll near the end call loadMore again, even if the list did not grow.
     */
    public void UnsetLoading() {
        mLoading = false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A longer list has received what was asked for. An emptied list starts paging over once
        // it is filled again.
        if (totalItemCount > mPreviousTotalItemCount) {
            mLoading = false;
        } else if (totalItemCount == 0) {
            mCurrentPage = 0;
            mLoading = true;
        }
        mPreviousTotalItemCount = totalItemCount;
        if (!mLoading && firstVisibleItem + visibleItemCount + mVisibleThreshold >= totalItemCount) {
            mLoading = true;
            loadMore(++mCurrentPage, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
