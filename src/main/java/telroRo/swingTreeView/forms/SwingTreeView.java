package telroRo.swingTreeView.forms;

import android.graphics.Color;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import telroRo.SwingControlInterface;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;
import telroRo.swingTreeView.classes.SwingTreeConfig;
import telroRo.swingTreeView.classes.SwingTreeDragData;
import telroRo.swingTreeView.classes.SwingTreeItem;
import telroRo.swingTreeView.classes.SwingTreeSort;
import telroRo.swingTreeView.classes.SwingTreeXmlParser;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDebug.outline.SwingOutlineFrameLayout;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

/**
 * Tree control that shows a flat list of visible items in a RecyclerView. Node ids carry the
 * "node_" prefix and leaf ids carry "leaf_", so a node and a leaf with the same primary id get
 * different keys in the tree model.
 */
public class SwingTreeView extends SwingOutlineFrameLayout implements SwingControlInterface, SwingTreeListener {

    /**
     * Holds only the visible items, in display order: each parent comes before its children, and
     * root leaves come after or between the root nodes.
     */
    private List<SwingTreeItem> displayedItems = new ArrayList<>();
    private RecyclerView.LayoutManager layoutManager;
    private SwingTreeAdapter adapter;
    private RecyclerView recyclerView;
    private SwingTreeConfig treeConfig;
    private volatile int scrollDirection = 0;
    private Thread scrollThread;
    private RelativeLayout relativeLayout;
    private SwingTreeItem selectedLeafItem;
    private SwingTreeDragData srcDragData;
    private SwingTreeDragData destdragData;

    private SwingAppliData appliData;

    private SwingControlProperties controlProperties;
    private SwingEventManager valueChangedEventManager;
    private SwingEventManager selectedNodesEventManager;
    private SwingEventManager dragAndDropEventManager;

    private SwingTreeViewDropToRoot dropZone;

