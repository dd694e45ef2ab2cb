/*
 * Builds a navigation bar entirely in code as a RelativeLayout holding a left zone, a right zone
 * and a title zone stretched between them, plus a top activity indicator. Construction runs
 * through init, which stores the flags, reads theme values and then creates the zones, back
 * button, title and logo in a fixed order. Buttons are found by their code string by searching the
 * leftZoneViews and rightZoneViews lists, which track what was added through the add methods. A
 * layout-change listener shared by both side zones shifts the title zone so the title stays
 * centered. Back-button clicks go to the listener, and a long press on the bar fades in a hidden
 * exit button.
 */
package oblaVex.swingNavigationController;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.elratix.swingmobilelib.R;

import java.util.ArrayList;

import swingMain.classes.SwingAppliData;

import oblaVex.swingShell.forms.swingShellActionMenu.SwingShellUIElement;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUITheme.SwingUIThemeConverter;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

/*
 * Custom navigation bar view with a left zone, a centered title zone and a right zone.
 * It has no XML constructor and is only built at runtime.
 */

public class SwingNavigationBarView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {
	
	/**
	 * Receives back-button clicks; it may be null, and onBackButtonClick checks for that before
	 * calling it.
	 */
	private SwingNavigationBarViewListener listener;
	private SwingUITheme uiTheme;
	/**
	 * Chooses which of the two stored title sizes applies; changeInterfaceOrientation updates it.
	 */
	private boolean isLandscapeMode;
	
	// children
	private SwingNavigationBarButtonView backButton;
	private LinearLayout actionsContainer;
	private LinearLayout iconsContainer;
	private TextView navigationBarTitle;
	private ImageView navigationBarLogo;
	/**
	 * It may be created after the rest of the bar when runOnUiThread has to post the work, so
	 * showActivityIndicator and hideActivityIndicator check it for null.
	 */
	private LinearProgressIndicator activityIndicator;
	private LinearLayout leftZone;
	private LinearLayout rightZone;
	private RelativeLayout titleZone;
	/**
	 * One instance is attached to both side zones, so either zone's width change re-centers the
	 * title.
	 */
	private View.OnLayoutChangeListener zoneLayoutChangeListener;

	// themes
	private Typeface titleFont;
	/**
	 * initTitle passes its own theme reads through setTitleFontAndSize, which replaces both sizes
	 * set here.
	 */
	private float titleFontSizePortrait;
	private float titleFontSizeLandscape;
	/**
	 * Value in pixels: each side zone gets this padding on its outer edge and half of it on the
	 * edge facing the title.
	 */
	private int buttonMargin;

	/**
	 * These lists mirror the zone children added through addLeftZoneView and addRightZoneView.
	 * Button lookup and orientation changes walk these lists, not the layouts.
	 */
	private ArrayList<View> leftZoneViews = new ArrayList<View>();
	private ArrayList<View> rightZoneViews = new ArrayList<View>();
	/**
	 * Set while the exit button's fade-in runs, so repeated long presses cannot restart the
	 * animation.
	 */
	private boolean isLongPressLocked;
	/**
	 * Checked only on the click path through onClick(int). A direct call to onBackButtonClick
	 * skips it.
	 */
	private boolean isOnBackAllowed = true;
	private SwingAppliData appliData;
	/**
	 * Together with the Weavy design, this widens buttonMargin from 2 dp to 16 dp.
	 */
	private boolean popover;

	/**
	 * Same as the full constructor with popover set to false.
	 */
	public SwingNavigationBarView(ViewGroup.LayoutParams params, boolean isLandscapeMode, SwingUITheme uiTheme, Context context, SwingAppliData appliData)
	{
		super(context);
		init(params, isLandscapeMode, uiTheme, context, appliData, false);
	}

	public SwingNavigationBarView(ViewGroup.LayoutParams params, boolean isLandscapeMode, SwingUITheme uiTheme, Context context, SwingAppliData appliData, boolean popover)
	{
		super(context);
		init(params, isLandscapeMode, uiTheme, context, appliData, popover);
		
	}

