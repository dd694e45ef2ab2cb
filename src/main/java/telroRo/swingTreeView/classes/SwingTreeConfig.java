/*
 * Holds a tree view's options, filled directly by the parser through package access, and builds
 * the tree model from two SQL queries. Loading runs the node query, then the leaf query, into one
 * insertion-ordered map keyed by prefixed id. It then links each item to its parent, collects the
 * parentless nodes as roots, sorts them, and recursively assigns levels while sorting the
 * children. setAppliData must be called before loading, because the queries go through it.
 * reloadDataFromDatabase clears both collections first, since loading only adds.
 */
package telroRo.swingTreeView.classes;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import swingMain.classes.SwingAppliData;
import telroRo.swingTreeView.forms.SwingTreeView;

/**
 * The settings of a tree view (set by SwingTreeXmlParser) and its items, loaded from the local
 * database. The node query and the leaf query give the columns id, parentId, label and icon; an
 * empty parentId puts the item at the root.
 */
public class SwingTreeConfig
{
    boolean       expandedByDefault;
    boolean       noAutoload;
    boolean       allowMultiSelection;
    boolean       activateDragAndDrop;
    SwingTreeSort mainSort = SwingTreeSort.None;
    String        selectionMode;
    String        nodeQuery;
    String        leafQuery;

    private SwingAppliData appliData;
    /** Every item by its prefixed id, in the order of the queries (nodes first) */
    private final Map<String, SwingTreeItem> treeModel = new LinkedHashMap<>();
    private final List<SwingTreeItem>        rootNodes = new ArrayList<>();

    /**
     * Builds the tree: ids get "node_" or "leaf_", parent ids "node_". A node whose parent is not
     * in the tree is a root node; a leaf whose parent id is "node_" alone is a root leaf. Levels
     * count from 0 at the root, and children are sorted by the main sort.
     */
    public void loadDataFromDatabase()
    {
        loadItems(nodeQuery, SwingTreeItem.ItemType.Node);
        loadItems(leafQuery, SwingTreeItem.ItemType.Leaf);

        // Runs only after both queries, so a leaf finds a parent node loaded earlier and a node
        // finds a parent node listed after it.
        for (SwingTreeItem item : treeModel.values())
        {
            // Parent ids always carry the node prefix, so a parent is always a node and a leaf
            // never gets children.
            SwingTreeItem parent = treeModel.get(item.getParentId());
            if (parent != null)
                parent.addChild(item.getId());
            else if (item.getType() == SwingTreeItem.ItemType.Node)
                rootNodes.add(item);
        }

        // setLevel cannot loop: a root has no parent in the model, so a cycle of parent ids is
        // never reachable from a root, and the items in it simply get no level here.
        rootNodes.sort(this::compareItem);
        for (SwingTreeItem rootNode : rootNodes)
            setLevel(rootNode, 0);
    }

    public void reloadDataFromDatabase()
    {
        // Both must be cleared, because loading only adds: stale items would remain and the roots
        // would be listed twice.
        treeModel.clear();
        rootNodes.clear();
        loadDataFromDatabase();
    }

    private void loadItems(String query, SwingTreeItem.ItemType type)
    {
        // A null or empty query loads nothing of that type, so with no leafQuery the tree holds
        // only nodes.
        if (TextUtils.isEmpty(query))
            return;

        SwingDataTable table;
        try
        {
            // Only android.database.SQLException is caught; any other exception from the query
            // reaches the caller.
            table = appliData.getDatabase().databaseQueryFactoryWithQuery(query).executeAdapterQuery();
        }
        catch (android.database.SQLException e)
        {
            // A query that fails loads no item
            return;
        }

        for (SwingDataRow row : table.rows)
        {
            String id = row.fieldValueAsStringByName("id", "");
            id = (type == SwingTreeItem.ItemType.Node) ? SwingTreeView.addNodeIdPrefix(id) : SwingTreeView.addLeafIdPrefix(id);
            // A repeated id replaces the earlier item but keeps the first one's place in the map's
            // order.
            treeModel.put(id, new SwingTreeItem(id, SwingTreeView.addNodeIdPrefix(row.fieldValueAsStringByName("parentId", "")),
                    row.fieldValueAsStringByName("icon", null), type, row.fieldValueAsStringByName("label", "")));
        }
    }

    /**
     * Sorts each item's children before descending, so every level is ordered; the children are
     * ids, looked up in treeModel for the comparison.
     */
    private void setLevel(SwingTreeItem item, int level)
    {
        item.setLevel(level);
        item.getChilds().sort((a, b) -> compareItem(treeModel.get(a), treeModel.get(b)));
        for (String child : item.getChilds())
            setLevel(treeModel.get(child), level + 1);
    }

    /**
     * Asc compares the labels, ignoring case; None ranks all items equal, so they keep their order.
     */
    public int compareItem(SwingTreeItem item1, SwingTreeItem item2)
    {
        if (mainSort == SwingTreeSort.Asc)
            return item1.getLabel().compareToIgnoreCase(item2.getLabel());
        return 0;
    }

    public SwingTreeSort getMainSort()
    {
        return mainSort;
    }

    public Map<String, SwingTreeItem> getTreeModel()
    {
        return treeModel;
    }

    public List<SwingTreeItem> getRootNodes()
    {
        return rootNodes;
    }

    public boolean isExpandedByDefault()
    {
        return expandedByDefault;
    }

    public boolean isNoAutoload()
    {
        return noAutoload;
    }

    public boolean isAllowMultiSelection()
    {
        return allowMultiSelection;
    }

    public boolean isActivateDragAndDrop()
    {
        return activateDragAndDrop;
    }

    public void setActivateDragAndDrop(boolean value)
    {
        activateDragAndDrop = value;
    }

    /** Node, Leaf or Both (SwingConvert.treeViewSelectionMode) */
    public String getSelectionMode()
    {
        return selectionMode;
    }

    public void setAppliData(SwingAppliData value)
    {
        appliData = value;
    }
}
