/*
 * A single callback the tree adapter calls after its data changes.
 */
package telroRo.swingTreeView.forms;

/**
 * Told by the adapter when the items or their check states have changed.
 */
public interface SwingTreeListener
{
    void onNotifyDataSetChanged();
}
