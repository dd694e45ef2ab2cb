package oblaVex.swingNavigationController;

/**
 * Told when the back button of a navigation bar is clicked.
 */
public interface SwingNavigationBarViewListener {

	void onBackButtonClick(SwingNavigationBarView navigationBar);
}
