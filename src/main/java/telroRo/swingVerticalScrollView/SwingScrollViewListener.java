/*
 * Callback with a view's new (l, t) and previous (old_l, old_t) scroll offsets.
 */
package telroRo.swingVerticalScrollView;

import android.view.View;

/**
 * Told of the scrolling of a scroll view: its new and previous offsets.
 */
public interface SwingScrollViewListener
{
    void onScrollChanged(View scrollView, int l, int t, int old_l, int old_t);
}
