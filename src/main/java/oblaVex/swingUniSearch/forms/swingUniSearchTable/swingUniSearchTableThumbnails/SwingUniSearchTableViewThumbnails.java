/*
 * Builds the thumbnail form of a search table view: a scroll view holding a SwingUniSearchTable
 * grid, wired to pull-to-refresh, touch handling and selection. reloadData gets the rows (given,
 * re-queried or kept), keeps the selected row by primary key, empties the item cache and starts
 * the item loader, after which loadingDidStop rebuilds the grid. Items ask thumbnailWithName for
 * their image, which queues a one-at-a-time asset decode and reloads the visible items on the UI
 * thread once it is cached. onTouch turns taps into selections, deletions or double taps, and
 * selectRow keeps the selected index or primary keys that items read when redrawn.
 */
package oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableThumbnails;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import telroRo.swingTwoDimScrollView.SwingTwoDimScrollView;

import swingMain.classes.SwingAppliData;

import oblaVex.swingCacheManager.SwingCacheManager;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchSelect;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTable;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTableItem;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTableItemLoader;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.SwingUniSearchTableView;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplay;
import oblaVex.swingUtils.SwingConvert;

/**
 * The search table that shows its rows as thumbnails in a grid (see SwingUniSearchDisplay for the
 * columns it shows). The images are theme images (assets/theme/NAME.png), scaled down to the image area
 * in a thread of their own into the cache of thumbnails.
 * A tap selects or unselects a row as the selection mode says; in the delete modes it shows or hides the
 * row's delete image (one row at a time in SingleDelete), and a tap on that image removes the row. A
 * second tap on the row within the double-tap delay is a double tap.
 */
public class SwingUniSearchTableViewThumbnails extends SwingUniSearchTableView
{
    /**
     * Item and image sizes in dp, converted to pixels with dp() where used; the image area is 16
     * dp narrower than the item.
     */
    private static final int ITEM_WIDTH = 110; // dp
    private static final int ITEM_HEIGHT = 140;
    private static final int IMAGE_HEIGHT = 84;

    private final SwingCacheManager cacheThumbnailsImage;
    // One thread, which ends when it has had nothing to load for a second
    private final ExecutorService thumbnailsLoader = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    private final HashSet<String> thumbnailsRequested = new HashSet<>(); // images being loaded, or missing
    /**
     * Row of the previous tap, compared with the next tap's row to detect a double tap.
     */
    private int lastTapRowIndex = NO_ROW_SELECTED;

    public SwingUniSearchTableViewThumbnails(Context context, SwingAppliData appliData, SwingUniSearchDisplay uniSearchDisplay, String key)
    {
        super(context, appliData, uniSearchDisplay, key);
        // The item colours are set before initTable makes the grid; items read them at draw time.
        itemTextColor = Color.rgb(33, 33, 33);
        itemSelectedTextColor = Color.WHITE;
        itemDefaultBackgroundColor = Color.WHITE;
        itemSelectedBackgroundColor = Color.rgb(25, 118, 210);
        linesColor = Color.rgb(189, 189, 189);
        itemImageSize = new Rect();
        cacheThumbnailsImage = new SwingCacheManager(100, 0, context);
        // The loader exists before reloadData can run below.
        itemLoader = new SwingUniSearchTableItemLoader(this);
        initTable();

        // With automatic execution the query runs at once, from the constructor.
        if (uniSearchDisplay.isAutomaticQueryExecution())
            reloadData(null, true);
    }

    private int dp(int value)
    {
        return SwingConvert.dpValueOf(value, getContext());
    }

    /** The row's primary key: its first column */
    private String primaryKeyOfRow(int rowIndex)
    {
        return dataTable.rows.get(rowIndex).fieldValueAsStringByName(dataTable.columns.get(0).getColumnName(), "");
    }

    public SwingCacheManager getCacheThumbnailsImage()
    {
        return cacheThumbnailsImage;
    }

