package telroRo.swingTextBoxMultiline.forms;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.View;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import telroRo.SwingControlEdition;
import telroRo.SwingControlEditionListener;
import telroRo.SwingControlEditionModeType;
import telroRo.SwingControlInterface;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;

import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDebug.outline.SwingOutlineAppCompatTextView;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingUtility;

/**
 * Shows multi-line text that can't be typed into directly. Editing goes through a
 * SwingControlEdition opened by beginEdition. When the properties flag inline edition,
 * setKeyboardType makes the view editable in place instead.
 */
public class SwingTextBoxMultiline extends SwingOutlineAppCompatTextView implements SwingControlInterface, SwingControlEditionListener {

    private SwingControlEdition controlEdition;

    private SwingControlEditionListener controlEditionListener;

    private SwingShellMainView shellMainView;

    private SwingUITheme uiTheme;

    private SwingControlProperties controlProperties;
    private String textValue;

    private SwingEventManager valueChangedEventManager;

    private Integer   cornerTopLeft        = null;
    private Integer   cornerTopRight       = null;
    private Integer   cornerBottomRight    = null;
    private Integer   cornerBottomLeft     = null;
    private Integer   borderColor          = null;
    private Integer   borderThickness      = 0;
    private KeyListener keyListener;

    private int keyboardType;

    // True while setText writes the view, so that the inline watcher takes only what the user types
    private boolean settingText;

    //endregion

    //region Constructor
    public SwingTextBoxMultiline(Context context, AttributeSet attrs)
    {
        // Leaves shellMainView, uiTheme, controlProperties and the event manager unset. init must
        // run before any method that reads them.
        super(context, attrs);
    }

    public SwingTextBoxMultiline(Context context, AttributeSet attrs, SwingShellMainView  shellMainView, SwingUITheme uiTheme)
    {
        // Runs init but not initView, so the caller still has to call initView before showing the
        // view.
        super(context, attrs);
        // initializes properties
        this.init(shellMainView, uiTheme);
    }

    // creates the object
    public SwingTextBoxMultiline(Context context, SwingShellMainView  shellMainView, SwingUITheme uiTheme) {
        super(context);

        // initializes properties
        this.init(shellMainView, uiTheme);
        // initializes the view
        this.initView();
    }

    /**
     * Must run before initView, because setKeyboardType reads the control properties and
     * setCornerRadius reads uiTheme.
     */
    public void init(SwingShellMainView  shellMainView, SwingUITheme uiTheme)
    {
        this.shellMainView = shellMainView;
        this.uiTheme = uiTheme;

        this.controlProperties = new SwingControlProperties();
        this.controlProperties.setSwControl(this);
        this.controlProperties.setFrame(0,0,0,0);

        this.valueChangedEventManager = new SwingEventManager();
    }

    public void initView()
    {
        //region Set defaults
        this.setTextColor(Color.BLACK);
        this.setLongClickable(false);
        this.setTextIsSelectable(false);
        this.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // At this point this only stores the type, unless the properties already flag inline
        // edition.
        this.setKeyboardType(InputType.TYPE_CLASS_TEXT);

        // Without focus no soft keyboard opens on tap; edits arrive through the edition control.
        this.setFocusable(false);

        this.setEllipsize(null);
        this.setHorizontallyScrolling(false);

        // scroll fix
        this.setVerticalScrollBarEnabled( true );
        this.setOverScrollMode( OVER_SCROLL_ALWAYS );
        this.setScrollBarStyle( SCROLLBARS_INSIDE_INSET );
        // The listener API exists only from API 23. Below that scrollTimeout stays 0, so the 200
        // ms check in beginEdition never blocks.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // this method will be called when scroll value will change
            this.setOnScrollChangeListener( new OnScrollChangeListener() {
                @Override
                public void onScrollChange( View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY )
                {
                    // we will record the time in system clock when last scroll change event happened
                    scrollTimeout = SystemClock.uptimeMillis();
                }
            } );
        }
        // Lets the text scroll by dragging while the view stays non-editable.
        this.setMovementMethod( new ScrollingMovementMethod() );


