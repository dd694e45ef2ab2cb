package oblaVex.swingUniSearch.forms.swingUniSearchTable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import telroRo.swingTwoDimScrollView.SwingTwoDimScrollView;
import telroRo.swingVerticalScrollView.SwingScrollViewListener;

import swingMain.classes.SwingAppliData;

import oblaVex.swingCacheManager.SwingCacheManager;
import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDbGenericTable.SwingDbGenericTable;
import oblaVex.swingDebug.outline.SwingOutlineRelativeLayout;
import oblaVex.swingShell.forms.swingShellUserInteractionBlockingView.SwingShellUserInteractionBlockingView;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableGrid.SwingUnisearchExtendedCellData;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableThumbnails.SwingUniSearchTableViewThumbnails;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplay;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

public abstract class SwingUniSearchTableView extends SwingOutlineRelativeLayout implements SwingScrollViewListener, View.OnTouchListener
{
    /////////////////////////////////////////////////
    ///////////// Constantes
    public static final int ANIM_REMOVE_ITEM_DURATION = 300;
    /**
     * Index value meaning no row is selected. selectedRow returns null for it.
     */
    public static final int NO_ROW_SELECTED = -1;

    /////////////////////////////////////////////////
    ///////////// Variables
    protected SwingAppliData appliData;
    protected SwingUniSearchDisplay uniSearchDisplay;
    protected SwingTwoDimScrollView scrollViewTable;
    protected SwingUniSearchTable table;
    protected Rect itemImageSize;
    protected HashMap<String, HashMap<String, SwingUnisearchExtendedCellData>> extendedData = new HashMap<>();
    protected String key;
    protected SwingDataTable dataTable;
    protected SwingCacheManager cacheItemsData;
    protected boolean isOrientationLocked;
    protected SwingUniSearchTableItem singleDeleteItem; //Item en cours de suppression
    private Runnable timerFirstLoad;
    private int enableUserInteractionCount; // compteur des demandes de blocage de l'interface utilisateur
    private float badgeFontSize;
    private Typeface badgeFont;
    protected SwingShellUserInteractionBlockingView blockingView;
    protected long lastTapDate; //Memorise la dernière date de double tap
    protected int doubleTapDelay; //Delai entre deux tap (en ms)

    //items
    protected SwingUniSearchTableItemLoader itemLoader;
    protected int itemTextColor;
    protected int itemSelectedTextColor;
    protected int itemDefaultBackgroundColor;
    protected int itemSelectedBackgroundColor;
    protected int linesColor;
    protected boolean loadingItems;
    protected boolean needToResize;
    protected int rowHeight;
    protected boolean fillCacheMustStop;
    protected boolean cacheFilling;

    //selection
    protected int selectedRowIndex;
    protected ArrayList<String> selectedRowsPrimaryKey; //Liste des clés primaires pour le multiRowsSelection
    protected boolean selectionModeNone;
    protected boolean selectionModeMultiple;
    protected boolean selectionModeSingleDelete; //Un seul item supprimable
    protected boolean selectionModeMultipleDelete; //Plusieurs items supprimables à la fois
    protected Drawable multiSelectionImageSelected;
    protected Drawable multiSelectionImageNotSelected;

    /////////////////////////////////////////////////
    ///////////// Evenements
    protected SwingUniSearchTableListener listener;

    /////////////////////////////////////////////////
    ///////////// Gestionnaires d'evenements
    public SwingUniSearchTableView(Context context)
    {
        super(context);
        init(context, null, null, null);
    }

