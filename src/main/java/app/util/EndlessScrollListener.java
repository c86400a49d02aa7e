package app.util;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * This class implements pagination for a list. It uses {@link
 * RecyclerView.OnScrollListener} to check if the user has scrolled
 * to the end of the list and more items need to be added.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    /**
     * As we scroll onto the list, this listener uses {@link
     * LinearLayoutManager} to find out if the end of the list has been reached.
     * To know that we use three values: {@code visibleItemCount} - the number
     * of items that is displayed on the screen at a given moment. {@code totalItemCount} - the
     * number of items displayed on screen plus the number of items that is still not shown.
     * {@code firstVisibleitem} - the first visible item.
     */
    private LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        super();
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // The three counts are read from the layout manager on each scroll to decide whether the
        // bottom has been reached.
        int visibleItemCount = this.layoutManager.getChildCount();
        int totalItemCount = this.layoutManager.getItemCount();
        int firstVisibleitem = this.layoutManager.findFirstVisibleItemPosition();
        if (!isLoading() && !isLastPage()) {
            //end of the list has been reached
            if ((visibleItemCount + firstVisibleitem) >= totalItemCount
                    && firstVisibleitem >= 0
                    && totalItemCount >= 10) {
                loadMore();
            }
        }
    }

    /**
     * Called when the end of the list has been reached and the next items should be loaded.
     */
    protected abstract void loadMore();

    /**
     * Returns whether the last page has already been loaded.
     */
    public abstract boolean isLastPage();

    /**
     * Returns whether a page is currently being loaded.
     */
    public abstract boolean isLoading();
}
