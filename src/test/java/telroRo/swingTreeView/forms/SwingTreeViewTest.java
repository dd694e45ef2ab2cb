/*
 * Shows a tree view inside a form over a table the test fills. It then checks the rows, check
 * states, reported value and node selections, drag and drop, and the end of the view's scroll
 * thread. The two queries split one table into nodes and leaves, which the model keys as node_ or
 * leaf_ plus the raw id. Tests tap rows, then idle the main looper so the tree's posted work has
 * run before rows or states are read. Each of the three event managers bumps its own counter in
 * events, so a test can see which events a tap fired.
 */
package telroRo.swingTreeView.forms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.DragEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elratix.swingmobilelib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import oblaVex.swingApplication.SwingApplication;
import swingMain.classes.SwingAppliData;
import telroRo.swingControl.forms.SwingControlView;

/** A tree view in a form, on a local database the test fills */
@RunWith(RobolectricTestRunner.class)
public class SwingTreeViewTest {
    private Activity activity;
    private SwingAppliData appliData;
    private SwingTreeView tree;
    private final int[] events = new int[3];   // value changed, selected nodes, drag and drop

    @Before
    public void setUp() {
        // A plain activity is enough here: the tree needs only the application data and its opened
        // database, not a shell.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        appliData = new SwingAppliData(activity, new SwingApplication(activity));
        appliData.getDatabase().openDatabase();
        // Nodes are Food 1, Beverages 2 and Fruit 3 under Food. Leaves are banana 1 and Apple 2
        // under Fruit, Bread 3 under Food, Cake 4 at the root, Water 5 under Beverages, and Lost 6
        // under a parent 99 that no node has.
        for (String sql : new String[]{
                "CREATE TABLE sw_data_baseVariable (basevariable_ID INTEGER, basevariablegroup_ID INTEGER, CodeBasevariable TEXT, value TEXT)",
                "INSERT INTO sw_data_baseVariable VALUES (1, 1, 'treeViewDropToRootEnabled', '1')",
                // nodes and leaves share raw ids: the prefixes tell them apart
                "CREATE TABLE cat (id INTEGER, parent INTEGER, node INTEGER, label TEXT)",
                "INSERT INTO cat VALUES (1, NULL, 1, 'Food'), (2, NULL, 1, 'Beverages'), (3, 1, 1, 'Fruit'),"
                        + "(1, 3, 0, 'banana'), (2, 3, 0, 'Apple'), (3, 1, 0, 'Bread'), (4, NULL, 0, 'Cake'), (5, 2, 0, 'Water'), (6, 99, 0, 'Lost')"}) {
            assertTrue(appliData.getDatabase().executeNonQueryWithString(sql));
        }
    }

    @After
    public void tearDown() {
        appliData.getDatabase().deleteDatabase();
    }

    private static String config(String attributes) {
        // Both queries return id, label and parent aliased as parentId, so nodes and leaves reach
        // the tree with the same columns; attributes is spliced into the opening tag unchanged.
        return "<treeView " + attributes + "><nodeQuery>SELECT id, parent AS parentId, label FROM cat WHERE node = 1</nodeQuery>"
                + "<leafQuery>SELECT id, parent AS parentId, label FROM cat WHERE node = 0</leafQuery></treeView>";
    }

    private SwingControlView showForm(String configXml) {
        SwingControlView form = new SwingControlView(activity, "<form><control type=\"TreeView\" name=\"tree\" x=\"0\" y=\"0\" width=\"320\" height=\"460\"><![CDATA["
                + configXml + "]]></control></form>", appliData);
        activity.setContentView(form);
        // The tree is the form's first child; when the form built nothing, tree and its counters
        // are left as they were.
        if (form.getChildCount() > 0) {
            tree = (SwingTreeView) form.getChildAt(0);
            tree.getValueChangedEventManager().addTarget(() -> events[0]++);
            tree.getSelectedNodesEventManager().addTarget(() -> events[1]++);
            tree.getDragAndDropEventManager().addTarget(() -> events[2]++);
        }
        idle();
        return form;
    }

    private static void idle() {
        // Advancing the clock by 300 ms runs tasks posted with a delay up to that long, and the
        // second call runs whatever those tasks posted in turn.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper();
    }

