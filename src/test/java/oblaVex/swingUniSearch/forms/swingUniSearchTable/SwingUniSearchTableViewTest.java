/*
 * Tests the thumbnails search table as the shell opens it from a form element in the seed script,
 * covering loading, its caches, the selection modes, row deletion and saved preferences. setUp
 * opens the shell, creates the tables the view reads and runs the seed's statements on the local
 * database, starting from its search-table section. openSeedForm rewrites the form's selection
 * mode, opens the element, finds the view in the window and records listener events into a shared
 * list. settle alternates short sleeps with main-looper time, so loader threads and posted UI work
 * finish before the assertions, and taps are synthetic down/up pairs sent straight to an item
 * view.
 */
package oblaVex.swingUniSearch.forms.swingUniSearchTable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elratix.swingmobileengine.SwingMobileApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import oblaVex.swingShell.swingShellElement.SwingShellElement;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableThumbnails.SwingUniSearchTableViewThumbnails;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplay;
import swingMain.classes.SwingAppliData;

/** The search table as the seed's form shows it in the shell, and the rules it rests on */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SwingUniSearchTableViewTest {
    /**
     * The shell activity whose window holds the opened form; its blocking view must be hidden
     * again once a load or a deletion has finished.
     */
    private SwingShellMainView activity;
    private SwingAppliData appliData;
    private SwingDatabase db;
    private SwingUniSearchTableViewThumbnails view;
    /**
     * Records "loading", "loaded", "select n", "unselect n" and "double n" in the order the
     * listener receives them.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The flag is static, so tearDown puts it back to false for the other test classes.
        SwingMobileApplication.swingV4 = true;
        activity = testutil.ShellFixture.openShell();
        appliData = activity.getApplicationData();
        db = appliData.getDatabase();
        // Besides the seed's search-table section, only these tables exist locally. The variable
        // row gives a double-tap delay of 0.3 s, which the view reads as 300 ms.
        db.executeNonQueryWithString("CREATE TABLE sw_sys_metaTable (metaTable_ID INTEGER, schemaTable TEXT)");
        db.executeNonQueryWithString("CREATE TABLE sw_data_baseVariable (basevariable_ID INTEGER, basevariablegroup_ID INTEGER, CodeBasevariable TEXT, value TEXT)");
        db.executeNonQueryWithString("INSERT INTO sw_data_baseVariable VALUES (1, 1, 'mobileDoubleTapDelay', '0.3')");
        db.executeNonQueryWithString("CREATE TABLE sw_data_basepreference (basepreference_ID INTEGER PRIMARY KEY, device_ID INTEGER, moduleName TEXT, subModuleName TEXT, categoryName TEXT, varCode TEXT, varValue TEXT)");
        String seed = new String(Files.readAllBytes(Paths.get("stubs/sync-server-seed.sql")));
        // Takes only the text from the "-- The search table" marker onward, blanks comment lines
        // with a multiline regex and splits on a semicolon that ends a line, so a semicolon inside
        // a line does not split a statement. Blank pieces are skipped, and a failing statement
        // fails setup with its SQL as the message.
        for (String sql : seed.substring(seed.indexOf("-- The search table")).replaceAll("(?m)^--.*$", "").split(";\\s*\\n")) {
            assertTrue(sql, sql.trim().isEmpty() || db.executeNonQueryWithString(sql));
        }
    }

    @After
    public void tearDown() {
        SwingMobileApplication.swingV4 = false;
    }

    /** Opens the seed's form element in the shell, selection mode changed to the one given */
    private void openSeedForm(String selectionMode) {
        // Element 140 is the form that holds the search table. Its XML names the "Multiple" mode,
        // which is replaced with the argument before opening, so each test chooses its own mode.
        SwingDataTable element = db.databaseQueryFactoryWithQuery("SELECT elementType, label, formXml FROM sw_data_confElement WHERE confelement_ID = 140").executeAdapterQuery();
        element.rows.get(0).setFieldValueByName("formXml", element.rows.get(0).fieldValueAsStringByName("formXml").replace("\"Multiple\"", "\"" + selectionMode + "\""));
        appliData.getShell().openElement(new SwingShellElement(element.rows.get(0)));
        // The listener is set only after the element is opened, so it misses the first
        // loadingWillStart and events begins with "loaded" alone.
        view = find(activity.getWindow().getDecorView());
        view.setListener(new SwingUniSearchTableListener() {
            public void loadingWillStart() {
                events.add("loading");
            }

            public void loadingDidStop() {
                events.add("loaded");
            }

            public void rowSelected(int rowIndex, boolean selected) {
                events.add((selected ? "select " : "unselect ") + rowIndex);
            }

            public void rowDoubleTapped(int rowIndex) {
                events.add("double " + rowIndex);
            }
        });
        settle();
    }

    /**
     * A depth-first walk of the view tree that returns the first thumbnails view it finds, or null
     * when there is none.
     */
    private static SwingUniSearchTableViewThumbnails find(View view) {
        if (view instanceof SwingUniSearchTableViewThumbnails) {
            return (SwingUniSearchTableViewThumbnails) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SwingUniSearchTableViewThumbnails found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lets the loading threads and the UI thread run, until the table's items are loaded */
    private void settle() {
        // Runs at least 20 rounds, then continues while the view is still loading, up to 500
        // rounds. Each round sleeps 5 ms for the background threads and advances the main looper
        // by 20 ms, so delayed UI posts come due.
        for (int i = 0; i < 20 || (view != null && view.isLoadingData() && i < 500); i++) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Gives one entry per row: null for a row with no item on screen, otherwise the item's
     * description with '*' appended when it is selected.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < view.itemCount(); i++) {
            SwingUniSearchTableItem item = view.getTable().getVisibleItem(i);
            titles.add(item == null ? null : item.getContentDescription() + (item.isSelected() ? "*" : ""));
        }
        return titles;
    }

    /**
     * Taps 10 px left of the selection image and 10 px below it, so the touch lands on the row and
     * not on the image, which in the delete modes removes the row.
     */
    private void tap(int rowIndex) {
        Rect image = view.getTable().getVisibleItem(rowIndex).selectionImageRect();
        tap(rowIndex, image.left - 10, image.bottom + 10);
    }

    private void tap(int rowIndex, float x, float y) {
        press(view.getTable().getVisibleItem(rowIndex), x, y);
        settle();
    }

    /**
     * Down and up carry the same time and go straight to the item with no looper run between them;
     * the double-tap test sends two of these back to back without settling.
     */
    private static void press(View item, float x, float y) {
        long now = SystemClock.uptimeMillis();
        item.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void seedFormShowsTheProductsAsThumbnailsAndReloadsThemOnPull() {
        openSeedForm("Multiple");

        assertTrue(view.getParent() instanceof SwipeRefreshLayout);
        assertEquals(Arrays.asList("loaded"), events);
        assertFalse(view.isLoadingData());
        assertEquals(View.GONE, activity.getBlockingView().getVisibility());
        assertEquals(Arrays.asList("Apple", "Banana", "Bread", "Coffee", "Gift card", "Water"), titles());
        // The 0.3 s variable is read as 300 ms.
        assertEquals(300, view.doubleTapDelay);
        // The item data cache is keyed by the row index as text.
        assertEquals("120", ((SwingUniSearchTableItemLoader.ItemData) view.getCacheItemsData().getObjectWithKey("0")).badge);
        // The image scaled down to the image area (no more than 1.2 times it), in the thumbnails' cache
        for (int i = 0; i < 100 && view.getCacheThumbnailsImage().getObjectWithKey("ProductApple") == null; i++) {
            settle();
        }
        Bitmap apple = (Bitmap) view.getCacheThumbnailsImage().getObjectWithKey("ProductApple");
        Rect area = view.getItemImageSize();
        assertTrue(apple.getWidth() <= area.width() * 1.2 && apple.getHeight() <= area.height() * 1.2 && apple.getWidth() > area.width() / 2);
        assertNull(view.getCacheThumbnailsImage().getObjectWithKey("Nothing"));

        // Many rows: only those on screen have an item; pull to refresh only at the top
        for (int i = 10; i < 40; i++) {
            db.databaseQueryFactoryWithQuery("INSERT INTO sw_data_product VALUES (?, ?, 2, 1, NULL)", "" + i, "Tea " + i).executeNonQuery();
        }
        SwipeRefreshLayout pull = (SwipeRefreshLayout) view.getParent();
        // The refresh listener is read from the layout's private field by reflection and called
        // directly, as a pull gesture would call it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(pull, "mListener").onRefresh();
        settle();
        // Six seed rows plus the 30 rows inserted above give 36.
        assertEquals(36, view.itemCount());
        assertEquals(Arrays.asList("loaded", "loading", "loaded"), events);
        assertFalse(pull.isRefreshing());
        assertNotNull(view.getTable().getVisibleItem(0));
        // Only rows on screen have an item, so the last row has none until the table is scrolled
        // to it.
        assertNull(view.getTable().getVisibleItem(35));
        view.scrollToRowIndex(35, false);
        settle();
        assertNull(view.getTable().getVisibleItem(0));
        assertEquals("Water", view.getTable().getVisibleItem(35).getContentDescription());
        // Pull to refresh is switched off while the table is not scrolled to the top.
        assertFalse(pull.isEnabled());
        view.scrollToRowIndex(0, false);
        settle();
        assertTrue(pull.isEnabled());

        // Leaving the form releases the table: no listener, the caches emptied
        activity.onBackPressed();
        assertNull(view.getListener());
        assertNull(view.getCacheThumbnailsImage().getObjectWithKey("ProductApple"));
    }

    @Test
    public void doubleTapDelayComesFromTheVariableElse250() {
        // With the variable deleted, the delay falls back to 250 ms.
        db.executeNonQueryWithString("DELETE FROM sw_data_baseVariable");
        openSeedForm("Single");
        assertEquals(250, view.doubleTapDelay);

        // The two presses come within the delay, so the first selects row 1 and the second is
        // reported as a double tap. Idling 251 ms then passes the delay, so the next tap counts as
        // a single tap again and unselects the row.
        press(view.getTable().getVisibleItem(1), 5, 60);
        press(view.getTable().getVisibleItem(1), 5, 60);
        assertEquals(Arrays.asList("loaded", "select 1", "double 1"), events);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(251));
        tap(1);
        assertEquals("unselect 1", events.get(events.size() - 1));
    }

    @Test
    public void singleMultipleAndNoneSelectionRules() {
        openSeedForm("Single");
        tap(0);
        tap(2);
        assertEquals(Arrays.asList("Apple", "Banana", "Bread*", "Coffee", "Gift card", "Water"), titles());
        assertEquals("5", view.selectedRow().fieldValueAsStringByName("product_ID"));
        // Index 6 lies past the last of the six rows and answers -1; a valid index answers 0 and
        // becomes the selected index.
        assertEquals(-1, view.selectRow(6, false, true, SwingUniSearchSelect.None));
        assertEquals(0, view.selectRow(3, SwingUniSearchSelect.None));
        assertEquals(3, view.getSelectedRowIndex());

        // A new row before the selected one: the selection follows its primary key
        db.executeNonQueryWithString("INSERT INTO sw_data_product VALUES (9, 'Anise', 1, 1, NULL)");
        view.reloadData(null, true);
        settle();
        assertEquals("Coffee*", titles().get(4));

        // Multiple: taps add and remove primary keys; changing the mode drops the selection
        view.setSelectionMode("MULTIPLE", false);
        assertNull(view.selectedRow());
        tap(1);
        tap(3);
        tap(5);
        tap(3, 10, 60);
        assertEquals(Arrays.asList("1", "6"), view.getSelectedRowsPrimaryKey());
        // The selected keys are quoted and joined with commas, in the form of an SQL IN list.
        assertEquals("'1','6'", view.getMultiSelectionPrimaryKeys());
        assertNotNull(view.getMultiSelectionImageNotSelected());
        // This form of selectRow leaves the multiple selection unchanged, while the two-argument
        // form adds row 2's key at the end.
        assertEquals(0, view.selectRow(2, false, false, SwingUniSearchSelect.None));
        assertEquals(2, view.getSelectedRowsPrimaryKey().size());
        view.setSelectionMode("multiple", false);
        assertEquals(2, view.getSelectedRowsPrimaryKey().size());
        assertEquals(0, view.selectRow(2, SwingUniSearchSelect.None));
        assertEquals(Arrays.asList("1", "6", "2"), view.getSelectedRowsPrimaryKey());

        // The none mode empties the selection, and taps then mark nothing.
        view.setSelectionMode("none", false);
        assertTrue(view.getSelectedRowsPrimaryKey().isEmpty());
        tap(0);
        assertEquals(Arrays.asList("Anise", "Apple", "Banana", "Bread", "Coffee", "Gift card", "Water"), titles());
    }

    @Test
    public void deleteModesMarkRowsAndRemoveOneWithItsCacheKeysShifted() {
        openSeedForm("SingleDelete");
        assertNull(view.getMultiSelectionImageNotSelected());
        tap(1);
        tap(4);
        // In single-delete mode the second tap moves the mark from row 1 to row 4, so only key "6"
        // is marked.
        assertEquals(Arrays.asList("6"), view.getSelectedRowsPrimaryKey());

        // A tap on the delete image of the marked row removes it, animated, the screen blocked meanwhile
        Rect delete = view.getTable().getVisibleItem(4).selectionImageRect();
        // A tap at the centre of the marked row's image removes that row.
        tap(4, delete.centerX(), delete.centerY());
        assertEquals(5, view.itemCount());
        assertEquals(-1, view.rowIndexWithPrimaryKey("6"));
        // After the removal the cache keys shift down one: the data that was under "5", key "3",
        // now sits under "4", and "5" is gone.
        assertEquals(4, view.rowIndexWithPrimaryKey("3"));
        assertEquals("3", ((SwingUniSearchTableItemLoader.ItemData) view.getCacheItemsData().getObjectWithKey("4")).primaryKey);
        assertNull(view.getCacheItemsData().getObjectWithKey("5"));
        // Once the animation ends, the pending delete item is cleared and the blocking view is
        // hidden again.
        assertNull(view.singleDeleteItem);
        assertEquals(View.GONE, activity.getBlockingView().getVisibility());
        assertEquals(Arrays.asList("Apple", "Banana", "Bread", "Coffee", "Water"), titles());

        view.setSelectionMode("MultipleDelete", false);
        tap(0);
        tap(2);
        assertEquals(Arrays.asList("Apple*", "Banana", "Bread*", "Coffee", "Water"), titles());
        // Animated removal only clears the selection: the caller animates
        view.removeItem("1", true);
        assertEquals(5, view.itemCount());
        assertTrue(view.getSelectedRowsPrimaryKey().isEmpty());
    }

    @Test
    public void preferenceIsSavedOncePerKeyAndDeleted() throws Exception {
        db.executeNonQueryWithString("INSERT INTO sw_data_basepreference (device_ID, moduleName, subModuleName, categoryName, varCode, varValue) VALUES (7, 'UniSearch', 'Grid', 'Columns.Size', 'products', 'other')");
        // Built directly rather than through the shell, with automatic query execution off. The
        // row inserted above belongs to device 7, so it is not the view's own; the view writes
        // under device 0.
        view = new SwingUniSearchTableViewThumbnails(activity, appliData, new SwingUniSearchDisplay(activity, "<uniSearch automaticQueryExecution=\"0\"/>"), "products");
        assertFalse(view.existsUserPreferenceWithSubModuleName());

        assertTrue(view.setUserPreferenceWithSubModuleName("UniSearch", "Grid", "Columns.Size", "100;80"));
        // Saving twice under the same key updates the one row, so the count stays 1 and the second
        // value wins.
        assertTrue(view.setUserPreferenceWithSubModuleName("UniSearch", "Grid", "Columns.Size", "120;60"));
        assertTrue(view.existsUserPreferenceWithSubModuleName());
        assertEquals("1|120;60", db.executeScalarQueryWithString("SELECT COUNT(*) || '|' || MAX(varValue) FROM sw_data_basepreference WHERE device_ID = 0"));

        // Deleting removes only the view's own row, and the other device's row stays.
        assertTrue(view.delUserPreferenceWithSubModuleName());
        assertFalse(view.existsUserPreferenceWithSubModuleName());
        assertEquals("other", db.executeScalarQueryWithString("SELECT varValue FROM sw_data_basepreference"));

        // Without the table nothing is written
        db.executeNonQueryWithString("DROP TABLE sw_data_basepreference");
        assertFalse(view.setUserPreferenceWithSubModuleName("UniSearch", "Grid", "Columns.Size", "1"));
    }
}
