/*
 * Keeps a header view drawn over the top of a sectioned list. The header is measured with the list
 * in onMeasure and placed at each layout. configureHeaderView then asks the adapter, when it
 * implements PinnedHeaderAdapter, which state fits the first visible row: drawn at the top, slid
 * up with the bottom of the first row, or hidden. dispatchDraw paints it after the rows so it sits
 * above them; without a header view or such an adapter nothing is drawn.
 */
package oblaVex.swingUtils.swingUIComponents;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView whose adapter groups its rows in sections: the header of the section of the first
 * visible row stays pinned on top, and the next section's first row pushes it up.
 */
public class SwingPinnedHeaderListView extends ListView {

    /** The adapter of a SwingPinnedHeaderListView */
    public interface PinnedHeaderAdapter {
        /**
         * Any value other than VISIBLE or PUSHED_UP, this one included, hides the header in
         * configureHeaderView.
         */
        int PINNED_HEADER_GONE = 0;
        int PINNED_HEADER_VISIBLE = 1;
        int PINNED_HEADER_PUSHED_UP = 2;

        /** The state of the pinned header while the row is the first visible one */
        int getPinnedHeaderState(int position);

        /** The row becomes the selected one */
        void setSelectedItem(int position);
    }

    /**
     * Never added as a child of the list: only this class measures, lays out and draws it.
     */
    private View headerView;
    /**
     * Set by configureHeaderView and read by dispatchDraw; false until a header state is chosen.
     */
    private boolean headerViewVisible;
    private int headerViewWidth;
    private int headerViewHeight;

    public SwingPinnedHeaderListView(Context context) {
        super(context);
    }

    public void setPinnedHeaderView(View view) {
        headerView = view;
        // The list's top fading edge would cover the header
        setFadingEdgeLength(0);
        requestLayout();
    }

    public View getHeaderView() {
        return headerView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            // The header gets the list's own measure specs, so with MATCH_PARENT it takes the
            // list's width.
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerViewWidth = headerView.getMeasuredWidth();
            headerViewHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (headerView != null) {
            headerView.layout(0, 0, headerViewWidth, headerViewHeight);
            // Each layout can change which row is first, so the header state is chosen again.
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    /**
     * Places the pinned header for the first visible row
     * @param position is the first visible row
     */
    public void configureHeaderView(int position) {
        ListAdapter adapter = getAdapter();
        if (headerView == null || !(adapter instanceof PinnedHeaderAdapter)) {
            return;
        }
        switch (((PinnedHeaderAdapter) adapter).getPinnedHeaderState(position)) {
            case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
                headerView.layout(0, 0, headerViewWidth, headerViewHeight);
                headerViewVisible = true;
                break;
            case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
                View firstView = getChildAt(0);
                int y = 0;
                // The header moves only while the first row's bottom is above the header's height.
                // For example, a bottom at 30 with a header 50 high gives y = -20, so the header
                // spans -20 to 30 and its bottom meets the row's; with a bottom at 60 it stays at
                // 0.
                if (firstView != null && firstView.getBottom() < headerViewHeight) {
                    y = firstView.getBottom() - headerViewHeight;
                }
                headerView.layout(0, y, headerViewWidth, y + headerViewHeight);
                headerViewVisible = true;
                break;
            default:
                headerViewVisible = false;
                break;
        }
        // Redraws so that dispatchDraw paints the header in its new place or leaves it out.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerViewVisible) {
            // Drawn after super.dispatchDraw so the header covers the rows beneath it.
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    /**
     * Scrolls to a row
     * @param position is the row
     * @param adapterSelection is true to make the row the adapter's selected one too
     */
    public void setSelection(int position, boolean adapterSelection) {
        setSelection(position);
        if (adapterSelection && getAdapter() instanceof PinnedHeaderAdapter) {
            ((PinnedHeaderAdapter) getAdapter()).setSelectedItem(position);
            // The rows are bound again, the selected one showing its selection
            invalidateViews();
        }
    }
}