    private List<String> rows() {
        idle();
        List<String> labels = new ArrayList<>();
        // Only the rows the RecyclerView has laid out are read, in screen order, so rows outside
        // the 460-pixel control would not be listed.
        RecyclerView list = tree.getRecyclerView();
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.sw_treeview_node_text)).getText().toString());
        }
        return labels;
    }

    private View row(String label) {
        // Rows are found by label, so labels must be unique among the shown rows; the first match
        // wins.
        int index = rows().indexOf(label);
        assertTrue(label + " shown", index >= 0);
        return tree.getRecyclerView().getChildAt(index);
    }

    private void click(String label) {
        row(label).performClick();
        idle();
    }

    private void toggle(String label) {
        // The arrow expands or collapses a node, while a tap on the row itself checks it.
        row(label).findViewById(R.id.sw_treeview_node_arrow).performClick();
        idle();
    }

    private String state(String id) {
        return tree.getTreeConfig().getTreeModel().get(id).getState().name();
    }

    /** Drops what the source row holds on the target, through the target's drag listener */
    private void drop(View source, View target) {
        // DragEvent has no public constructor, so one is built by reflection with only its action
        // and local state set, using the source row's tag as the dragged data.
        DragEvent event = ReflectionHelpers.callConstructor(DragEvent.class);
        ReflectionHelpers.setField(event, "mAction", DragEvent.ACTION_DROP);
        ReflectionHelpers.setField(event, "mLocalState", source.getTag());
        // View offers no getter for its drag listener, so it is read from the view's listener
        // info. The listener answers true even for drops that fire no event, as the leaf and self
        // drops below show.
        View.OnDragListener listener = ReflectionHelpers.getField(ReflectionHelpers.getField(target, "mListenerInfo"), "mOnDragListener");
        assertTrue(listener.onDrag(target, event));
    }

    @Test
    public void formShowsTheTreeAndItsSelection() {
        showForm(config("allowMultiSelection=\"1\" mainSort=\"Asc\" selectionMode=\"Both\""));

        // collapsed roots sorted by label, the root leaf among them; a leaf with an unknown parent is not shown
        assertEquals(List.of("Beverages", "Cake", "Food"), rows());
        // Food's children are a leaf and a node, still sorted together by label: Bread comes
        // before Fruit.
        toggle("Food");
        assertEquals(List.of("Beverages", "Cake", "Food", "Bread", "Fruit"), rows());
        toggle("Fruit");
        assertEquals(List.of("Beverages", "Cake", "Food", "Bread", "Fruit", "Apple", "banana"), rows());

        // checking a node checks its subtree and its parent; the value holds the leaves, nodes come through getSelectedNodes
        events[0] = events[1] = 0;
        // Food counts as checked though its leaf Bread is not. Only Fruit's leaves enter the
        // value, banana 1 and Apple 2, quoted and comma-joined. All lists Food and Fruit by id,
        // and Last gives only Fruit.
        click("Fruit");
        assertEquals("Checked", state("leaf_2"));
        assertEquals("Checked", state("node_1"));
        assertEquals("'1','2'", tree.getControlProperties().getValue());
        assertEquals("'1','3'", tree.getSelectedNodes(SwingTreeView.NodeSelectionMode.All));
        assertEquals("'3'", tree.getSelectedNodes(SwingTreeView.NodeSelectionMode.Last));
        assertArrayEquals(new int[]{1, 1, 0}, events);   // one tap, one refresh

        // Unchecking Apple leaves banana alone in the value.
        click("Apple");
        assertEquals("'1'", tree.getControlProperties().getValue());

        // Collapsing Food hides Fruit's leaves along with Food's own rows.
        toggle("Food");
        assertEquals(List.of("Beverages", "Cake", "Food"), rows());
        // expanding again shows the direct children only
        toggle("Food");
        assertEquals(List.of("Beverages", "Cake", "Food", "Bread", "Fruit"), rows());
    }

    @Test
    public void dropOnANodeOrTheRootZoneFiresTheDropEvent() {
        // Expanded by default, every known row shows at once; within Food, the node Fruit and its
        // leaves come before Food's own leaf Bread.
        showForm(config("expandedByDefault=\"1\" activateDragAndDrop=\"1\""));
        // no sort: the query's order, root leaves after the root nodes
        assertEquals(List.of("Food", "Fruit", "banana", "Apple", "Bread", "Beverages", "Water", "Cake"), rows());

        View water = row("Water");
        // The long press starts the drag and shows the drop zone used for dropping at the root.
        assertTrue(water.performLongClick());
        assertEquals(View.VISIBLE, tree.getDropZone().getVisibility());

        drop(water, row("Food"));
        assertEquals(1, events[2]);
        // The destination is the model's node object itself, and the source is the tree item for
        // Water, leaf_5.
        assertSame(tree.getTreeConfig().getTreeModel().get("node_1"), tree.getDestDragData().element);
        assertEquals("leaf_5", ((telroRo.swingTreeView.classes.SwingTreeItem) tree.getSrcDragData().element).getId());

        drop(water, tree.getDropZone());
        assertEquals(2, events[2]);
        // On the root zone the destination element is the zone view, not a node.
        assertSame(tree.getDropZone(), tree.getDestDragData().element);

        // neither on a leaf nor on itself
        drop(water, row("Cake"));
        drop(water, water);
        assertEquals(2, events[2]);
    }

    @Test
    public void halfCheckedParentsInLeafAndBothModes() {
        showForm(config("expandedByDefault=\"1\" allowMultiSelection=\"1\""));

        // The trace follows one rule: a node is checked when all its children are checked,
        // unchecked when none is checked or half-checked, and half-checked otherwise.
        click("Apple");
        assertEquals("Halfchecked", state("node_3"));
        assertEquals("Halfchecked", state("node_1"));
        click("banana");
        assertEquals("Checked", state("node_3"));
        assertEquals("Halfchecked", state("node_1"));   // Bread still unchecked
        click("Bread");
        assertEquals("Checked", state("node_1"));
        click("Apple");
        assertEquals("Halfchecked", state("node_3"));
        assertEquals("Halfchecked", state("node_1"));   // a half-checked child keeps it half-checked
        click("banana");
        assertEquals("Unchecked", state("node_3"));
        assertEquals("Halfchecked", state("node_1"));
        // Leaf mode reports no nodes
        assertEquals("", tree.getSelectedNodes(SwingTreeView.NodeSelectionMode.All));

        // Both mode: a node whose children are all leaves follows its leaves
        tree.setSelectionMode("Both");
        // Only Bread is checked at this point, so Fruit starts unchecked; checking both its leaves
        // makes it checked, and unchecking both makes it unchecked again.
        click("banana");
        click("Apple");
        assertEquals("Checked", state("node_3"));
        click("banana");
        click("Apple");
        assertEquals("Unchecked", state("node_3"));
    }

    @Test
    public void selectionModes() {
        // Without allowMultiSelection the tree keeps only one leaf selected at a time.
        showForm(config("expandedByDefault=\"1\""));

        // single selection: a leaf replaces the last one
        assertTrue(tree.selectLeaf("1", true));
        assertTrue(tree.selectLeaf("3", true));
        // The value is read only after the looper has idled and the display has been updated.
        idle();
        tree.updateDisplay();
        assertEquals("'3'", tree.getControlProperties().getValue());
        // An id with no matching leaf returns false.
        assertFalse(tree.selectLeaf("42", true));
        assertFalse(tree.selectNode("1", true));   // nodes only in multi-selection
        click("Cake");   // a leaf at the root
        assertEquals("'4'", tree.getControlProperties().getValue());

        // Node mode (any case): only the nodes event, the value stays
        events[0] = events[1] = 0;
        tree.setSelectionMode("node");
        // In Node mode, tapping Food checks only Food: Bread stays unchecked, the value keeps the
        // earlier '4', and the value event does not fire.
        click("Food");
        assertEquals("Checked", state("node_1"));
        assertEquals("Unchecked", state("leaf_3"));
        assertEquals("'1'", tree.getSelectedNodes(SwingTreeView.NodeSelectionMode.All));
        assertEquals("'4'", tree.getControlProperties().getValue());
        assertEquals(0, events[0]);
        assertTrue(events[1] > 0);
    }

    @Test
    public void unreadableConfigurationShowsTheParsingMessage() {
        // The inputs are XML cut short, a mainSort value the tree does not accept, and an empty
        // string; only the empty one gets the "No data defined" message.
        for (String bad : new String[]{ "<treeView", config("mainSort=\"Random\""), "" }) {
            // Clearing the recorded dialogs makes the latest dialog the one opened in this pass.
            ShadowAlertDialog.reset();
            // the form keeps the tree, empty
            assertEquals(1, showForm(bad).getChildCount());
            assertEquals(List.of(), rows());
            assertEquals(bad.isEmpty() ? "No data defined" : "An error has occurred while parsing the XML file.",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
    }

    private static long scrollThreads() {
        // This counts live threads running code of SwingTreeView itself; frames of nested classes
        // carry a different class name and are not counted.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.isAlive() && java.util.Arrays.stream(thread.getStackTrace())
                .anyMatch(frame -> frame.getClassName().equals(SwingTreeView.class.getName()))).count();
    }

    @Test
    public void leavingTheFormEndsTheScrollThread() throws InterruptedException {
        long before = scrollThreads();
        SwingControlView form = showForm(config(""));
        // Showing the tree starts exactly one such thread.
        assertEquals(before + 1, scrollThreads());
        form.release();
        // The thread ends on its own after release, so the count is polled for up to about one
        // second (100 checks, 10 ms apart) before the final check.
        for (int i = 0; i < 100 && scrollThreads() > before; i++) {
            Thread.sleep(10);
        }
        assertEquals(before, scrollThreads());
    }
}