        // the KeyListener is kept aside and removed until the inline edition installs it
        this.keyListener = getKeyListener();
        // Must come after the capture above; in the other order the listener kept for inline
        // edition would be null.
        this.setKeyListener(null);

        this.addTextChangedListener(new SwingTextBoxWatcher());



        // May be replaced straight away by the drawable from setCornerRadius below.
        if(SwingMobileApplication.swingV4)
        {
            this.setBackgroundResource(R.drawable.edittextv4);
        }
        else
        {
            this.setBackgroundResource(R.drawable.edittext);
        }

        // With all nulls, only the Weavy design fills in theme defaults and builds a drawable.
        // Otherwise nothing changes and the resource background stays.
        this.setCornerRadius(null, null, null,null,null, null, null);
        //endregion
    }


    /**
     * Releases the edition control this view owns and drops its references. setText and
     * beginEdition read controlProperties, so the view is not for reuse afterwards.
     */
    @Override
    public void release()
    {
        this.shellMainView = null;
        this.uiTheme       = null;

        if (this.controlEdition != null)
            this.controlEdition.release();
        this.controlEdition = null;

        this.controlEditionListener = null;

        this.controlProperties = null;
        this.valueChangedEventManager = null;
    }
    //endregion

    //region Accesseurs
    public void setControlEditionListener(SwingControlEditionListener edition)
    {
        // set the inline edition listener
        this.controlEditionListener = edition;
    }

    public SwingControlEdition getControlEdition()
    {
        return this.controlEdition;
    }

    public int getKeyboardType() {
        return keyboardType;
    }

    /**
     * Stores the type that beginEdition hands to the edition control. In inline mode it also makes
     * the view editable in place, combining the type with the multi-line flag and restoring the
     * kept KeyListener.
     */
    public void setKeyboardType(int keyboardType) {
        this.keyboardType = keyboardType;
        // if the control is for inline edition
        if(this.getControlProperties() != null && this.getControlProperties().isInlineEdition())
        {
            this.setLongClickable(true);
            this.setTextIsSelectable(true);
            this.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | keyboardType);


            this.setFocusableInTouchMode(true);

            // sets the keylistener
            this.setKeyListener(keyListener);
        }
    }

    /**
     * updates the decoration
     * @param background background color
     * @param borderColor line color
     * @param borderThickness border width
     * @param topLeft top left corner radius
     * @param topRight top right corner radius
     * @param bottomRight bottom right corner radius
     * @param bottomLeft bottom left corner radius
     */
    public void setCornerRadius(Integer background, Integer borderColor, Integer borderThickness,Integer topLeft, Integer topRight, Integer bottomRight, Integer bottomLeft)
    {
        // Fills only the values left null from theme parameters. Corners are defaulted only when
        // all four are null; a partly given set is kept as it is.
        if(this.uiTheme.isDesignWeavy())
        {
            if (topLeft == null && topRight == null && bottomRight == null && bottomLeft == null)
            {
                 topLeft =
                 topRight =
                 bottomRight =
                 bottomLeft = this.uiTheme.getParameterAsInteger("ControlEdition","TextBoxMultiline.CornerRadius","4");
            }
            if (borderColor == null)
            {
                borderColor = this.uiTheme.getParameterAsUIColor("ControlEdition", "TextBoxMultiline.BorderColor", "2F3B4626");
            }
            if (borderThickness == null)
            {
                borderThickness = this.uiTheme.getParameterAsInteger("ControlEdition","TextBoxMultiline.BorderThickness","1");
            }
        }

        // With no corner at all, nothing is stored or drawn, so border values passed alone are
        // dropped.
        if (topLeft != null || topRight != null || bottomRight != null || bottomLeft != null)
        {
            // A null background is fully transparent.
            if (background == null)
                background = Color.TRANSPARENT;

            // assigns the corner values
            this.cornerTopLeft = topLeft;
            this.cornerTopRight = topRight;
            this.cornerBottomRight = bottomRight;
            this.cornerBottomLeft = bottomLeft;
            // assigns the border
            this.borderColor = borderColor;
            this.borderThickness = borderThickness;

            // A corner left null is square.
            float tlr = SwingConvert.dpValueOf(topLeft != null ? topLeft : 0, this.getContext());
            float trr = SwingConvert.dpValueOf(topRight != null ? topRight : 0, this.getContext());
            float brr = SwingConvert.dpValueOf(bottomRight != null ? bottomRight : 0, this.getContext());
            float blr = SwingConvert.dpValueOf(bottomLeft != null ? bottomLeft : 0, this.getContext());

            // define the new drawable
            GradientDrawable drawable = new GradientDrawable();
            // define the shape
            drawable.setShape(GradientDrawable.RECTANGLE);

            // setCornerRadii takes an x and y radius per corner, in the order top-left, top-right,
            // bottom-right, bottom-left. A radius of 4 therefore appears as eight equal entries.
            float[] radiusProviders = new float[] {tlr,tlr,trr,trr,brr,brr,blr,blr};
            // set the corners
            drawable.setCornerRadii(radiusProviders);
            // set the background color
            drawable.setColor(background);

            // if the border is provided
            if (borderThickness != null && borderThickness > 0)
            {
                // A thickness without a color still draws a border, using this translucent black.
                if (borderColor == null)
                    borderColor = SwingConvert.stringToUIColor("#00000026");
                // adds the border
                drawable.setStroke(SwingConvert.dpValueOf(borderThickness, this.getContext()), borderColor);
            }

            // define the size paddings
            int horizontalPadding = SwingConvert.dpValueOf(10, this.getContext());
            // Whenever a drawable is built, fixed padding of 10 dp and 4 dp replaces any padding
            // set earlier.
            int verticalPadding   = SwingConvert.dpValueOf(4, this.getContext());
            // get a padding
            this.setPadding(horizontalPadding,verticalPadding,horizontalPadding,verticalPadding);
            // sets the background to the control
            this.setBackgroundDrawable(drawable);
        }
    }

    /**
     * With no stored corners this is a plain color. Otherwise the drawable is rebuilt with the
     * stored corners and border so the shape isn't lost.
     */
    public void setBgColor(int bgColor)
    {
        if (this.cornerTopLeft == null && this.cornerTopRight == null && this.cornerBottomRight == null && this.cornerBottomLeft == null)
        {
            this.setBackgroundColor(bgColor);
        }
        else
        {
            this.setCornerRadius(bgColor, this.borderColor, this.borderThickness, this.cornerTopLeft, this.cornerTopRight, this.cornerBottomRight, this.cornerBottomLeft);
        }
    }

    /**
     * Uptime in ms of the last scroll change. beginEdition ignores calls within 200 ms of it, so a
     * touch that ends a scroll doesn't open the editor.
     */
    long scrollTimeout;

    /**
     * Set the maximum text length for the input.
     */
    public void setMaxLength(int maxLength) {
        // A value of 0 or below leaves the current filters. Otherwise every existing filter is
        // replaced by the length filter.
        if( maxLength > 0 ) {
            this.setFilters( new InputFilter[] {new InputFilter.LengthFilter( maxLength)} );
        }
    }

    private class SwingTextBoxWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only inline edits are pushed on each change. setText, in either mode, reports the
            // value itself when raiseChange is set.
            if(controlProperties.isInlineEdition() && !settingText) {
                CharSequence charactersentered = SwingTextBoxMultiline.this.getText();
                // Empty text is stored as null, matching valueDidChange.
                final String value = (charactersentered != null && charactersentered.toString() != null && charactersentered.toString().length() > 0) ? charactersentered.toString() : null;
                controlProperties.setInnerValue(value);
                // raise the event for the the binder
                valueChangedEventManager.callMethod();
            }
        }
    }

    @Override
    public void updateValue() {
        // Raises the change event as well, so listeners hear about values loaded from the
        // properties.
        this.setText(this.controlProperties.getValue(),true);
    }

    //endregion

    //region Interface
    @Override
    public SwingControlProperties getControlProperties() {
        return this.controlProperties;
    }

    @Override
    public SwingEventManager getValueChangedEventManager() {
        return this.valueChangedEventManager;
    }

    @Override
    public void viewActivation(boolean active)
    {

    }

    @Override
    public void updateDisplay()
    {

    }

    @Override
    public void updateFrame()
    {

    }

    @Override
    public void updateImage()
    {

    }

    @Override
    public void beginEdition()
    {
        // checks that the click is correct
        if (SystemClock.uptimeMillis() - this.scrollTimeout > 200 && this.shellMainView!=null && this.controlProperties.isEnabled())
        {
            if (this.controlEditionListener != null)
            {
                this.controlEditionListener.editionDidStart();
            }
            // instanciate the control once
            if (this.controlEdition == null) {

                // creates the new control edition
                this.controlEdition = new SwingControlEdition(this.controlProperties.getDescription(), SwingControlEditionModeType.TextViewMultiLine, true, true, true, false, this.shellMainView, this.uiTheme);
                this.controlEdition.setListener(this);
            }
            this.controlEdition.setMaxTextLength(this.controlProperties.getMaxTextLength());
            this.controlEdition.setTextViewKeyboardType(this.keyboardType);
            // Passes textValue, the unmasked value, not the formatted text on screen.
            this.controlEdition.setValue(this.textValue);
            this.controlEdition.setPasswordMode(this.controlProperties.isPassword());
            // shows the control edition
            this.controlEdition.showEdition();
        }
    }

    @Override
    public void editionDidStart()
    {

    }

    @Override
    public void editionDidFinish(boolean validated)
    {
        // Ignores finish calls that arrive without an edition control.
        if (this.controlEdition == null)
            return;
        // updates the text when the edition is valide
        if (validated)
        {
            this.setText(this.controlEdition.getValue(),true);
        }
        // close the edition
        this.controlEdition.setPasswordMode(false);
        if (this.controlEditionListener != null)
        {
            this.controlEditionListener.editionDidFinish(validated);
        }
    }

    @Override
    public void endEdition()
    {

    }
    //endregion

    //region Methods
    public void setText(String text, boolean raiseChange)
    {
        // Null becomes "". textValue keeps the tag-stripped value without the display mask, while
        // the view shows the masked form. Pass raiseChange false to update the screen without
        // notifying the binder.
        String value = "";
        if (text != null)
            value = text;
        // update the inner value
        this.textValue = value;
        // remove the html tag
        this.textValue = SwingUtility.removeHtmlTag(this.textValue).toString();
        // checks the mask if exists
        this.settingText = true;
        if (this.controlProperties.getDisplayMask() != null && this.controlProperties.getDisplayMask().length() > 0)
        {
            super.setText(SwingStringEx.formatString(this.textValue, this.controlProperties.getDisplayMask()));
        }
        else
        {
            // sets the value
            super.setText(this.textValue);
        }
        this.settingText = false;
        // if the value is allowed to raise the change
        if (raiseChange)
            this.valueDidChange();
    }

    public void updateTextDisplay()
    {

    }

    /**
     * raise the event for the the binder when the load is finish
     */
    private void valueDidChange()
    {
        // keeps the value
        this.controlProperties.setInnerValue(TextUtils.isEmpty(this.textValue) ? null : this.textValue);
        // raise the event for the the binder
        this.valueChangedEventManager.callMethod();
    }
    //endregion

}
