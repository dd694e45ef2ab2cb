/*
 * Lays out a search table's items as a fixed-size grid inside the table view's scroll view, making
 * item views only for the rows the scroll position shows. onMeasure derives the full height from
 * item count and column count, so the scroll view can reach every row. onLayout and the table
 * view's scroll callback both call layoutVisibleItems, which drops items whose rows left the
 * screen and binds new items to rows entering it with setDataRowIndex. visibleItems is the only
 * record of which row an item shows; the reload methods rebind it or clear it.
 */
package oblaVex.swingUniSearch.forms.swingUniSearchTable;

import android.content.Context;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import telroRo.swingTwoDimScrollView.SwingTwoDimScrollView;

/**
 * The items of a search table, in a grid of items of one size: as many columns as the width holds,
 * in the table view's scroll view. Only the rows on screen have an item (a visible item), made as they
 * scroll into view and dropped as they leave it.
 */
public class SwingUniSearchTable extends ViewGroup
{
    private final SwingUniSearchTableView tableView;
    private final int itemWidth;
    private final int itemHeight;
    private final HashMap<Integer, SwingUniSearchTableItem> visibleItems = new HashMap<>();

    public SwingUniSearchTable(Context context, SwingUniSearchTableView tableView, int itemWidth, int itemHeight)
    {
        super(context);
        this.tableView = tableView;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    private int itemCount()
    {
        return (tableView.getDataTable() == null) ? 0 : tableView.itemCount();
    }

    private int columnCount(int width)
    {
        // At least one column, so a width narrower than one item, or zero before the first layout,
        // never leads to a division by zero later; e.g. a width of 250 px with 110 px items gives
        // 2 columns.
        return Math.max(1, width / itemWidth);
    }

    /** The top of the row's item in the table */
    public int itemTopWithDataRowIndex(int rowIndex)
    {
        // The row index divided by the columns gives the grid row; e.g. index 5 with 2 columns is
        // grid row 2, so its top is 2 * itemHeight.
        return (rowIndex / columnCount(getWidth())) * itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // With no width constraint the table asks for one item's width, which makes a single
        // column.
        int width = (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) ? itemWidth : MeasureSpec.getSize(widthMeasureSpec);
        int columns = columnCount(width);
        // Rounds the grid rows up so a partly filled last row counts: 7 items in 2 columns make 4
        // rows, so the scroll view can scroll to every item.
        setMeasuredDimension(width, ((itemCount() + columns - 1) / columns) * itemHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        layoutVisibleItems();
    }

    /** Makes and places the items of the rows on screen, drops the others */
    public void layoutVisibleItems()
    {
        SwingTwoDimScrollView scrollView = tableView.getScrollViewTable();
        int columns = columnCount(getWidth());
        // First index on screen is the grid row at the scroll offset times the columns; scrollY
        // 300 with items 140 high and 2 columns gives grid row 2, index 4.
        int first = (scrollView.getScrollY() / itemHeight) * columns;
        // One past the last index on screen is the bottom edge rounded up to a whole grid row,
        // capped by the item count; scrollY 300 and height 500 give (800 + 139) / 140 = 6 grid
        // rows, index 12.
        int last = Math.min(itemCount(), ((scrollView.getScrollY() + scrollView.getHeight() + itemHeight - 1) / itemHeight) * columns);

        Iterator<Map.Entry<Integer, SwingUniSearchTableItem>> iterator = visibleItems.entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry<Integer, SwingUniSearchTableItem> entry = iterator.next();
            // Items whose rows fall outside [first, last) are removed through the iterator, so the
            // map can change during the walk.
            if (entry.getKey() < first || entry.getKey() >= last)
            {
                // The InLayout variants change children without asking for another layout, since
                // this runs from onLayout and from scroll callbacks.
                removeViewInLayout(entry.getValue());
                iterator.remove();
            }
        }

        for (int i = first; i < last; i++)
        {
            SwingUniSearchTableItem item = visibleItems.get(i);
            if (item == null)
            {
                item = new SwingUniSearchTableItem(getContext(), tableView);
                item.setOnTouchListener(tableView);
                // A new item is bound to its row at once, which reads the row's data from the
                // cache or from the data table.
                item.setDataRowIndex(i);
                addViewInLayout(item, -1, new LayoutParams(itemWidth, itemHeight), true);
                visibleItems.put(i, item);
            }
            // Every visible item, new or kept, is measured and placed again, so a width change
            // that alters the column count moves the kept items too.
            item.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            int x = (i % columns) * itemWidth, y = (i / columns) * itemHeight;
            item.layout(x, y, x + itemWidth, y + itemHeight);
        }
        invalidate();
    }

    /** The item of that row, null when the row is not on screen */
    public SwingUniSearchTableItem getVisibleItem(int dataRowIndex)
    {
        return visibleItems.get(dataRowIndex);
    }

    /** Forgets the item: it is no longer the item of its row; removeFromView takes it off the table, relayout makes the items anew */
    public void removeVisibleItem(SwingUniSearchTableItem item, boolean removeFromView, boolean relayout)
    {
        // Removing through values() drops the map entry whose value is this item, whatever its row
        // key.
        visibleItems.values().remove(item);
        if (removeFromView)
            removeView(item);
        if (relayout)
            requestLayout();
    }

    /** Shows the row anew in its item, if it has one */
    public void reloadItemWithDataRowIndex(int dataRowIndex)
    {
        SwingUniSearchTableItem item = visibleItems.get(dataRowIndex);
        if (item != null)
            item.setDataRowIndex(dataRowIndex);
    }

    /** Shows each visible row anew in its item (rows removed and not yet reloaded aside) */
    public void reloadVisibleItems()
    {
        for (Map.Entry<Integer, SwingUniSearchTableItem> entry : visibleItems.entrySet())
        {
            // Keys at or past the current item count are skipped, since setDataRowIndex would read
            // rows that no longer exist.
            if (entry.getKey() < itemCount())
                entry.getValue().setDataRowIndex(entry.getKey());
        }
    }

    /** Makes the items anew, for rows that changed; scrollToTop goes back to the first row */
    public void reloadData(boolean scrollToTop)
    {
        // Clearing the map and all children before requestLayout makes the next layout build every
        // visible item from fresh data.
        visibleItems.clear();
        removeAllViews();
        if (scrollToTop)
            tableView.getScrollViewTable().scrollTo(0, 0);
        requestLayout();
    }
}
