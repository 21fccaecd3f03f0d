package com.fenrovex.pixasso.pixelClass;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page (1, 2, ...) when the last visible row comes near the end of the list.
 * Page 0 is the first load, which the activity does itself. While a page is awaited, nothing more
 * is asked; a page that adds no items ends the paging until resetState.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    private static final int ROWS_AHEAD = 2;

    private final GridLayoutManager layoutManager;
    private int currentPage;
    private int previousTotalItemCount;
    private boolean loading;

    public EndlessRecyclerViewScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        resetState();
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        if (totalItemCount < previousTotalItemCount)
            resetState();
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        int threshold = ROWS_AHEAD * layoutManager.getSpanCount();
        if (!loading && layoutManager.findLastVisibleItemPosition() + threshold >= totalItemCount) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage, totalItemCount, view);
        }
    }

    public void resetState() {
        currentPage = 0;
        previousTotalItemCount = 0;
        loading = true;
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