    public SwingTreeView(String configXml, SwingAppliData provAppliData) {
        super(provAppliData.getActivity());

        this.appliData = provAppliData;

        controlProperties = new SwingControlProperties();
        controlProperties.setSwControl(this);
        valueChangedEventManager = new SwingEventManager();
        selectedNodesEventManager = new SwingEventManager();
        dragAndDropEventManager = new SwingEventManager();

        setBackgroundColor(Color.WHITE);

        relativeLayout = new RelativeLayout(getContext());
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        ));

        recyclerView = new RecyclerView(getContext());

        //supprimer le cache
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);


        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        relativeLayout.addView(recyclerView);

        // zone de drop vers la racine, si activée dans les variables
        if(SwingConvert.stringToBoolean(provAppliData.getDbVariables().variableValueWithCode("treeViewDropToRootEnabled"))) {
            // The drop zone exists only when the variable is true, so getDropZone returns null
            // otherwise.
            dropZone = new SwingTreeViewDropToRoot(getContext());
            dropZone.setVisibility(INVISIBLE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            // Placed in the top-right corner. It is added after the list, so it draws above it.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            relativeLayout.addView(dropZone, layoutParams);
        }

        this.addView(relativeLayout);

        // Must run before setAdapter and the expand/collapse calls below, because they all read
        // treeConfig.
        loadTreeConfiguration(configXml);
        // Without a readable configuration (its message shown) the tree is empty
        if (treeConfig == null)
            treeConfig = new SwingTreeConfig();

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        setAdapter();

        // pour le dessin de séparation enfant
        recyclerView.addItemDecoration(new SwingTreeDividerItemDecoration(provAppliData.getActivity()));

        // initialise l'affichage
        if (treeConfig.isExpandedByDefault())
            expandAll(!treeConfig.isNoAutoload());
        else
            collapseAll(!treeConfig.isNoAutoload());

        // si on peut swiper, active le maintient de scroll
        if (!treeConfig.isNoAutoload()) {
            // Keeps scrolling while a drag is held near an edge. The sign of scrollDirection picks
            // up or down, and its size sets the pace: 200/|dir| ms between 30 px steps. For
            // example, dir 4 gives 50 ms, about 600 px/s. The loop ends only when an exception
            // escapes it, as release() interrupts its sleep.
            scrollThread = new Thread(() -> {
                try {
                    // boucle infinie
                    for (; ; ) {
                        // continue le swipe tant que le doigt est immobile

                        // swipe en haut
                        if (scrollDirection < 0) {
                            scrollBy(-30);
                        }
                        // ou swipe en bas
                        else if (scrollDirection > 0) {
                            scrollBy(30);
                        }

                        // attend un tout petit peu
                        // (read once: the UI thread may set it to 0 between two reads)
                        int direction = scrollDirection;
                        Thread.sleep(direction==0?200:200/Math.abs(direction));
                    }
                } catch (InterruptedException e) {
                    // released
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            scrollThread.start();
        }
    }

    private void setAdapter() {
        adapter = new SwingTreeAdapter(this, displayedItems, treeConfig.getTreeModel(), appliData);
        adapter.setAllowMultiSelection(treeConfig.isAllowMultiSelection());
        // The adapter reports changes back here, and onNotifyDataSetChanged recomputes the value
        // and fires the events.
        adapter.setNotifyDataSetChangedListener(this);
        recyclerView.setAdapter(adapter);
    }

    // scroll vertical sur le thread UI
    private void scrollBy(int vertical) {

        // This is called from the scroll thread, so the RecyclerView is only touched through the
        // UI thread.
        appliData.getActivity().runOnUiThread(() -> {
            recyclerView.scrollBy(0, vertical);
        });
    }

    /**
     * Depth-first, parent first. This marks every descendant expanded and appends it, looking
     * children up by id in the tree model.
     */
    private void addItemToDisplay(SwingTreeItem item) {
        displayedItems.add(item);
        item.setExpanded(true);

        for (String s : item.getChilds())
            addItemToDisplay(treeConfig.getTreeModel().get(s));
    }

    private void loadTreeConfiguration(String dbConfigXml) {
        if (dbConfigXml == null || dbConfigXml.isEmpty()) {
            SwingMessageBox.showInfoMessage("TreeView", SwingLanguage.getInstance().getTextWithKey("SwingTreeView_mgConfigXmlDataNotDefined", SwingLanguageKeys.App_mgXmlDataNotDefined), getContext());
            return;
        }

        // parse XML et met à jour les données par défaut eventuelles (ceux dans la base)
        SwingTreeXmlParser parser = new SwingTreeXmlParser(dbConfigXml, appliData.getTranslator());
        treeConfig = parser.parseXmlData();

        if (treeConfig != null) {
            treeConfig.setAppliData(appliData);
            treeConfig.loadDataFromDatabase();
        }
        else
            SwingMessageBox.showInfoMessage("TreeView",SwingLanguage.getInstance().getTextWithKey("SwingTreeView_mgConfigXmlParsingFailed",SwingLanguageKeys.App_mgXmlParsingFailed), getContext());
    }

    public void collapseAll() {
        collapseAll(true);
    }

    /**
     * With updateDisplay false, only the root expanded flags change. Deeper items keep their flags
     * and displayedItems is left as is.
     */
    public void collapseAll(boolean updateDisplay) {
        // met à jour l'affichage
        // . en reconstruisant la liste des éléments affichés
        // . ou en changeant uniquement les flags d'expansion
        if (updateDisplay) {
            displayedItems.clear();

            for (SwingTreeItem nodeItem : treeConfig.getRootNodes()) {
                nodeItem.setExpanded(false);
                displayedItems.add(nodeItem);
            }

            addLeafsToRoot();

            updateDisplay();
        } else {
            for (SwingTreeItem nodeItem : treeConfig.getRootNodes()) {
                nodeItem.setExpanded(false);
            }
        }
    }

    public void expandAll() {
        expandAll(true);
    }

    public void expandAll(boolean updateDisplay) {
        if (updateDisplay) {
            displayedItems.clear();

            for (SwingTreeItem rootItem : treeConfig.getRootNodes()) {
                rootItem.setExpanded(true);
                addItemToDisplay(rootItem);
            }

            addLeafsToRoot();

            updateDisplay();
        } else {
            for (SwingTreeItem rootItem : treeConfig.getRootNodes()) {
                rootItem.setExpanded(true);
            }
        }
    }

    /**
     * A root leaf is a leaf whose parent id equals the bare prefix "node_", compared ignoring
     * case. Such leaves are added after the root nodes are in place, so sorting can compare
     * against them.
     */
    private void addLeafsToRoot() {
        for (SwingTreeItem leafItem : treeConfig.getTreeModel().values()) {
            if (leafItem.getType() != SwingTreeItem.ItemType.Leaf)
                continue;

            // uniquement les leafs rattachés directement à la racine
            if (!leafItem.getParentId().equalsIgnoreCase("node_"))
                continue;

            if (treeConfig.getMainSort() == SwingTreeSort.None) {
                displayedItems.add(leafItem);
            } else {
                addRootItemSorted(leafItem);
            }
        }
    }

    /**
     * Inserts the leaf before the first level-0 item that the comparator ranks after it. Ties keep
     * scanning, so equal items stay in arrival order.
     */
    private void addRootItemSorted(SwingTreeItem leafItem) {
        boolean added = false;

        for (SwingTreeItem rootItem : displayedItems) {
            if (rootItem.getLevel() != 0)
                continue;

            if (treeConfig.compareItem(rootItem, leafItem) <= 0)
                continue;

            displayedItems.add(displayedItems.indexOf(rootItem), leafItem);
            added = true;
            // Stops at once after the insert, because continuing the for-each over a changed list
            // would throw ConcurrentModificationException.
            break;
        }

        // Nothing ranks after the leaf: Asc appends it, and any other sort puts it at the front.
        if (!added) {
            // pas de place trouvée : ajoute en fin ou en début selon le tri
            if (treeConfig.getMainSort() == SwingTreeSort.Asc)
                displayedItems.add(leafItem);
            else
                displayedItems.add(0, leafItem);
        }
    }

    public void scrollToLeaf() {
        if (selectedLeafItem != null) {
            int itemIndex = adapter.getItemPosition(selectedLeafItem);
            recyclerView.scrollToPosition(itemIndex);
        }
    }

    /**
     * Takes the raw id and adds "leaf_" itself. Returns false and changes nothing when the id is
     * unknown.
     */
    public boolean selectLeaf(String leafItemId, boolean state) {
        leafItemId = SwingTreeView.addLeafIdPrefix(leafItemId);

        if (treeConfig.getTreeModel().containsKey(leafItemId)) {
            // s'il n'ai pas en multiSelection, efface toutes les autres selections déjà cochés
            if (!treeConfig.isAllowMultiSelection()) {
                // In single selection every item, nodes included, is unchecked before the target
                // is set.
                for (SwingTreeItem item : treeConfig.getTreeModel().values()) {
                    // enleve toutes les autres cochures car allowMultiSelection=false
                    item.setState(SwingTreeItem.ItemState.Unchecked);
                }
            }

            SwingTreeItem leafItem = treeConfig.getTreeModel().get(leafItemId);
            selectedLeafItem = leafItem;
            leafItem.setState(state ? SwingTreeItem.ItemState.Checked : SwingTreeItem.ItemState.Unchecked);

            // met à jour l'affichage
            appliData.getActivity().runOnUiThread(() -> {
                // The parent check states and the scroll are applied on the UI thread.
                adapter.checkParents(leafItem);
                scrollToLeaf();
            });
            return true;
        }

        return false;
    }

    /**
     * Only acts in multi-selection mode. Otherwise it returns false without touching state.
     */
    public boolean selectNode(String nodeItemId, boolean state) {

        if (treeConfig.isAllowMultiSelection()) {
            nodeItemId = SwingTreeView.addNodeIdPrefix(nodeItemId);

            if (treeConfig.getTreeModel().containsKey(nodeItemId)) {
                SwingTreeItem selectedNodeItem = treeConfig.getTreeModel().get(nodeItemId);
                selectedNodeItem.setState(state ? SwingTreeItem.ItemState.Checked : SwingTreeItem.ItemState.Unchecked);

                appliData.getActivity().runOnUiThread(() -> {
                    if (state)
                        adapter.checkAllChilds(selectedNodeItem);
                    else
                        adapter.uncheckAllChilds(selectedNodeItem);

                    updateDisplay();
                });

                return true;
            }
        }

        return false;
    }

    public enum NodeSelectionMode {
        All,
        Last
    }

    public enum SelectionMode {
        Node,
        Leaf,
        Both
    }

    // parcours tout et met les nodes sélectionnés
    public String getSelectedNodes(NodeSelectionMode nodeMode) {
        String result = "";

        if (adapter.getSelectionMode()==SelectionMode.Node || adapter.getSelectionMode()==SelectionMode.Both) {
            if (nodeMode == NodeSelectionMode.Last) {
                for (SwingTreeItem item : treeConfig.getTreeModel().values()) {
                    if (item.getType() == SwingTreeItem.ItemType.Node && item.getState() == SwingTreeItem.ItemState.Checked) {
                        // si le node n'a pas de node enfant, assigne sa valeur
                        if (!item.hasNodeChild(treeConfig.getTreeModel()))
                            result += "'" + SwingTreeView.removeNodeIdPrefix(item.getId()) + "',";
                    }
                }
            } else {
                for (SwingTreeItem item : treeConfig.getTreeModel().values()) {
                    if (item.getType() == SwingTreeItem.ItemType.Node && item.getState() == SwingTreeItem.ItemState.Checked)
                        result += "'" + SwingTreeView.removeNodeIdPrefix(item.getId()) + "',";
                }
            }
        }

        // retire la dernière virgule
        if (!result.isEmpty())
            result = result.substring(0, result.length() - 1);

        return result;
    }

    // déplie le node sélectionné
    public void expandNode(String nodeItemId, boolean endExpand) {
        SwingTreeItem treeItem = treeConfig.getTreeModel().get(nodeItemId);

        if (treeItem.getType() == SwingTreeItem.ItemType.Node && !treeItem.isExpanded()) {
            // change son flags d’expension
            treeItem.setExpanded(true);

            // ajoute tous ses enfants à la liste
            adapter.addChildsForNode(treeItem);

            // reboucle
            if (endExpand)
                for (String child : treeItem.getChilds())
                    expandNode(child, true);
        }

        updateDisplay();
    }

    // replie le node sélectionné
    public void collapseNode(String nodeItemId) {
        // Takes the raw id and adds "node_" here.
        nodeItemId = SwingTreeView.addNodeIdPrefix(nodeItemId);
        SwingTreeItem treeItem = treeConfig.getTreeModel().get(nodeItemId);

        if (treeItem.isExpanded()) {
            treeItem.setExpanded(false);
            adapter.removeChilds(treeItem);
        }

        updateDisplay();
    }

    // -------------------------------------------------------------------------------------------------

    public SwingTreeItem getRootNode(List<SwingTreeItem> prevRootNodes, String id) {
        for (SwingTreeItem item : prevRootNodes)
            if (item.getId().equals(id))
                return item;

        return null;
    }

    /**
     * Reloads from the database while keeping the expanded state of roots that existed before. A
     * root that is new after the reload is not put in the list.
     */
    public void refresh() {
        // mémorise la position actuelle
        LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
        // Taken before the reload so the scroll position can be restored afterwards.
        int lastFirstItemIndex = layoutManager.findFirstCompletelyVisibleItemPosition();

        // copie provisoire des Nodes (racine seulement)
        List<SwingTreeItem> prevRootNodes = new ArrayList<>();
        // Copied into a separate list so the old root items and their flags stay reachable for
        // matching after the reload.
        for (SwingTreeItem provItem : treeConfig.getRootNodes())
            prevRootNodes.add(provItem);

        // recharge les données depuis la database
        treeConfig.reloadDataFromDatabase();

        // remet à zero la liste des éléments affichés
        displayedItems = new ArrayList<>();

        for (SwingTreeItem rootItem : treeConfig.getRootNodes()) {
            SwingTreeItem prevRootItem = getRootNode(prevRootNodes, rootItem.getId());

            // si c'est nouveau, on ne peut pas rétablir le displayedItems
            if (prevRootItem == null)
                continue;

            rootItem.setExpanded(prevRootItem.isExpanded());

            if (!prevRootItem.isExpanded()) {
                displayedItems.add(rootItem);
            } else {
                // An expanded root comes back with its whole subtree expanded, not only the levels
                // that were open.
                addItemToDisplay(rootItem);
            }
        }

        addLeafsToRoot();

        // refresh l'adapter
        appliData.getActivity().runOnUiThread(() -> {
            // A new adapter is needed because displayedItems now points to a new list that the old
            // adapter does not hold.
            setAdapter();

            // rétablis le scrollé
            ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPosition(lastFirstItemIndex);
        });
    }

    /**
     Ajoute le préfixe sur l'ID afin de le différencier si les nodes et leafs ont les mêmes IDs primaires
     */
    public static String addNodeIdPrefix(String source) {
        return "node_" + source;
    }

    /**
     Enlève le préfix sur l'ID afin de le différencier si les nodes et leafs ont les mêmes IDs primaires
     */
    public static String removeNodeIdPrefix(String source) {
        // Drops the first 5 characters without checking them, e.g. "node_12" gives "12". Input
        // shorter than 5 characters throws StringIndexOutOfBoundsException.
        return source.substring(5, source.length());
    }

    /**
     Enlève le préfixe "leaf_" de l'ID
     */
    public static String removeLeafIdPrefix(String source) {
        // Same length as "node_", so it is also a fixed 5-character cut.
        return source.substring(5, source.length());
    }

    /**
     Ajoute le préfixe sur l'ID afin de le différencier si les nodes et leafs ont les mêmes IDs primaires
     */
    public static String addLeafIdPrefix(String source) {
        return "leaf_" + source;
    }

    // -------------------------------------------------------------------------------------------------
    // Drag And Drop

    public void activateDragAndDrop(boolean enable) {
        treeConfig.setActivateDragAndDrop(enable);
    }


    /**
     * Propriété de sélection pour les contrôles TreeView (Node, Leaf, Leaf et Node)
     */
    public void setSelectionMode(String ModeSelection){
        // updateDisplay fires the selection events again under the new mode.
        adapter.setSelectionMode(SwingConvert.treeViewSelectionMode(ModeSelection));
        updateDisplay();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }


    public SwingTreeConfig getTreeConfig() {
        return treeConfig;
    }

    /**
     * Read by the scroll thread: 0 stops scrolling, the sign sets the direction and the size sets
     * the speed.
     */
    public void setScrollDirection(int scrollDirection) {
        this.scrollDirection = scrollDirection;
    }


    /**
     * Source du Drag And Drop
     */
    public SwingTreeDragData getSrcDragData() {
        return srcDragData;
    }

    /**
     * Destination du Drag And Drop
     */
    public SwingTreeDragData getDestDragData() {
        return destdragData;
    }

    /**
     * Both are stored before the event fires, so listeners can read them through the getters.
     */
    public void onNotifyDragAndDrop(SwingTreeDragData srcDragData, SwingTreeDragData destdragData) {
        this.srcDragData = srcDragData;
        this.destdragData = destdragData;

        dragAndDropEventManager.callMethod();
    }

    // -------------------------------------------------------------------------------------------------

    @Override
    public void updateFrame() {
    }

    @Override
    public void updateImage() {
    }

    @Override
    public void updateValue() {
    }

    @Override
    public void beginEdition() {
    }

    @Override
    public void endEdition() {
    }

    @Override
    public void release() {
        // The form is left: the scroll thread ends
        if (scrollThread != null)
            scrollThread.interrupt();
    }

    @Override
    public SwingControlProperties getControlProperties() {
        return controlProperties;
    }

    // Methods event manager
    @Override
    public SwingEventManager getValueChangedEventManager() {
        return valueChangedEventManager;
    }

    public SwingEventManager getSelectedNodesEventManager() {
        return selectedNodesEventManager;
    }

    public SwingEventManager getDragAndDropEventManager() {
        return dragAndDropEventManager;
    }

    /**
     * The redraw is posted on the UI thread and delayed 200 ms. The value and the events are
     * updated right away on the calling thread, so they change before the list redraws.
     */
    @Override
    public void updateDisplay() {
        appliData.getActivity().runOnUiThread(() ->
        new Handler().postDelayed(() ->
                adapter.notifyDataSetChanged(),
                200));
        onNotifyDataSetChanged();
    }

    /**
     * The control value is the checked leaves as "'3','7'", with prefix removed. Node mode fires
     * only the node event and leaves the value as it was. Both sets the value and fires both
     * events. Leaf sets the value and fires only valueChanged.
     */
    @Override
    public void onNotifyDataSetChanged() {
        StringBuilder selectedLeafs = new StringBuilder();
        // ajoute à la valeur du control, uniquement les "leaf" "checked"
        for (SwingTreeItem item : treeConfig.getTreeModel().values()) {
            if (item.getType() == SwingTreeItem.ItemType.Leaf && item.isChecked()) {
                String removedLeafIdPrefix = SwingTreeView.removeLeafIdPrefix(item.getId());
                selectedLeafs.append("'").append(removedLeafIdPrefix).append("',");
            }
        }

        // Drops the trailing comma. An empty selection stays "".
        if (selectedLeafs.length() > 0)
            selectedLeafs = new StringBuilder(selectedLeafs.substring(0, selectedLeafs.length() - 1));

        // déclenche les évènements selon le mode de sélection
        if (adapter.getSelectionMode() == SelectionMode.Node)
            selectedNodesEventManager.callMethod();
        else if (adapter.getSelectionMode() == SelectionMode.Both) {
            selectedNodesEventManager.callMethod();
            controlProperties.setValue(selectedLeafs.toString());
            valueChangedEventManager.callMethod();
        } else {
            controlProperties.setValue(selectedLeafs.toString());
            valueChangedEventManager.callMethod();
        }
    }

    @Override
    public void viewActivation(boolean isActive) {

    }

    public SwingTreeViewDropToRoot getDropZone() {
        return dropZone;
    }
}
