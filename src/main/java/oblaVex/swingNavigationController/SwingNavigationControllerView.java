package oblaVex.swingNavigationController;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

import oblaVex.swingShell.forms.swingShellMainView.SwingShellSubView;

/*
 * The stack of the views opened in the shell. Only the top one shows; back returns to the
 * previous one. The first view has no back button.
 */
public class SwingNavigationControllerView extends FrameLayout implements SwingNavigationBarViewListener {

	private ArrayList<SwingShellSubView> views = new ArrayList<SwingShellSubView>();

	public SwingNavigationControllerView(Context context)
	{
		super(context);
	}

	public SwingShellSubView getCurrentView() {
		return views.isEmpty() ? null : views.get(views.size() - 1);
	}

	public void pushView(SwingShellSubView subView) {
		if (views.isEmpty()) {
			subView.getNavigationBar().setButtonVisibility(View.GONE, "BT_SHELL_BACK");
		} else {
			getCurrentView().setVisibility(View.GONE);
		}
		subView.getNavigationBar().setListener(this);
		views.add(subView);
		addView(subView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Closes the top view, releasing its controls, and shows the previous one. Returns false, closing nothing, when the
	 * first view is on top; a top view that may not be closed stays.
	 */
	public boolean popView() {
		if (views.size() < 2) {
			return false;
		}
		if (!getCurrentView().canClose()) {
			return true;
		}
		SwingShellSubView subView = views.remove(views.size() - 1);
		subView.release();
		removeView(subView);
		getCurrentView().setVisibility(View.VISIBLE);
		return true;
	}

	@Override
	public void onBackButtonClick(SwingNavigationBarView navigationBar) {
		popView();
	}
}