    @Override
    protected void initTable()
    {
        scrollViewTable = new SwingTwoDimScrollView(getContext());
        scrollViewTable.setScrollViewListener(this);
        // Item sizes go to the grid in pixels; the grid scrolls inside the scroll view, whose
        // scroll callback is this view.
        table = new SwingUniSearchTable(getContext(), this, dp(ITEM_WIDTH), dp(ITEM_HEIGHT));
        scrollViewTable.setContentView(table);
        addView(scrollViewTable, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        SwipeRefreshLayout pullToRefresh = uniSearchDisplay.getSwipeRefreshLayout();
        if (pullToRefresh != null)
        {
            // A pull re-runs the query; the spinner is stopped by reloadData when a load is
            // already running, otherwise by loadingDidStop.
            pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
            {
                @Override
                public void onRefresh()
                {
                    reloadData(null, true);
                }
            });
        }
    }

    @Override
    public Rect getItemImageSize()
    {
        // The image area is a 94x84 dp rect at the origin; items use only its width and height.
        return new Rect(0, 0, dp(ITEM_WIDTH - 16), dp(IMAGE_HEIGHT));
    }

    /**
     * The thumbnail of the image of that name from the cache; null while it loads (the items show it
     * once loaded) or when there is no such image
     */
    public Bitmap thumbnailWithName(final String name)
    {
        if (name == null || name.length() == 0)
            return null;

        Bitmap thumbnail = (Bitmap) cacheThumbnailsImage.getObjectWithKey(name);
        // A load is queued only when the image is not cached, the loader has not been shut down,
        // and the name was not already requested; add returns false for a name already in the set,
        // so repeated binds of a row queue nothing.
        if (thumbnail == null && !thumbnailsLoader.isShutdown() && thumbnailsRequested.add(name))
        {
            thumbnailsLoader.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    loadThumbnail(name);
                }
            });
        }
        return thumbnail;
    }

    private void loadThumbnail(final String name)
    {
        String path = "theme/" + name + ".png";
        try
        {
            BitmapFactory.Options options = new BitmapFactory.Options();
            try (InputStream input = getContext().getAssets().open(path))
            {
                // The first stream is read only to work out the sample size and is closed after
                // it, so the image is opened again for the decode with that sample size.
                options.inSampleSize = (int) getScaleValueForImage(input);
            }
            Bitmap bitmap;
            try (InputStream input = getContext().getAssets().open(path))
            {
                bitmap = BitmapFactory.decodeStream(input, null, options);
            }
            if (bitmap != null)
            {
                // The scaled thumbnail is cached from the loader thread, under the image's name.
                cacheThumbnailsImage.addObjectWithKey(name, resizedImageWithImage(bitmap));
                // The follow-up runs on the UI thread, where thumbnailsRequested is otherwise
                // used; rebinding the visible items lets each ask again and now find the cached
                // bitmap.
                post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        thumbnailsRequested.remove(name);
                        table.reloadVisibleItems();
                    }
                });
            }
        }
        catch (IOException e)
        {
            // A missing asset, like one that does not decode, leaves the name in
            // thumbnailsRequested, so thumbnailWithName does not queue it again until
            // releaseImages clears the set.
            Log.w("SwingMobile", "[SwingUniSearchTableViewThumbnails]{loadThumbnail} No image " + name);
        }
    }

    /** Stops the loading of the thumbnails; no image loads after it */
    public void stopThumbnailsLoading()
    {
        // shutdownNow interrupts the running load and drops the queued ones; isShutdown then keeps
        // thumbnailWithName from queueing more. The wait is capped at 500 ms.
        thumbnailsLoader.shutdownNow();
        try
        {
            thumbnailsLoader.awaitTermination(500, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void releaseImages()
    {
        multiSelectionImageSelected = null;
        multiSelectionImageNotSelected = null;
        // Clearing the requested names lets images that failed before be tried again.
        thumbnailsRequested.clear();
    }

    @Override
    public void reloadData(SwingDataTable resourceToLoad, boolean refreshQuery)
    {
        SwipeRefreshLayout pullToRefresh = uniSearchDisplay.getSwipeRefreshLayout();
        // While items are loading a new reload is ignored, and the spinner a pull started is
        // stopped here.
        if (loadingItems)
        {
            if (pullToRefresh != null)
                pullToRefresh.setRefreshing(false);
            return;
        }

        // The selected row stays selected if the new rows still hold its primary key
        String selectedKey = (dataTable != null && selectedRow() != null) ? primaryKeyOfRow(selectedRowIndex) : null;

        // The old selection's key is already saved, since primaryKeyOfRow reads the old rows. Rows
        // come from the given table, else from the query when a refresh is asked or there is no
        // table yet; otherwise the current rows are kept.
        if (resourceToLoad != null)
            dataTable = resourceToLoad;
        else if (refreshQuery || dataTable == null)
        {
            try
            {
                dataTable = appliData.getDatabase().databaseQueryFactoryWithQuery(uniSearchDisplay.getQuery()).executeAdapterQuery();
            }
            catch (android.database.SQLException e)
            {
                // A query that fails shows no row
                dataTable = new SwingDataTable();
            }
        }
        // The saved key is looked up in the new rows; with no selection the index is reset.
        selectedRowIndex = (selectedKey == null) ? NO_ROW_SELECTED : rowIndexWithPrimaryKey(selectedKey);

        // The item cache is keyed by row index, so it is emptied before loading; otherwise items
        // would show the old rows' data at the same indexes.
        cacheItemsData.release();
        loadItems();
    }

    @Override
    public void loadingDidStop()
    {
        // The grid rebuilds every visible item from the freshly filled cache without moving the
        // scroll position.
        table.reloadData(false);
        SwipeRefreshLayout pullToRefresh = uniSearchDisplay.getSwipeRefreshLayout();
        if (pullToRefresh != null)
            pullToRefresh.setRefreshing(false);
        super.loadingDidStop();
    }

    @Override
    public void resizeTable(boolean resizeGrid)
    {
        table.requestLayout();
    }

    @Override
    public void changeInterfaceOrientation(boolean lock)
    {
        resizeTable(false);
    }

    @Override
    public void scrollToRowIndex(int rowIndex, boolean animated)
    {
        // Scrolls vertically only, to the top of the row's grid row.
        int top = table.itemTopWithDataRowIndex(rowIndex);
        if (animated)
            scrollViewTable.smoothScrollTo(0, top);
        else
            scrollViewTable.scrollTo(0, top);
    }

    @Override
    public Rect scrollableRect()
    {
        Rect rect = new Rect();
        scrollViewTable.getGlobalVisibleRect(rect);
        // The visible rect in root coordinates is moved into the coordinates of the blocking
        // view's parent when there is one.
        if (blockingView != null && blockingView.getParent() instanceof View)
        {
            int[] origin = new int[2];
            ((View) blockingView.getParent()).getLocationInWindow(origin);
            rect.offset(-origin[0], -origin[1]);
        }
        return rect;
    }

    @Override
    public void onScrollChanged(View scrollView, int l, int t, int old_l, int old_t)
    {
        super.onScrollChanged(scrollView, l, t, old_l, old_t);
        // Each scroll step re-runs the grid's windowing, so items appear and disappear as rows
        // cross the screen edges.
        table.layoutVisibleItems();
    }

    /**
     * Selects (isSelected false) or unselects (isSelected true) the row. The selected row of the single
     * mode always changes, the selected primary keys of the multiple modes only with addToBackend.
     */
    @Override
    public int selectRow(int rowIndex, boolean isSelected, boolean addToBackend, SwingUniSearchSelect onSelect)
    {
        // A missing table or an out-of-range row returns -1.
        if (dataTable == null || rowIndex < 0 || rowIndex >= dataTable.rows.size())
            return -1;
        if (selectionModeNone)
            return 1;

        // In the single mode the selected index is replaced, so selecting row 4 unselects any
        // other row with no further step.
        if (!selectionModeMultiple)
            selectedRowIndex = isSelected ? NO_ROW_SELECTED : rowIndex;
        else if (addToBackend)
        {
            String primaryKey = primaryKeyOfRow(rowIndex);
            // The key is removed first so it is never held twice, and SingleDelete clears the
            // others before adding, so at most one row shows its delete image.
            selectedRowsPrimaryKey.remove(primaryKey);
            if (!isSelected)
            {
                if (selectionModeSingleDelete)
                    selectedRowsPrimaryKey.clear();
                selectedRowsPrimaryKey.add(primaryKey);
            }
        }
        // Items read the selection when rebound, so the visible items are rebound to redraw it.
        table.reloadVisibleItems();

        // The listener gets the new state, the opposite of isSelected.
        if (onSelect == SwingUniSearchSelect.OnSelect && listener != null)
            listener.rowSelected(rowIndex, !isSelected);
        // 1 after an unselect (as in the none mode), 0 after a select.
        return isSelected ? 1 : 0;
    }

    @Override
    public void unselectAllItems()
    {
        selectedRowIndex = NO_ROW_SELECTED;
        selectedRowsPrimaryKey.clear();
        table.reloadVisibleItems();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        // Only the finger's lift on an item counts as a tap; every event is consumed either way.
        if (event.getAction() == MotionEvent.ACTION_UP && view instanceof SwingUniSearchTableItem)
        {
            SwingUniSearchTableItem item = (SwingUniSearchTableItem) view;
            long now = SystemClock.uptimeMillis();
            // Same row as the last tap and within doubleTapDelay ms of it makes a double tap;
            // lastTapDate is reset to 0 so a third tap starts a new pair.
            if (item.getDataRowIndex() == lastTapRowIndex && now - lastTapDate <= doubleTapDelay)
            {
                lastTapDate = 0;
                if (listener != null)
                    listener.rowDoubleTapped(item.getDataRowIndex());
                return true;
            }
            // A double tap does not select; the first tap of the pair already selected or
            // unselected the row.
            lastTapDate = now;
            lastTapRowIndex = item.getDataRowIndex();

            // In the delete modes a tap inside the selection image rect of a selected item removes
            // its row; any other tap toggles the selection and fires onSelect.
            if ((selectionModeSingleDelete || selectionModeMultipleDelete) && item.isSelected() && item.selectionImageRect().contains((int) event.getX(), (int) event.getY()))
                removeItem(item.getPrimaryKey(), false);
            else
                selectRow(item.getDataRowIndex(), item.isSelected(), true, SwingUniSearchSelect.OnSelect);
        }
        return true;
    }

    @Override
    public void prepareRemoveItem(int itemIndex, int nbDeleting)
    {
        // The item shrinks to nothing about its own centre.
        Animation animation = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(ANIM_REMOVE_ITEM_DURATION);
        // fillAfter keeps the item shrunk after the animation, until the removal listener runs.
        animation.setFillAfter(true);
        animation.setAnimationListener(new SwingRemoveItemAnimationDidStopListener());
        singleDeleteItem.startAnimation(animation);
    }

    @Override
    protected void setSelectionModeWithSelectionModeMultipleChanged(boolean selectionModeMultipleChanged, boolean selectionModeSingleDeleteChanged)
    {
        if (selectionModeMultipleChanged || selectionModeSingleDeleteChanged)
        {
            // The delete modes load only a selected image, so unselected items draw none; the
            // other modes get a check-on and a check-off image.
            if (selectionModeSingleDelete || selectionModeMultipleDelete)
                setMultiSelectionImageWithActivatedState("UniSearchDelete", null);
            else
                setMultiSelectionImageWithActivatedState("UniSearchCheckOn", "UniSearchCheckOff");
        }
        // Called while the base class is made, before the table
        if (table != null)
            table.reloadVisibleItems();
    }

    @Override
    protected void setMultiSelectionImageWithActivatedState(String imageSelectedBaseFilename, String imageNotSelectedBaseFilename)
    {
        // A null or missing name gives a null drawable, which items skip when drawing.
        multiSelectionImageSelected = appliData.getUITheme().themeImageDrawable(imageSelectedBaseFilename);
        multiSelectionImageNotSelected = appliData.getUITheme().themeImageDrawable(imageNotSelectedBaseFilename);
    }
}