	/**
	 * What both constructors do after super(context). The order
	 * matters: theme values must exist before the zones are built, because the zone padding reads
	 * buttonMargin.
	 */
	public void init (ViewGroup.LayoutParams params, boolean isLandscapeMode, SwingUITheme uiTheme, Context context, SwingAppliData appliData, boolean popover) {
		// The fields must be set before building starts, because initDefaultThemeValues reads
		// uiTheme and popover, and initTitle reads appliData.
		this.isLandscapeMode = isLandscapeMode;
		this.uiTheme = uiTheme;
		this.appliData = appliData;
		this.popover = popover;
		
		setLayoutParams(params);
		initDefaultThemeValues();
		initNavigationBarView();
		
		// The long-click listener is on the bar itself, not on a child, so pressing empty bar
		// space triggers onLongClick.
		setOnLongClickListener(this);
	}

	/**
	 * Views added directly to this layout bypass leftZoneViews, so getBarButtonWithCode and
	 * changeInterfaceOrientation never see them.
	 */
	public LinearLayout getLeftZone() {
		return leftZone;
	}

	public LinearLayout getRightZone() {
		return rightZone;
	}

	private void initDefaultThemeValues(){
		// The converter reads its keys from the "NavigationBar" section of the theme.
		SwingUIThemeConverter uiConverter = new SwingUIThemeConverter(getContext(), uiTheme, "NavigationBar");
		
		// Title
		titleFontSizePortrait = uiConverter.getDpValue("Title.Portrait.FontSize", "18");
		titleFontSizeLandscape = uiConverter.getDpValue("Title.Landscape.FontSize", "18");
		
		// Button
		buttonMargin = SwingConvert.dpValueOf(uiTheme.isDesignWeavy() && this.popover ? 16 : 2, getContext());
		titleFont = SwingFontManager.DEFAULT_BOLD;
	}

	public void initNavigationBarView () {

		// initBackButton needs leftZone to exist because addLeftZoneView adds to it, and initTitle
		// needs titleZone because it adds the title and logo there.
		initLeftZone();
		initBackButton();
		initRightZone();
		initTitleZone();
		
		// Creates the indicator now if already on the UI thread, otherwise posts the work to the
		// activity's UI thread.
		appliData.getActivity().runOnUiThread(this::initActivityIndicator);
		
		initTitle();

		// The listener is attached only after both zones are filled.
		zoneLayoutChangeListener = getZoneLayoutChangeListener();

		leftZone.addOnLayoutChangeListener(zoneLayoutChangeListener);
		rightZone.addOnLayoutChangeListener(zoneLayoutChangeListener);
	}
	
