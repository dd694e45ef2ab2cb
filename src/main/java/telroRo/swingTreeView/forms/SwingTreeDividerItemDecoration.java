/*
 * Draws the context's default divider between the rows of a vertically laid out RecyclerView,
 * needing only a context.
 */
package telroRo.swingTreeView.forms;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

/**
 * The line drawn between the rows of a tree (the theme's list divider).
 */
public class SwingTreeDividerItemDecoration extends DividerItemDecoration
{
    public SwingTreeDividerItemDecoration(Context context)
    {
        super(context, VERTICAL);
    }
}