    public SwingUniSearchTableView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, null, null, null);
    }

    public SwingUniSearchTableView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, null, null, null);
    }

    public SwingUniSearchTableView(Context context, SwingAppliData appliData, SwingUniSearchDisplay uniSearchDisplay, String key)
    {
        super(context);
        init(context, appliData, uniSearchDisplay, key);
    }

    private void init(Context context, SwingAppliData appliData, SwingUniSearchDisplay uniSearchDisplay, String key)
    {
        this.appliData = appliData;
        this.uniSearchDisplay = uniSearchDisplay;
        this.key = key;

        try
        {
            // If construction throws, the exception is only printed and cacheItemsData stays null.
            // release and the cache-key methods then dereference it.
            cacheItemsData = new SwingCacheManager(200, 1000, appliData.getActivity());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Preparation des etiquettes (badges)
        if (uniSearchDisplay.getBadgeText() != null && uniSearchDisplay.getBadgeText().length() > 0)
        {
            String fontFilename = "Helvetica-Bold"; // Ecran tous design confondus
            if (uniSearchDisplay.getBadgeFontName() != null && uniSearchDisplay.getBadgeFontName().length() > 0)
                fontFilename = uniSearchDisplay.getBadgeFontName();
            else
            {
                // Without an explicit font name, the Weavy design uses OpenSans-SemiBold instead
                // of the default.
                if (appliData.getUITheme().isDesignWeavy())
                    fontFilename = "OpenSans-SemiBold";
            }

            badgeFontSize = 10;
            // Only a positive configured size replaces the default of 10.
            if (uniSearchDisplay.getBadgeFontSize() > 0)
                badgeFontSize = uniSearchDisplay.getBadgeFontSize();

            badgeFont = SwingFontManager.getFont(fontFilename, getContext());
        }

        //Chargement des items
        loadingItems = false;

        // mise à jour de la table
        needToResize = false;

        // Recuperation du delai du double tap
        String delai;
        if (SwingMobileApplication.swingV4)
            delai = appliData.getDatabase().executeScalarQueryWithString("SELECT value FROM sw_data_baseVariable WHERE CodeBasevariable = 'mobileDoubleTapDelay'");
        else
            delai = appliData.getDatabase().executeScalarQueryWithString("SELECT valeurVariable AS value FROM sw_data_variable WHERE codeVariable = 'mobileDoubleTapDelay'");

        // A null or empty value, meaning the variable is absent, falls back to 250 ms.
        if (delai == null || delai.length() == 0)
            doubleTapDelay = 250; // Valeur par defaut
        else
            doubleTapDelay = (int) (SwingConvert.stringToDouble(delai) * 1000);

        //Selection
        selectedRowsPrimaryKey = new ArrayList<>();

        // blockingView is taken from the shell main view only when one exists. showBlockingView
        // and hideBlockingView call it without a null check.
        if (blockingView == null && appliData.getShell().getShellMainView() != null)
            blockingView = appliData.getShell().getShellMainView().getBlockingView();

        //Type de sélection
        setSelectionMode(uniSearchDisplay.getSelectionMode() == null ? "" : uniSearchDisplay.getSelectionMode(), true);

        //Execution légére apres conception
        if (uniSearchDisplay.isAutomaticQueryExecution())
        {
            timerFirstLoad = new Runnable()
            {
                @Override
                public void run()
                {
                    onTimerFirstLoad();
                }
            };
            // The first load check runs 50 ms after construction. loadingDidStop cancels it if
            // loading finishes first.
            postDelayed(timerFirstLoad, 50);
        }

    }

    /////////////////////////////////////////////////
    ///////////// Methodes
    public void release()
    {
        listener = null;

        if (loadingItems)
        {
            itemLoader.setMustStop();
            if (Thread.currentThread().equals(appliData.getCurrentUiThread()))
            {
                long time = SystemClock.uptimeMillis();
                // On the UI thread this polls every 10 ms for at most 500 ms, so release can go on
                // while the loader is still running. Off the UI thread the wait below has no time
                // limit.
                while (loadingItems) //Attente que le thread soit stoppé
                {
                    long now = SystemClock.uptimeMillis();
                    if (now - time >= 500)
                        break;

                    //On ne peut pas attendre que le thread soit arretee si on est dans le thread ui
                    try
                    {
                        Thread.sleep(10);
                    }
                    catch (InterruptedException ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
            else
            {
                while (loadingItems) //Attente que le thread soit stoppé
                {
                    try
                    {
                        Thread.sleep(10);
                    }
                    catch (InterruptedException ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
        }

        //Arret du thread de chargement des thumbnails (addthumbnails->thumbnails)
        if (this instanceof SwingUniSearchTableViewThumbnails)
            ((SwingUniSearchTableViewThumbnails) this).stopThumbnailsLoading();

        // Thumbnail loading is stopped before the images and caches are released, so the loader
        // does not write into a released cache.
        releaseImages();

        cacheItemsData.release();

        if (this instanceof SwingUniSearchTableViewThumbnails)
            ((SwingUniSearchTableViewThumbnails) this).getCacheThumbnailsImage().release();
    }

    protected abstract void releaseImages();

    protected abstract void initTable();

    public abstract void prepareRemoveItem(int itemIndex, int nbDeleting);

    /////////////////////////////////////////////////
    /////////////////////////////////////////////////
    //////////////////// Accesseurs
    public SwingTwoDimScrollView getScrollViewTable()
    {
        return scrollViewTable;
    }

    public SwingUniSearchTableListener getListener()
    {
        return listener;
    }

    public void setListener(SwingUniSearchTableListener listener)
    {
        this.listener = listener;
    }

    public SwingDataTable getDataTable()
    {
        return dataTable;
    }

    public void setDataTable(SwingDataTable dataTable)
    {
        this.dataTable = dataTable;
    }

    public SwingCacheManager getCacheItemsData()
    {
        return cacheItemsData;
    }

    public void setCacheItemsData(SwingCacheManager cacheItemsData)
    {
        this.cacheItemsData = cacheItemsData;
    }

    public int getSelectedRowIndex()
    {
        return selectedRowIndex;
    }

    public void setSelectedRowIndex(int selectedRowIndex)
    {
        this.selectedRowIndex = selectedRowIndex;
    }

    public int rowIndexWithPrimaryKey(String primaryKey)
    {
        return dataTable.uniSearchRowIndexWithPrimaryKey(primaryKey);
    }

    public ArrayList<String> getSelectedRowsPrimaryKey()
    {
        return selectedRowsPrimaryKey;
    }

    public int getRowHeight()
    {
        return rowHeight;
    }

    public void setRowHeight(int rowHeight)
    {
        this.rowHeight = rowHeight;
    }

    public Typeface getBadgeFont()
    {
        return badgeFont;
    }

    public void setBadgeFont(Typeface badgeFont)
    {
        this.badgeFont = badgeFont;
    }

    public float getBadgeFontSize()
    {
        return badgeFontSize;
    }

    public void setBadgeFontSize(float badgeFontSize)
    {
        this.badgeFontSize = badgeFontSize;
    }

    public SwingUniSearchDisplay getUniSearchDisplay()
    {
        return uniSearchDisplay;
    }

    public int getItemTextColor()
    {
        return itemTextColor;
    }

    public int getItemSelectedTextColor()
    {
        return itemSelectedTextColor;
    }

    public int getItemDefaultBackgroundColor()
    {
        return itemDefaultBackgroundColor;
    }

    public int getItemSelectedBackgroundColor()
    {
        return itemSelectedBackgroundColor;
    }

    public int getLinesColor()
    {
        return linesColor;
    }

    public boolean isLoadingData()
    {
        return loadingItems;
    }

    public boolean isSelectionModeNone()
    {
        return selectionModeNone;
    }

    public void setSelectionModeNone(boolean selectionModeNone)
    {
        this.selectionModeNone = selectionModeNone;
    }

    public boolean isSelectionModeMultiple()
    {
        return selectionModeMultiple;
    }

    public void setSelectionModeMultiple(boolean selectionModeMultiple)
    {
        this.selectionModeMultiple = selectionModeMultiple;
    }

    public Drawable getMultiSelectionImageSelected()
    {
        return multiSelectionImageSelected;
    }

    public Drawable getMultiSelectionImageNotSelected()
    {
        return multiSelectionImageNotSelected;
    }

    public SwingUniSearchTable getTable()
    {
        return table;
    }

    /////////////////////////////////////////////////
    ///////////// Methodes
    private void onTimerFirstLoad()
    {
        timerFirstLoad = null;

        // If loading is still running when the timer fires, the overlay covers the scrollable
        // area. Otherwise any overlay shown earlier is hidden.
        if (blockingView != null && loadingItems)
        {
            blockingView.setUniSearchTableLoading(true);
            blockingView.show(scrollableRect());
        }

        if (blockingView != null && !loadingItems)
            hideBlockingView();
    }

    /**
     * Recharge l'item passé en paramètre
     *
     * @param rowIndex l'index de l'item
     */
    public void reloadItem(int rowIndex)
    {
        table.reloadItemWithDataRowIndex(rowIndex);
    }

    /**
     * Supprime l'item passé en paramètre
     *
     * @param primaryKey la clé de l'item
     */
    public void removeItem(String primaryKey, boolean animated)
    {
        // The animated path only clears the selection and removes nothing here. The non-animated
        // path blocks the screen, and didRemoveItem unblocks it after the reload.
        if (animated) //Animation de suppression
        {
            unselectAllItems();
        }
        else
        {
            showBlockingView();
            removeItem(dataTable.uniSearchRowIndexWithPrimaryKey(primaryKey), primaryKey);
        }
    }

    /**
     * Supprime l'élément en cours de suppression
     *
     * @param rowIndex   L'index de la ligne en cours de suppression
     * @param primaryKey La clé primaire de la ligne en cours de suppression
     */
    protected void removeItem(int rowIndex, String primaryKey)
    {
        //Le cache des images est gere par le cacheManager
        cacheItemsData.removeObjectWithKey(SwingConvert.integerToString(rowIndex));

        // Shifts the cached item data of every following row down by one key, so cache keys keep
        // matching row indexes after the removal. For example, removing row 2 of 5 moves key 3 to
        // 2 and key 4 to 3. This runs in ascending order, so each target key is already free, and
        // it runs before rows.remove because the bound still counts the removed row, which keeps
        // the last key in the shift.
        for (int i = rowIndex + 1; i < dataTable.rows.size(); ++i)
            updateItemCacheKeyFromKey(SwingConvert.integerToString(i), SwingConvert.integerToString(i - 1));

        // rowIndex must be within rows, otherwise get throws before anything is removed from the
        // table.
        dataTable.rows.remove(dataTable.rows.get(rowIndex));
        // The visible item is looked up after the row is removed. A null result means the row has
        // no cell on screen, so nothing is animated and the table is reloaded at once.
        singleDeleteItem = table.getVisibleItem(rowIndex);

        if (singleDeleteItem != null)
        {
            // The cell leaves the table's visible-item bookkeeping but stays in the view
            // hierarchy, so the removal animation can still play on it.
            table.removeVisibleItem(singleDeleteItem, false, false); //Supprime la cellule du cache mais pas de la table

            //Supprime l'élément
            removeItemAnimated(rowIndex, 1);
        }
        else
        {
            didRemoveItem();
        }
    }

    /**
     * Supprime l'item voulu avec animation
     *
     * @param itemIndex  L'index de l'item à supprimer
     * @param nbDeleting Le nombre d'items à supprimer
     */
    protected void removeItemAnimated(int itemIndex, int nbDeleting)
    {
        this.prepareRemoveItem(itemIndex, nbDeleting);
    }

    public class SwingRemoveItemAnimationDidStopListener implements Animation.AnimationListener
    {
        @Override
        public void onAnimationStart(Animation animation)
        {

        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            // Ne cache que si singleDeleteItem n'est pas null.
            if (singleDeleteItem != null)
                singleDeleteItem.setVisibility(View.INVISIBLE);

            //de-bloque l'interface utilisateur
            post(new Runnable()
            {
                @Override
                public void run()
                {
                    // This runs on a later pass of the message queue, after the animation has
                    // finished. The item is detached from its parent and the field is cleared, so
                    // a second removal starts from null.
                    if (singleDeleteItem != null)
                    {
                        ((ViewGroup) singleDeleteItem.getParent()).removeView(singleDeleteItem);
                        singleDeleteItem = null;
                    }
                    didRemoveItem();
                }
            });
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {

        }
    }

    /**
     * Methode appelee lorsque un item unitair viens d etre supprime de la liste
     */
    public void didRemoveItem()
    {
        //reset la table
        table.reloadData(false);

        //de-bloque l'interface utilisateur
        hideBlockingView();
    }

    public void loadItems()
    {
        // Does nothing without a loader or while a load is already running, so the loads never
        // overlap.
        if (itemLoader != null && !itemLoader.isLoading())
            itemLoader.startLoadProcess(dataTable, extendedData);
    }

    public void loadingItemsMustStop()
    {
        if (itemLoader != null)
            itemLoader.setMustStop();
    }

    public void loadingWillStart()
    {
        // Set before the listener is told, so isLoadingData already reports true inside its
        // callback.
        loadingItems = true;

        if (listener != null)
            listener.loadingWillStart();

        //Block l'interface utilisateur (tap)
        if (appliData.getShell().getShellMainView() != null)
            enableUserInteraction(false);
    }

    public void loadingDidStop()
    {
        if (listener != null)
            listener.loadingDidStop();

        // liberation du timer de premier chargement si besoin
        if (timerFirstLoad != null)
        {
            removeCallbacks(timerFirstLoad);
            timerFirstLoad = null;
        }

        // Cleared before unblocking and before the deferred resize, so resizeTable sees that no
        // load is running.
        loadingItems = false;

        //reactive l'interface utilisateur (tap)
        if (appliData.getShell().getShellMainView() != null)
            enableUserInteraction(true);

        if (needToResize)
        {
            needToResize = false;
            resizeTable(false);
        }
    }

    private void enableUserInteraction(boolean enable)
    {
        // mise a jour du compteur
        int previousCount = enableUserInteractionCount;
        // Counts nested blocking requests: disabling adds one and enabling removes one. The
        // overlay only changes at the edges. For example, two loadingWillStart calls give a count
        // of 2, the first loadingDidStop brings it to 1 with no visible change, and the second
        // brings it to 0 and hides the overlay.
        enableUserInteractionCount = previousCount - (enable ? 1 : -1);

        // debloque au passage de 1 a 0, bloque au passage de 0 a 1
        if (enableUserInteractionCount == 0 && previousCount == 1)
        {
            hideBlockingView();
            if (!isOrientationLocked)
                appliData.getShell().getShellMainView().releaseDeviceOrientation();
        }
        else if (enableUserInteractionCount == 1 && previousCount == 0)
        {
            blockingView.setUniSearchTableLoading(true);
            blockingView.show(scrollableRect().top);
            // Records whether orientation was already locked before this view blocked the screen.
            // If it was, the unblock branch leaves the lock in place instead of releasing it.
            isOrientationLocked = appliData.getShell().getShellMainView().isInterfaceOrientationLocked();

            if (!isOrientationLocked)
                appliData.getShell().getShellMainView().lockCurrentDeviceOrientation();
        }
    }

    /**
     * Appele lorsque l'on souhaite que la table de bloque pas le swipe menu pendant le chargement des donnees
     */
    private void showBlockingView()
    {
        blockingView.setUniSearchTableLoading(false);
        blockingView.show();
    }

    /**
     * Appele pour laisser l'interraction avec la table
     */
    public void hideBlockingView()
    {
        blockingView.setUniSearchTableLoading(false);
        blockingView.hide();
    }

    /**
     * Fonction a appeler pour recharger les donnes
     *
     * @param resourceToLoad Permet de specifier une resource a charger dans la table
     */
    public abstract void reloadData(SwingDataTable resourceToLoad, boolean refreshQuery);

    /**
     * Methde appeler pour mettre a jour la table (si besoin)
     *
     * @param resizeGrid
     */
    public abstract void resizeTable(boolean resizeGrid);

    /**
     * Permet de scroller la liste jusqu'a l'index mit en parametre
     *
     * @param rowIndex Index vers lequel scroller
     * @param animated Animation
     */
    public abstract void scrollToRowIndex(int rowIndex, boolean animated);

    /**
     * Selectionne ou deselectionne l'item
     *
     * @param rowIndex     L'index de la ligne
     * @param isSelected   L'etat actuel de la ligne : true on deselectionne, false on selectionne
     * @param addToBackend Utilise pour indiquer si l'on ajoute le nouvel etat de selection aux listes
     * @return u : selectionnée, -1 : ligne introuvable, 1 : deselectionnee
     */
    public abstract int selectRow(int rowIndex, boolean isSelected, boolean addToBackend, SwingUniSearchSelect onSelect);

    /**
     * Selectionne l'item
     *
     * @param rowIndex  L'index de la ligne
     * @param onSelect Utilise pour executer ou nopn l'event onSelect si il est exite
     * @return u : selectionnée, -1 : ligne introuvable, 1 : deselectionnee
     */
    public int selectRow(int rowIndex, SwingUniSearchSelect onSelect)
    {
        // Goes through the full selectRow with isSelected false and addToBackend true, so that the
        // row is selected and added to the selection lists, passing onSelect on to the subclass.
        return selectRow(rowIndex, false, true, onSelect);
    }

    /**
     * Permet de deselectionner tous les items
     */
    public abstract void unselectAllItems();

    /**
     * Retourne la ligne selectionnee
     *
     * @return la ligne selectionnee ou null
     */
    public SwingDataRow selectedRow()
    {
        //return le dataRow selectionne ou null
        return (selectedRowIndex >= 0 && selectedRowIndex < dataTable.rows.size()) ? dataTable.rows.get(selectedRowIndex) : null;
    }

    /**
     * Précise si la liste a été modifiée (pour la persistance des données)
     *
     * @return yes si les données ont été modifiées, no sinon
     */
    public boolean isDataTableAltered()
    {
        // Always false at this level.
        return false;
    }

    /**
     * Change l'orientation de l'interface.
     *
     * @param lock locked si la rotation est verrouillée
     */
    public abstract void changeInterfaceOrientation(boolean lock);

    /**
     * Se déclenche lors d'un scroll
     *
     * @param scrollView view
     * @param l          left
     * @param t          top
     * @param old_l      left old
     * @param old_t      top old
     */
    @Override
    public void onScrollChanged(View scrollView, int l, int t, int old_l, int old_t)
    {
        //Verouille pulltorefresh si besoin
        SwipeRefreshLayout pullToRefresh = uniSearchDisplay.getSwipeRefreshLayout();
        if (pullToRefresh != null)
        {
            // Pull-to-refresh is active only while the content is scrolled to the very top. It
            // switches only on the transitions to or from a top offset of 0.
            if ((t == 0) && (old_t != 0))
                pullToRefresh.setEnabled(true);
            else if ((old_t == 0) && (t != 0))
                pullToRefresh.setEnabled(false);

        }

    }

    /**
     * retourne le nombre d'item
     *
     * @return nombre d'item dans la liste
     */
    public int itemCount()
    {
        return dataTable.rows.size();
    }

    protected abstract void setSelectionModeWithSelectionModeMultipleChanged(boolean selectionModeMultipleChanged, boolean selectionModeSingleDeleteChanged);

    protected abstract void setMultiSelectionImageWithActivatedState(String imageSelectedBaseFilename, String imageNotSelectedBaseFilename);

    protected String getMultiSelectionPrimaryKeys()
    {
        SwingStringEx result = new SwingStringEx();
        for (String key : selectedRowsPrimaryKey)
        {
            result.innerAppend("'");
            result.innerAppend(key);
            result.innerAppend("'");
            // Keys are single-quoted and comma-separated for use in a SQL IN list. For example,
            // [a, b] gives 'a','b', and an empty list gives an empty string.
            if (!key.equals(selectedRowsPrimaryKey.get(selectedRowsPrimaryKey.size() - 1)))
                result.innerAppend(",");
        }
        return result.getText().toString();
    }

    public void setSelectionMode(String selectionMode, boolean forceSetData)
    {
        //Permet d'activer le multiselect à partir des propriété du système, setSelectionMode si le mode de sélection est différent de l'existant
        boolean selectionModeChanged = false;
        boolean selectionModeMultipleChanged = false;
        boolean selectionModeSingleDeleteChanged = false;
        // Modes are compared in lower case, and a branch is taken only when the requested mode
        // differs from the current flags. An unknown, empty or already-active mode changes no
        // flag. In that case only forceSetData triggers the reset below, with both change flags
        // false.
        if (SwingStringEx.toLower(selectionMode).contentEquals("none") && (!selectionModeNone || selectionModeSingleDelete || selectionModeMultipleDelete))
        {
            selectionModeNone = true;
            selectionModeChanged = true;
            selectionModeSingleDeleteChanged = selectionModeSingleDelete || selectionModeMultipleDelete;
            selectionModeMultipleDelete = false;
            selectionModeSingleDelete = false;
            selectionModeMultipleChanged = selectionModeMultiple;
            selectionModeMultiple = false;
        }
        else if (SwingStringEx.toLower(selectionMode).contentEquals("multiple") && (!selectionModeMultiple || selectionModeSingleDelete || selectionModeMultipleDelete))
        {
            //MultipleDelete contient selectionModeMultiple
            selectionModeNone = false;
            selectionModeChanged = true;
            selectionModeSingleDeleteChanged = selectionModeSingleDelete || selectionModeMultipleDelete;
            selectionModeMultipleDelete = false;
            selectionModeSingleDelete = false;
            selectionModeMultipleChanged = !selectionModeMultiple;
            selectionModeMultiple = true;
        }
        else if (SwingStringEx.toLower(selectionMode).contentEquals("single") && (selectionModeNone || selectionModeMultiple || selectionModeSingleDelete || selectionModeMultipleDelete))
        {
            selectionModeNone = false;
            selectionModeChanged = true;
            selectionModeSingleDeleteChanged = selectionModeSingleDelete || selectionModeMultipleDelete;
            selectionModeMultipleDelete = false;
            selectionModeSingleDelete = false;
            selectionModeMultipleChanged = selectionModeMultiple;
            selectionModeMultiple = false;
        }
        else if (SwingStringEx.toLower(selectionMode).contentEquals("multipledelete") && (!selectionModeMultiple || !selectionModeMultipleDelete))
        {
            selectionModeNone = false;
            selectionModeChanged = true;
            // Reports a delete-mode change when entering multiple delete from no delete mode, or
            // when switching over from single delete.
            selectionModeSingleDeleteChanged = !selectionModeMultipleDelete || selectionModeSingleDelete;
            selectionModeMultipleDelete = true;
            selectionModeSingleDelete = false;
            selectionModeMultipleChanged = !selectionModeMultiple;
            selectionModeMultiple = true;
        }
        else if (SwingStringEx.toLower(selectionMode).contentEquals("singledelete") && (!selectionModeMultiple || !selectionModeSingleDelete))
        {
            selectionModeNone = false;
            selectionModeChanged = true;
            selectionModeSingleDeleteChanged = !selectionModeSingleDelete || selectionModeMultipleDelete;
            selectionModeSingleDelete = true;
            selectionModeMultipleDelete = false;
            selectionModeMultipleChanged = !selectionModeMultiple;
            selectionModeMultiple = true;
        }

        if (selectionModeChanged || forceSetData)
        {
            // Any mode change, or a forced one, drops the current single and multiple selection
            // before the subclass rebuilds its display.
            selectedRowIndex = SwingUniSearchTableView.NO_ROW_SELECTED;
            selectedRowsPrimaryKey.clear();
            setSelectionModeWithSelectionModeMultipleChanged(selectionModeMultipleChanged, selectionModeSingleDeleteChanged);
        }
    }


    /**
     * Découpe l'image passé en paramètre si besoin pour que celle-ci s'accorde à la zone d'affichage de l'image
     *
     * @param bitmap L'image à découper
     * @return L'image découpée si besoin, sinon l'image de base
     */
    public Bitmap resizedImageWithImage(Bitmap bitmap)
    {
        // itemImageSize must be non-null before this is called. A 0x0 size is read lazily from the
        // subclass. If either side is still 0, the bitmap is returned unscaled.
        if (itemImageSize.width() == 0 && itemImageSize.height() == 0)
            itemImageSize = getItemImageSize();

        if (itemImageSize.width() != 0 && itemImageSize.height() != 0)
        {
            //Limite la taille de l'image au 1.2 fois la taille de l'image définie dans le design pour eviter tout probleme de memoire
            double factorW = bitmap.getWidth() / (itemImageSize.width() * 1.2);
            double factorH = bitmap.getHeight() / (itemImageSize.height() * 1.2);
            if (factorW > 1 || factorH > 1) //Limite le image à la bonne size se espace disponible
            {
                double factor = Math.max(factorW, factorH);
                // Integer truncation can make a side one pixel smaller than the exact ratio.
                Rect imageSize = new Rect(0, 0, (int) (bitmap.getWidth() / factor), (int) (bitmap.getHeight() / factor));

                //On scale l'image
                bitmap = Bitmap.createScaledBitmap(bitmap, imageSize.width(), imageSize.height(), true);
            }
        }

        return bitmap;
    }

    //////////////////////////////////////////////
    /// Doit etre surchargee pour chaque type d'uniSearchTableView :

    /**
     * Definit la taille de l'image a attribuer aux items des tables
     */
    public abstract Rect getItemImageSize();

    /**
     * Recupere la valeur de scaling pour une image
     *
     * @param input inputStream de l'image pour laquelle scaler
     * @return double valeur a appliquer en diviseur pour scaler l'image
     */
    public double getScaleValueForImage(InputStream input)
    {
        double factor = 1;
        if (itemImageSize.width() == 0 && itemImageSize.height() == 0)
            itemImageSize = getItemImageSize();

        if (itemImageSize.width() != 0 && itemImageSize.height() != 0)
        {
            //Limite la taille de l'image au 1.2 fois la taille de l'image définie dans le design
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // Only the bounds are decoded, so no pixel memory is allocated. The stream has been
            // read from, though, and decoding the image afterwards needs a fresh or reset stream.
            BitmapFactory.decodeStream(input, null, opts);

            double factorW = opts.outWidth / (itemImageSize.width() * 1.2);
            double factorH = opts.outHeight / (itemImageSize.height() * 1.2);
            if (factorW > 1 || factorH > 1) //Limite le image à la bonne size se espace disponible
                factor = Math.max(factorW, factorH);
        }

        // The result is a divisor of at least 1. It is 1 when the image already fits or when the
        // item image size is unknown.
        return factor;
    }

    /**
     * Recupere le rect qui represente la zone scrollable de la table
     *
     * @return Rect
     */
    public abstract Rect scrollableRect();

    /**
     * Stocke une valeur en base de donnees
     *
     * @param moduleName    Nom du module auquel appartient la variable
     * @param subModuleName Nom du sous-module auquel appartient la variable
     * @param categoryName  Nom de la categorie du module associe a la variable
     * @param value         Valeur de la variable
     */
    public boolean setUserPreferenceWithSubModuleName(String moduleName, String subModuleName, String categoryName, String value) throws Exception
    {
        // rmq : si la variable existe deja on lui attribue une nouvelle valeur
        String query;
        // The stored row is always keyed by UniSearch, Grid, Columns.Size, the device id and this
        // view's key. value is the only argument written into it.
        boolean result = false;
        SwingDbGenericTable cacheResult;
        // swingV4 selects both the preference table and its column names. The same choice is
        // repeated in the delete and exists queries below, so they must stay in step.
        if (SwingMobileApplication.swingV4)
        {
            cacheResult = new SwingDbGenericTable(appliData.getDatabase(), appliData.getBaseUserData().getDeviceId(), appliData.getBaseUserData().getCompanyID(), "sw_data_basepreference", appliData.getActivity());
            query = "SELECT * FROM sw_data_basepreference WHERE device_ID = " + appliData.getBaseUserData().getDeviceId() + " AND moduleName='" + "UniSearch" + "' AND subModuleName='" + "Grid" + "' AND categoryName='" + "Columns.Size" + "' AND varCode='" + key + "'";
        }
        else
        {
            cacheResult = new SwingDbGenericTable(appliData.getDatabase(), appliData.getBaseUserData().getDeviceId(), appliData.getBaseUserData().getCompanyID(), "sw_data_userpreference", appliData.getActivity());
            query = "SELECT * FROM sw_data_userpreference WHERE user_ID=" + appliData.getBaseUserData().getDeviceId() + " AND moduleName='" + "UniSearch" + "' AND subModuleName='" + "Grid" + "' AND categoryName='" + "Columns.Size" + "' AND variableCode='" + key + "'";
        }

        // Returns false without writing anything when the main table cannot be created.
        if (cacheResult.createMainTable())
        {
            // Existing rows for this key are cleared before the new row is added, so a flush
            // leaves a single preference row per key.
            if (cacheResult.fillWithCompleteQuery(query, null) && cacheResult.getTable().rows.size() > 0)
            {
                //On doit enlever les anciennes valeurs de la table
                cacheResult.clearRows(true);
            }

            // ajout de la ligne de donnees
            SwingDataRow newRow = cacheResult.newRow();

            if (SwingMobileApplication.swingV4)
            {
                newRow.setFieldValueByName("moduleName", "UniSearch");
                newRow.setFieldValueByName("subModuleName", "Grid");
                newRow.setFieldValueByName("categoryName", "Columns.Size");

                newRow.setFieldValueByName("device_ID", appliData.getBaseUserData().getDeviceId());
                newRow.setFieldValueByName("varCode", key);
                newRow.setFieldValueByName("varValue", value);
            }
            else
            {
                newRow.setFieldValueByName("moduleName", "UniSearch");
                newRow.setFieldValueByName("subModuleName", "Grid");
                newRow.setFieldValueByName("categoryName", "Columns.Size");

                newRow.setFieldValueByName("user_ID", appliData.getBaseUserData().getDeviceId());
                newRow.setFieldValueByName("variableCode", key);
                newRow.setFieldValueByName("variableValue", value);
            }

            cacheResult.addRow(newRow);
            result = cacheResult.flush();
        }

        return result;
    }

    /**
     * Supprime une valeur en base de donnees
     *
     * @return {boolean} Si la variable a bien été supprimée
     */
    public boolean delUserPreferenceWithSubModuleName()
    {
        //Prepare la requette
        String query;
        if (SwingMobileApplication.swingV4)
            query = "DELETE FROM sw_data_basepreference WHERE device_ID = " + appliData.getBaseUserData().getDeviceId() + " AND moduleName='" + "UniSearch" + "' AND subModuleName='" + "Grid" + "' AND categoryName='" + "Columns.Size" + "' AND varCode='" + key + "'";
        else
            query = "DELETE FROM sw_data_userpreference WHERE user_ID=" + appliData.getBaseUserData().getDeviceId() + " AND moduleName='" + "UniSearch" + "' AND subModuleName='" + "Grid" + "' AND categoryName='" + "Columns.Size" + "' AND variableCode='" + key + "'";

        //Execute la requette
        return appliData.getDatabase().executeNonQueryWithString(query);
    }

    /**
     * retourne si une preference user existe pour la configuration de la table
     *
     * @return '1' si une configuration existe
     */
    public boolean existsUserPreferenceWithSubModuleName()
    {
        //recherche la presence de variable utilisateur
        String query;
        if (SwingMobileApplication.swingV4)
            query = "SELECT 1 FROM sw_data_basepreference WHERE device_ID = " + appliData.getBaseUserData().getDeviceId() + " AND moduleName='" + "UniSearch" + "' AND subModuleName='" + "Grid" + "' AND categoryName='" + "Columns.Size" + "' AND varCode='" + key + "'";
        else
            query = "SELECT 1 FROM sw_data_userpreference WHERE user_ID=" + appliData.getBaseUserData().getDeviceId() + " AND moduleName='" + "UniSearch" + "' AND subModuleName='" + "Grid" + "' AND categoryName='" + "Columns.Size" + "' AND variableCode='" + key + "'";

        String result = appliData.getDatabase().executeScalarQueryWithString(query);

        //retourne le resultat
        return (result != null && result.contentEquals("1"));
    }

    /**
     * resize la table (si possible) pour mettre a jour élargissement/retrecissement lié à un changement de design
     */
    public void resize()
    {
        // Resizing during a load stops the loader and defers the resize. loadingDidStop performs
        // it once and clears the flag.
        if (loadingItems)
        {
            loadingItemsMustStop();
            needToResize = true;
        }
        else
            resizeTable(false);
    }

    /**
     * upadte la table pour mettre a jour l'affectation du cache des items
     *
     * @param oldKey string representant l'index exile
     * @param newKey string representant l'index actuel
     */
    public void updateItemCacheKeyFromKey(String oldKey, String newKey)
    {
        try
        {
            // Moves the cached object to the new key by adding it before removing the old one. A
            // missing old key leaves the cache unchanged, and cache errors are only printed.
            Object itemData = cacheItemsData.getObjectWithKey(oldKey);
            if (itemData != null)
            {
                cacheItemsData.addObjectWithKey(newKey, itemData);
                cacheItemsData.removeObjectWithKey(oldKey);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