	/**
	 * The MATCH_PARENT width is bounded by the START_OF and END_OF rules, so this zone fills
	 * exactly the gap between the two side zones.
	 */
	private void initTitleZone(){
		titleZone = new RelativeLayout(getContext());
		titleZone.setId(R.id.centerContainer);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.START_OF, R.id.rightContainer);
		layoutParams.addRule(RelativeLayout.END_OF, R.id.leftContainer);
		titleZone.setLayoutParams(layoutParams);
		this.addView(titleZone);
	}

	private void initLeftZone() {
		leftZone = initBorderZone();
		leftZone.setId(R.id.leftContainer);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) leftZone.getLayoutParams();
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leftZone.setLayoutParams(layoutParams);
		// For example, a buttonMargin of 6 px gives 6 px on the left and 3 px on the right. The
		// right zone mirrors this.
		leftZone.setPadding(buttonMargin, 0, buttonMargin/2, 0);
		this.addView(leftZone);
	}
	
	private void initRightZone() {
		rightZone = initBorderZone();
		rightZone.setId(R.id.rightContainer);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightZone.getLayoutParams();
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rightZone.setLayoutParams(layoutParams);
		rightZone.setPadding(buttonMargin/2, 0, buttonMargin, 0);
		this.addView(rightZone);
	}
	
	/**
	 * Shared shape for both side zones: horizontal, children centered, only as wide as its
	 * content, full bar height.
	 */
	private LinearLayout initBorderZone() {
		LinearLayout borderZone = new LinearLayout(getContext());
		borderZone.setOrientation(LinearLayout.HORIZONTAL);
		borderZone.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		borderZone.setLayoutParams(layoutParams);
		return borderZone;
	}

	private void initBackButton() {
		// The code BT_SHELL_BACK makes the button findable by code, and the id is what
		// onClick(int) compares against.
		backButton = new SwingNavigationBarButtonView(uiTheme, "BackButton", SwingNavigationBarButtonView.SwingNavigationBarButtonType.TEXT, isLandscapeMode, getContext());
		backButton.setButtonCode("BT_SHELL_BACK");
		backButton.setId(R.id.backButton);
		backButton.setOnClickListener(this);
		// Adding through addLeftZoneView registers the button in leftZoneViews and gives it the 5
		// dp start margin.
		addLeftZoneView(backButton);
	}
	
	/**
	 * Indeterminate translucent white bar pinned to the top edge. Its track is fully
	 * transparent. It starts GONE until showActivityIndicator is called.
	 */
	private void initActivityIndicator(){
		activityIndicator = new LinearProgressIndicator(getContext());
		activityIndicator.setId(R.id.activityIndicator);
		activityIndicator.setIndeterminate(true);
		activityIndicator.setIndicatorColor(Color.parseColor("#40FFFFFF"));
		activityIndicator.setVisibility(View.GONE);
		activityIndicator.setTrackThickness(SwingConvert.pxValueOf(12, getContext()));
		activityIndicator.setTrackColor(Color.TRANSPARENT);
		activityIndicator.setShowAnimationBehavior(LinearProgressIndicator.SHOW_INWARD);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		activityIndicator.setLayoutParams(layoutParams);
		addView(activityIndicator);
	}

	private void initTitle() {
		// The TextView is built with the textAppearanceMedium style attribute, which the settings
		// below then override.
		navigationBarTitle =  new TextView(getContext(), null, android.R.attr.textAppearanceMedium);
		navigationBarTitle.setId(R.id.navigationTitle);
		navigationBarTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		navigationBarTitle.setGravity(Gravity.CENTER);
		// When the theme has no font name, the fallback depends on the design: OpenSans-SemiBold
		// for Weavy, Helvetica-Bold otherwise.
		String titlePortraitFontCode = uiTheme.getParameterAsString("NavigationBar", "Title.Portrait.FontName", uiTheme.isDesignWeavy() ? "OpenSans-SemiBold" : "Helvetica-Bold");
		String titleLandscapeFontCode = uiTheme.getParameterAsString("NavigationBar", "Title.Landscape.FontName", uiTheme.isDesignWeavy() ? "OpenSans-SemiBold" : "Helvetica-Bold");
		float fontSizePortrait = uiTheme.getParameterAsFloat("NavigationBar", "Title.Portrait.FontSize", "20");
		float fontSizeLandscape = uiTheme.getParameterAsFloat("NavigationBar", "Title.Landscape.FontSize", "20");

		// Only the font depends on the current orientation. Both sizes are stored so a later
		// orientation change can switch size without reading the theme again.
		if (isLandscapeMode) {
			setTitleFontAndSize(SwingFontManager.getFont(titleLandscapeFontCode, getContext()), fontSizePortrait, fontSizeLandscape);
		} else {
			setTitleFontAndSize(SwingFontManager.getFont(titlePortraitFontCode, getContext()), fontSizePortrait, fontSizeLandscape);
		}
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		navigationBarTitle.setLayoutParams(layoutParams);
		// Shows "Navigation" until a caller sets a real title.
		navigationBarTitle.setText("Navigation");
		navigationBarTitle.setTextColor(Color.WHITE);
		navigationBarTitle.setMaxLines(1);
		navigationBarTitle.setEllipsize(TextUtils.TruncateAt.END);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			navigationBarTitle.setAutoSizeTextTypeUniformWithConfiguration((int)SwingConvert.spFontSize(8),
					(int)SwingConvert.spFontSize(isLandscapeMode ? fontSizeLandscape : fontSizePortrait), 1, TypedValue.COMPLEX_UNIT_SP);
		}

		titleZone.addView(navigationBarTitle);

		// The logo stays hidden until setTitle is called with showLogo in the Weavy design.
		navigationBarLogo = new ImageView(getContext());
		navigationBarLogo.setImageResource(R.drawable.logo_weavy_white);
		navigationBarLogo.setVisibility(View.GONE);
		RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		imageViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		imageViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The margin is 12 dp when the application parameter Main.ForceSmartPhone equals "1",
		// otherwise 7 dp. It is applied on all four sides, which shrinks the logo inside the title
		// zone.
		int margin = appliData.getApplicationParams().getParamWithCode("Main.ForceSmartPhone").equals("1") ? SwingConvert.dpValueOf(12, getContext()) : SwingConvert.dpValueOf(7, getContext());
		imageViewLayoutParams.setMargins(margin, margin, margin, margin);
		navigationBarLogo.setLayoutParams(imageViewLayoutParams);
		titleZone.addView(navigationBarLogo);
	}
	
	// Keeps the title centered by offsetting the title zone with the width difference of the side zones
	private View.OnLayoutChangeListener getZoneLayoutChangeListener(){
		
		// Only a change in the zone's width triggers re-centering; height-only changes are
		// ignored.
		return (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
			int width = right - left;
			int previousWidth = oldRight - oldLeft;

			if (width != previousWidth) {

				// Both zones' measured widths are read whichever zone fired, since the offset
				// depends on their difference.
				int leftZoneWidth = leftZone.getMeasuredWidth();
				int rightZoneWidth = rightZone.getMeasuredWidth();
				int margin = 100;
				int endPadding = 0;
				int startPadding = 0;

				// The 100 px is slack. Example: left 200, right 80, title zone 600 gives 380,
				// which fits. Its 120 px of extra width on the left becomes an end margin, moving
				// the title zone's center back to the bar's center. When the zones are too wide to
				// fit, both margins fall back to 9 px.
				if (leftZoneWidth + rightZoneWidth + margin > titleZone.getMeasuredWidth()) {
					startPadding = 9;
					endPadding = 9;
				} else {
					if (leftZoneWidth > rightZoneWidth) {
						endPadding = leftZoneWidth - rightZoneWidth;
					} else if (leftZoneWidth < rightZoneWidth) {
						startPadding = rightZoneWidth - leftZoneWidth;
					}
				}

				// Both margins are rewritten on every run, so an earlier offset never adds up with
				// a new one.
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleZone.getLayoutParams();
				layoutParams.setMargins(startPadding, 0, endPadding, 0);
				titleZone.setLayoutParams(layoutParams);
			}
		};
	}
	
	/**
	 * All three values are stored before being applied, so a later orientation change can pick the
	 * other size.
	 */
	public void setTitleFontAndSize(Typeface font, float fontSizePortrait, float fontSizeLandscape) {
		this.titleFont = font;
		this.titleFontSizePortrait = fontSizePortrait;
		this.titleFontSizeLandscape = fontSizeLandscape;

		updateTitleFontSizeAndTypeface();
	}

	/**
	 * Returns the stored text even while the logo hides the title.
	 */
	public String getTitle() {
		return navigationBarTitle.getText().toString();
	}

	public void setTitle(String title) {
		setTitle(title, false);
	}

	/**
	 * The text is always stored, so getTitle still returns it while the logo is shown. The logo
	 * replaces the title only in the Weavy design; a title set without it shows the text again.
	 */
	public void setTitle(String title, boolean showLogo) {
		navigationBarTitle.setText(title);

		if(showLogo && uiTheme.isDesignWeavy()){
			navigationBarTitle.setVisibility(View.GONE);
			navigationBarLogo.setVisibility(View.VISIBLE);
		} else {
			navigationBarTitle.setVisibility(View.VISIBLE);
			navigationBarLogo.setVisibility(View.GONE);
		}
	}

	public void setTitleColor(int color) {
		navigationBarTitle.setTextColor(color);
	}

	public void setOnBackAllowed(boolean onBackAllowed) {
		this.isOnBackAllowed = onBackAllowed;
	}
	
	public void setTitleShadowColor(int shadowColor) {
		// Draws a 2 px blurred shadow 1 px above the text.
		navigationBarTitle.setShadowLayer(2.0f, 0.0f, -1.0f, shadowColor);
	}

	/**
	 * Index 0 holds the button code and index 1 the title. A list with fewer than two entries
	 * throws IndexOutOfBoundsException.
	 */
	public void setButtonTitle(ArrayList<String> params) {
		String buttonCode = params.get(0);
		String buttonTitle = params.get(1);
		setButtonTitle(buttonTitle , buttonCode);
	}
	
	public void setButtonTitle(String buttonTitle, String buttonCode) {
		SwingNavigationBarButtonView button = getBarButtonWithCode(buttonCode);
		
		if (button != null) {
			button.setButtonText(buttonTitle);
		}
	}
	
	
	/**
	 * Only the exact string "1" shows the button; any other value, including null, sets it to
	 * GONE.
	 */
	public void setButtonVisible(ArrayList<String> params){
		String buttonCode = params.get(0);
		String visible = params.get(1);
		
		if ("1".equals(visible)){
			setButtonVisibility(View.VISIBLE, buttonCode);
		} else {
			setButtonVisibility(View.GONE, buttonCode);
		}
	}
	
	public void setButtonVisibility(int visibility, String buttonCode) {
		SwingNavigationBarButtonView button = getBarButtonWithCode(buttonCode);
		
		if (button != null) {
			button.setVisibility(visibility);
		}
	}
	
	/**
	 * Also returns false when no button has that code.
	 */
	public boolean getButtonHidden(String buttonCode) {
		SwingNavigationBarButtonView button = getBarButtonWithCode(buttonCode);
		return button != null && button.isHidden();
	}

	/**
	 * Searches the left zone first and stops at the first match, so a code present in both zones
	 * resolves to the left button. Entries that are not navigation buttons, such as the header
	 * containers, are skipped.
	 */
	private SwingNavigationBarButtonView getBarButtonWithCode(String buttonCode){
		SwingNavigationBarButtonView actionButton = null;
		
		if (leftZoneViews != null) {
			for (View zoneView : leftZoneViews) {
				if (zoneView instanceof SwingNavigationBarButtonView) {
					SwingNavigationBarButtonView button = (SwingNavigationBarButtonView) zoneView;
					if (buttonCode.equals(button.getButtonCode())) {
						actionButton = button;
						break;
					}
				}
			}
		}
		
		// The right zone is searched only when the left zone had no match.
		if (actionButton == null && rightZoneViews != null) {
			for (View zoneView : rightZoneViews) {
				if (zoneView instanceof SwingNavigationBarButtonView) {
					SwingNavigationBarButtonView button = (SwingNavigationBarButtonView) zoneView;
					if (buttonCode.equals(button.getButtonCode())) {
						actionButton = button;
						break;
					}
				}
			}
		}	
		return actionButton;
	}
	
	public void setListener(SwingNavigationBarViewListener listener) {
		this.listener = listener;
	}
	
	public void setBackButtonTitleColor(int color) {
		backButton.setButtonTextColor(color);
	}

	public void setBackButtonFrame(RelativeLayout.LayoutParams layoutParams) {
		// The back button sits in the left zone, a linear layout: the frame's size and margins
		// are handed over in that layout's params.
		backButton.setLayoutParams(new LinearLayout.LayoutParams(layoutParams));
	}

	/**
	 * Re-adding a view already in the left zone removes it first, so it moves to the end instead
	 * of appearing twice.
	 */
	public void addLeftZoneView(View view) {

		if (leftZoneViews == null) {
			leftZoneViews = new ArrayList<View>();
		}

		if (leftZoneViews.contains(view)) {
			removeLeftZoneView(view);
		}

		// A view that already has layout params must carry LinearLayout params, or this cast
		// throws.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		if (layoutParams == null) {
			layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// This sets a 5 dp start margin and clears any other margin the view had.
		layoutParams.setMargins(SwingConvert.dpValueOf(5, getContext()), 0, 0, 0);
		view.setLayoutParams(layoutParams);

		leftZoneViews.add(view);
		leftZone.addView(view);
	}

	public void removeLeftZoneView(View view) {
		if (leftZoneViews != null) {
			leftZoneViews.remove(view);
			leftZone.removeView(view);
		}
	}

	/**
	 * Inserts at index 0 in both the list and the layout, so each new view sits before, that is
	 * further from the right edge than, those added earlier. Unlike the left zone, duplicates are
	 * not checked.
	 */
	public void addRightZoneView(View view) {
		rightZoneViews.add(0, view);
		rightZone.addView(view, 0);
	}

	public void removeRightZoneView(View view) {
		rightZoneViews.remove(view);
		rightZone.removeView(view);
	}

	/**
	 * The container is created and inserted into the right zone once; later calls clear it and
	 * refill it.
	 */
	public void showHeaderActions(ArrayList<SwingShellUIElement> actions) {
		if (actionsContainer == null) {
			actionsContainer = new LinearLayout(getContext());
			addRightZoneView(actionsContainer);
		} else {
			actionsContainer.removeAllViews();
		}

		for (SwingShellUIElement ui : actions) {
			// Each element becomes a square 75% of the bar's height, for example 42×42 px on a 56
			// px bar. Before the bar is laid out, getHeight is 0, so elements get zero size.
			int height = (int) (getHeight() * 0.75);
			ui.setLabelHeight(0);
			ui.setText("");
			ui.setButtonHeight(height);
			ui.setLayoutParams(new LinearLayout.LayoutParams(height, height));
			actionsContainer.addView(ui);
		}
	}

	/**
	 * Works like showHeaderActions. Whichever container is created later sits to its left in the
	 * right zone.
	 */
	public void showHeaderIcons(ArrayList<SwingShellUIElement> icons) {
		if (iconsContainer == null) {
			iconsContainer = new LinearLayout(getContext());
			addRightZoneView(iconsContainer);
		} else {
			iconsContainer.removeAllViews();
		}

		for (SwingShellUIElement ui : icons) {
			int height = (int) (getHeight() * 0.75);
			ui.setLabelHeight(0);
			ui.setText("");
			ui.setButtonHeight(height);
			ui.setLayoutParams(new LinearLayout.LayoutParams(height, height));
			iconsContainer.addView(ui);
		}
	}

	/**
	 * The container is emptied but stays in place, so the next showHeaderIcons call refills the
	 * same view.
	 */
	public void hideHeaderIcons() {
		if (iconsContainer != null) {
			iconsContainer.removeAllViews();
		}
	}

	/**
	 * Simulates a touch on the button found by code; an unknown code does nothing.
	 */
	public void selectButton(String code) {
		SwingNavigationBarButtonView button = getBarButtonWithCode(code);
		if (button != null) {
			button.sendTouchEvent();
		}
	}
	
	/**
	 * Has no effect if the indicator has not been created yet.
	 */
	public void showActivityIndicator() {
		if (activityIndicator != null){
			activityIndicator.setVisibility(View.VISIBLE);
		}
	}

	public void hideActivityIndicator() {
		if (activityIndicator != null){
			activityIndicator.setVisibility(View.GONE);
		}
	}

	/**
	 * The size goes through SwingConvert.spFontSize and then setTextSize, which treats its
	 * argument as sp.
	 */
	private void updateTitleFontSizeAndTypeface() {
		navigationBarTitle.setTypeface(titleFont);
		if (isLandscapeMode) {
			navigationBarTitle.setTextSize(SwingConvert.spFontSize(titleFontSizeLandscape));
		} else {
			navigationBarTitle.setTextSize(SwingConvert.spFontSize(titleFontSizePortrait));
		}
	}

	@Override
	public void onClick (View view) {
		onClick(view.getId());
	}
	
	/**
	 * Only the back button is handled here, and only while back is allowed; any other id is
	 * ignored.
	 */
	public void onClick (int elementId) {
		if (elementId == R.id.backButton && isOnBackAllowed){
			onBackButtonClick();
		}
	}

	/**
	 * Being public, this lets callers trigger back directly without the isOnBackAllowed check.
	 */
	public void onBackButtonClick() {
		if (listener != null) {
			listener.onBackButtonClick(this);
		}
	}

	@Override
	public boolean onLongClick(View view) {
		if (!isLongPressLocked) {
			// Acts only when an exit button exists and is hidden. Visibility is set first so the
			// 300 ms linear fade from 0 to 1 alpha is visible.
			SwingNavigationBarButtonView button = getBarButtonWithCode("BT_SHELL_EXIT");
			if (button != null && button.isHidden()){
				isLongPressLocked = true;
				setButtonVisibility(View.VISIBLE, "BT_SHELL_EXIT");
				AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
				animation.setInterpolator(new LinearInterpolator() );
				animation.setDuration(300);
				animation.setAnimationListener(new SwingExitButtonShowListener());
				button.startAnimation(animation);
			}
		}
		// Always returns true, so the long press counts as consumed even when nothing was
		// revealed.
		return true;
	}

	/**
	 * Only navigation buttons in the two lists are updated; other zone views and the header
	 * containers are left unchanged.
	 */
	public void changeInterfaceOrientation(boolean isLandscapeMode) {
		this.isLandscapeMode = isLandscapeMode;

		if (leftZoneViews != null) {
			for (View zoneView : leftZoneViews) {
				if (zoneView instanceof SwingNavigationBarButtonView) {
					SwingNavigationBarButtonView button = (SwingNavigationBarButtonView) zoneView;
					button.changeInterfaceOrientation(isLandscapeMode);
				}
			}
		}

		if (rightZoneViews != null) {
			for (View zoneView : rightZoneViews) {
				if (zoneView instanceof SwingNavigationBarButtonView) {
					SwingNavigationBarButtonView button = (SwingNavigationBarButtonView) zoneView;
					button.changeInterfaceOrientation(isLandscapeMode);
				}
			}
		}

		// The title uses the stored size for the new orientation, but the font chosen at build
		// time stays.
		updateTitleFontSizeAndTypeface();
	}

	/**
	 * Clears the long-press lock when the exit button's fade-in ends, allowing the next long
	 * press.
	 */
	private class SwingExitButtonShowListener implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
			isLongPressLocked = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}
	}
}
