/*
 * Fills the table view's item cache with each row's ItemData on a background thread, so items
 * bound later find their data ready. startLoadProcess sets the loading flag and tells the view on
 * the calling thread. It then walks the rows until done or until setMustStop, and finally posts to
 * the main looper to clear the flag and call loadingDidStop. The flags are volatile because they
 * are read and written across threads. itemDataWithRowIndex is the one rule for turning a row into
 * ItemData, shared with the items' cache-miss path.
 */
package oblaVex.swingUniSearch.forms.swingUniSearchTable;

import android.os.Handler;
import android.os.Looper;

import java.io.Serializable;
import java.util.HashMap;

import oblaVex.swingDataTable.SwingDataColumn;
import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableGrid.SwingUnisearchExtendedCellData;
import oblaVex.swingUtils.SwingConvert;

/**
 * Loads the items of a search table in a thread of its own: what each row shows goes into the table
 * view's item cache, by row index. The table view is told when the loading starts, and on its UI
 * thread when it stops (at the end, or early after setMustStop).
 */
public class SwingUniSearchTableItemLoader
{
    /** What an item shows */
    public static class ItemData implements Serializable
    {
        public String primaryKey;
        public String title;
        public String detail;
        public String image;
        public String badge;
    }

    private final SwingUniSearchTableView tableView;
    private volatile boolean loading;
    private volatile boolean mustStop;

    public SwingUniSearchTableItemLoader(SwingUniSearchTableView tableView)
    {
        this.tableView = tableView;
    }

    public boolean isLoading()
    {
        return loading;
    }

    public void setMustStop()
    {
        mustStop = true;
    }

    /** Loads the items of the rows; the extended data of the cells, by row key and column name, is the grid's */
    public void startLoadProcess(final SwingDataTable dataTable, HashMap<String, HashMap<String, SwingUnisearchExtendedCellData>> extendedData)
    {
        loading = true;
        // Cleared on every start, so a stop asked for an earlier load does not end this one at
        // once.
        mustStop = false;
        tableView.loadingWillStart();
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // mustStop is checked before each row, so a stop ends the walk after the row in
                // progress; the rows read are those of the table passed in.
                for (int i = 0; i < dataTable.rows.size() && !mustStop; i++)
                    tableView.getCacheItemsData().addObjectWithKey(SwingConvert.integerToString(i), itemDataWithRowIndex(dataTable, i, tableView.getUniSearchDisplay().getBadgeText()));

                // To the main looper: a view's post is lost when the view is attached meanwhile
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // loading is cleared on the main thread just before the view is told, so
                        // loadingDidStop sees isLoading false.
                        loading = false;
                        tableView.loadingDidStop();
                    }
                });
            }
        }, "SwingUniSearchTableItemLoader").start();
    }

    /**
     * What the row shows: its primary key (first column), its columns title, detail and image, and the
     * badge text whose {column} are replaced by the row's values
     */
    public static ItemData itemDataWithRowIndex(SwingDataTable dataTable, int rowIndex, String badgeText)
    {
        SwingDataRow row = dataTable.rows.get(rowIndex);
        ItemData data = new ItemData();
        // The primary key is the value of the first column, read by name; missing values become
        // empty strings here and below.
        data.primaryKey = row.fieldValueAsStringByName(dataTable.columns.get(0).getColumnName(), "");
        data.title = row.fieldValueAsStringByName("title", "");
        data.detail = row.fieldValueAsStringByName("detail", "");
        data.image = row.fieldValueAsStringByName("image", "");
        data.badge = (badgeText == null) ? "" : badgeText;
        // Each {column} placeholder is replaced by that column's value: with the text "{count}
        // new" and count 3, the badge is "3 new".
        for (SwingDataColumn column : dataTable.columns)
            data.badge = data.badge.replace("{" + column.getColumnName() + "}", row.fieldValueAsStringByName(column.getColumnName(), ""));
        return data;
    }
}
