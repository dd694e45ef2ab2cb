package telroRo.swingTextBox.forms;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.graphics.drawable.DrawableCompat;

import com.elratix.swingmobileengine.SwingMobileApplication;
import com.elratix.swingmobilelib.R;

import telroRo.SwingControlEdition;
import telroRo.SwingControlEditionListener;
import telroRo.SwingControlEditionModeType;
import telroRo.SwingControlInterface;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDebug.outline.SwingOutlineLinearLayout;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellMainView;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUtils.SwingConvert;

// --------------------------------------------------------------------------------------------------------------------
//	The implementation of the SwingTextBox class
// --------------------------------------------------------------------------------------------------------------------
public class SwingTextBox extends SwingOutlineLinearLayout implements SwingControlInterface, SwingControlEditionListener
{
	// references
	private SwingAppliData				appliData;
	private SwingShellMainView			shellMainView;
	private SwingUITheme				uiTheme;
	private AppCompatEditText 			textBox;
	private ImageView					leftImage;
	private ImageView					rightImage;
	private AppCompatButton				clearButton;
	private int							clearButtonPadding10;
	private int							clearButtonPadding35;
	private SwingControlEdition			controlEdition;
	private SwingControlEditionListener	controlEditionListener;
	private int 						keyboardType;
	private boolean 					showClearButton;
	private String                      leftImageCode;
	private String                      rightImageCode;
	private boolean                     settingText;	// true while setText writes the field

	//	data members
	private String           			 textValue;

	// controls properties:
	private SwingControlProperties 		controlProperties;

	// event manager:
	private SwingEventManager 			valueChangedEventManager;

	// corner radius
	private Integer cornerTopLeft = null;
	private Integer cornerTopRight = null;
	private Integer cornerBottomRight = null;
	private Integer cornerBottomLeft = null;
	private Integer borderColor = null;
	private Integer borderThickness = 0;

	// constants
	public  static final int ID_LEFT_IMAGE  = 1;
	public  static final int ID_TEXTBOX     = 2;
	public  static final int ID_RIGHT_IMAGE = 3;

	private class SwingTextBoxWatcher implements TextWatcher
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			if ( !showClearButton )
				return;

			// The button shows while the field holds text and hides once it is empty. The 35dp right
			// padding keeps text from running under the 25dp button.
			if ( s.length() > 0 )
			{
				clearButton.setVisibility( View.VISIBLE );
				textBox.setPadding( clearButtonPadding10, 0, clearButtonPadding35, 0 );
			}
			else
			{
				clearButton.setVisibility( View.GONE );
				textBox.setPadding( clearButtonPadding10, 0, clearButtonPadding10, 0 );
			}
		}

		@Override
		public void afterTextChanged( Editable editable )
		{
			// Only inline edition reads values back from the native field; otherwise values arrive
			// through setText, whose own writes the watcher skips. An empty field is stored as null
			// rather than as an empty string, the same as in valueDidChange.
			if ( controlProperties.isInlineEdition() && !settingText )
			{
				Editable editableText = textBox.getText();

				String result = null;
				if ( editableText != null )
				{
					String inlineText = editableText.toString();

					if ( inlineText != null && inlineText.length() > 0 )
						result = inlineText;
				}

				controlProperties.setInnerValue( result );
				textValue = result;

				// update the listeners ( forms )
				valueChangedEventManager.callMethod();
			}
		}
	}

	// ------------------------------------------------------------------------------
	//	constructor(s) -- constructor(s)
	// ------------------------------------------------------------------------------
	public SwingTextBox( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		// Only the layout editor preview gets a background here; any other instance built this way
		// still needs init before use.
		if ( isInEditMode() )
		{
			if ( SwingMobileApplication.swingV4 )
				setBackgroundResource( R.drawable.edittextv4 );
			else
				setBackgroundResource( R.drawable.edittext );
		}
	}

	/**
	 * @param context Activity context
	 */
	public SwingTextBox( Context context, SwingAppliData appliData )
	{
		super( context );
		init( appliData );
	}

	// ------------------------------------------------------------------------------
	//	methods -- methods
	// ------------------------------------------------------------------------------
	public void init( SwingAppliData appliData )
	{
		initWithoutLayout( appliData );
		initLayout();
	}

	/**
	 * Creates the children without attaching the text field or clear button, so a caller that
	 * skips initLayout must place textBox itself. The theme is read here before the
	 * setCornerRadius call at the end, which uses it.
	 */
	public void initWithoutLayout( SwingAppliData appliData )
	{
		// initialize references
		this.appliData = appliData;
		this.shellMainView = appliData.getShell().getShellMainView();
		this.uiTheme = appliData.getUITheme();

		// instantiate the control properties
		controlProperties = new SwingControlProperties();

		// set this control to the control properties:
		controlProperties.setSwControl(this);

		// initialize another's control property
		controlProperties.setFrame(0,0,0,0);

		valueChangedEventManager = new SwingEventManager();

		// set the element as clickable
		setClickable( true );

		textBox = new AppCompatEditText( this.getContext() );
		textBox.setId( ID_TEXTBOX );
		textBox.setTextColor( Color.BLACK );

		// we want to prevent edition in the native control edit,
		// we will perform custom edition instead

		textBox.setInputType( InputType.TYPE_CLASS_TEXT );
		// The native field does not take focus on its own, so typing goes through the
		// SwingControlEdition opened by beginEdition. setKeyboardType makes it touch-focusable
		// again for inline edition.
		textBox.setFocusable( false );

		textBox.setEllipsize( TextUtils.TruncateAt.END );
		textBox.setHorizontallyScrolling( true );

		textBox.setBackgroundColor( Color.TRANSPARENT );

		if ( uiTheme.isDesignWeavy() )
		{
			// set no default background
		}
		else
		{
			// set the default backGround
			if ( SwingMobileApplication.swingV4 )
				textBox.setBackgroundResource( R.drawable.edittextv4 );
			else
				textBox.setBackgroundResource( R.drawable.edittext );
		}

		//	apply spacing
		int  intSpacingSmall = 5;
		int intSpacingBig = 9;

		// 5dp at the start and 9dp at the end. Once the clear button is enabled, the watcher
		// replaces these with 10dp and 35dp, or 10dp on both sides.
		int spacingSmall = SwingConvert.dpValueOf( intSpacingSmall, getContext() );
		int spacingLarge = SwingConvert.dpValueOf( intSpacingBig, getContext() );
        textBox.setPadding( spacingSmall, 0, spacingLarge, 0 );

		// set the text listeners
		SwingTextBoxWatcher mTextWatcher = new SwingTextBoxWatcher();
		textBox.addTextChangedListener( mTextWatcher );

		int spacingIcon = SwingConvert.dpValueOf( 10, getContext() );
		int marginTopSmall = SwingConvert.dpValueOf(2, getContext());
		int marginBottomSmall = SwingConvert.dpValueOf(2, getContext());
		int spacingSmallImage = SwingConvert.dpValueOf(2, getContext());

		this.leftImage = this.createImage( ID_LEFT_IMAGE, spacingIcon, marginTopSmall, spacingSmallImage, marginBottomSmall );
		addView( this.leftImage );

		// add the clear button
		int clearButtonSize = SwingConvert.dpValueOf( 25, getContext() );
		this.clearButtonPadding10 = SwingConvert.dpValueOf( 10, getContext() );
		this.clearButtonPadding35 = SwingConvert.dpValueOf( 35, getContext() );

		this.clearButton = (AppCompatButton)
				LayoutInflater.from(getContext()).inflate(R.layout.sw_element_cancel_button, this, false);
		// Clearing the field runs the watcher: the button hides and, in inline edition, the stored
		// value becomes null and listeners are notified.
		this.clearButton.setOnClickListener( view -> textBox.setText( "" ) );

		this.rightImage = this.createImage( ID_RIGHT_IMAGE, spacingSmallImage, marginTopSmall, spacingIcon, marginBottomSmall );
		addView( this.rightImage );

		// set the initial values
		this.setCornerRadius( null, null, null, null, null, null, null );
	}

	public void initLayout()
	{
		// initialize layout
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT );

		setLayoutParams( layoutParams );

		setOrientation( HORIZONTAL );

		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT );
		linearLayoutParams.weight = 1f;
		int buttonWidth = SwingConvert.dpValueOf( 25, getContext() );
		int buttonRightMargin = SwingConvert.dpValueOf( 5, getContext() );

		//	the inner relative layout for the reading and writing
		RelativeLayout relLayout = new RelativeLayout( this.getContext() );
		relLayout.setGravity( Gravity.CENTER_VERTICAL );
		RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT );

		textBox.setLayoutParams( linearLayoutParams );

		//	configure the close button
		RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams( buttonWidth, buttonWidth );
		// Pinned to the end and centred vertically, 25dp square with a 5dp end margin.
		buttonLayoutParams.addRule( RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE );
		buttonLayoutParams.addRule( RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE );
		buttonLayoutParams.setMargins( 0, 0, buttonRightMargin, 0 );
		relLayout.addView( clearButton, buttonLayoutParams );

		relLayoutParams.addRule( RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE );
		relLayout.addView( textBox, relLayoutParams );

		layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT );

		// the text goes between the left and the right image
		addView( relLayout, indexOfChild( rightImage ), layoutParams );
	}

	/**
	 * Images start hidden and only appear once setLeftImage or setRightImage gives them a code.
	 * The id is how the shared layout listener tells left from right.
	 */
	private ImageView createImage( int id, int marginLeft, int marginTop, int marginRight, int marginBottom )
	{
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT );
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.weight = 0;
		layoutParams.setMargins( marginLeft, marginTop, marginRight, marginBottom );

		ImageView image = new ImageView( this.getContext());
		image.setId( id );
		image.setLayoutParams( layoutParams );
		image.setVisibility( View.GONE );
		image.setScaleType( ImageView.ScaleType.FIT_START );
		image.addOnLayoutChangeListener( this.getOnLayoutChangeListener() );

		return image;
	}

	@NonNull
	private View.OnLayoutChangeListener getOnLayoutChangeListener()
	{
		return new View.OnLayoutChangeListener()
		{
			@Override
			public void onLayoutChange( View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom )
			{
				// On each layout, a theme bitmap larger than the view's bounds is scaled down
				// keeping its aspect ratio, and the view is resized to match. Example: a 100x50
				// bitmap in a 40px high view has ratio 2, so width becomes 80 and an 80x40 copy is
				// shown. A bitmap that already fits keeps the drawable set by setLeftImage or
				// setRightImage.
				int imageId = view.getId();

				// pick the image view and its image code
				ImageView img = null;
				String key = null;

				if ( imageId == ID_LEFT_IMAGE )
				{
					img = leftImage;
					key = leftImageCode;
				}
				else if ( view.getId() == ID_RIGHT_IMAGE )
				{
					img = rightImage;
					key = rightImageCode;
				}

				// for images & buttons, load the image as it can have any size and we need to apply the resize if needed
				if ( img != null && key != null )
				{
					// the image could have been released before reaching here
					Bitmap cachedBitmap = uiTheme.themeImage( key );

					if ( cachedBitmap != null )
					{
						  // get the original size
						float width = right - left;
						float height = bottom - top;
						float ratio = (float)cachedBitmap.getWidth() / (float)cachedBitmap.getHeight();

						boolean resize = true;

						// Height is checked first. Only when the height fits does an overly wide
						// bitmap get its height derived from the view width.
						if ( cachedBitmap.getHeight() > height )
						{
							width = height * ratio;
						}
						else if( cachedBitmap.getWidth() > width )
						{
							height = width / ratio;
						}
						else
						{
							resize = false;
						}

						if ( resize )
						{
							Bitmap transformedBitmap = getResizedBitmap( cachedBitmap, (int) width, (int) height );
							if ( transformedBitmap != null )
							{
								Resources resources = appliData.getActivity().getResources();
								img.setImageDrawable(
										new BitmapDrawable( resources, transformedBitmap ) );

								// get the layout params
								LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)img.getLayoutParams();
								layoutParams.width = (int)width;
								layoutParams.height = (int)height;
								img.setLayoutParams( layoutParams );
							}
						}
					}
				}
			}
		};
	}

	/**
	 * Create the transformed bitmap
	 * @param bm The original map
	 * @param newWidth The target new width
	 * @param newHeight The target new height
	 * @return A new transformed bitmap
	 */
	private Bitmap getResizedBitmap( Bitmap bm, int newWidth, int newHeight )
	{
		// x and y scale independently; the aspect ratio holds only because the caller passes sizes
		// derived from the bitmap's ratio.
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = (float)newWidth / (float)width;
		float scaleHeight = (float)newHeight / (float) height;

		// Create a matrix for the manipulation
		Matrix matrix = new Matrix();

		// Resize the bit map
		matrix.postScale( scaleWidth, scaleHeight );

		// Recreate the new Bitmap
		return Bitmap.createBitmap( bm, 0, 0, width, height, matrix, false );
	}

	/**
	 * Method called when a touch event is dispatched to this view
	 * @param event The event
	 * @return <code>true</code> if the event is consumed
	 */
	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		// keep the default handling
		return super.onTouchEvent( event );
	}

	// -------------------------------------------------------------------------
	// SwingControlInterface methods
	// -------------------------------------------------------------------------
	@Override
	public void viewActivation( boolean activate )
	{}

	@Override
	public void release()
	{
		// After release, uiTheme, controlProperties and the event manager are null, so
		// setCornerRadius, setKeyboardType, setText and inline text changes must not run.
		shellMainView = null;
		uiTheme = null;

		if ( controlEdition != null )
			controlEdition.release();

		controlEdition = null;
		controlEditionListener = null;
		controlProperties = null;
		valueChangedEventManager = null;
	}

	@Override
	public boolean requestFocus( int direction, Rect previouslyFocusedRect )
	{
		// The keyboard follows the outcome: shown if this view took focus, hidden otherwise.
		boolean handled = super.requestFocus( direction, previouslyFocusedRect );

		InputMethodManager imm = (InputMethodManager) getContext().getSystemService( Context.INPUT_METHOD_SERVICE );
		if ( handled )
			imm.showSoftInput( this, InputMethodManager.SHOW_IMPLICIT );
		else
			imm.hideSoftInputFromWindow( getWindowToken(), 0 );

		return handled;
	}

	@Override
	public void clearFocus()
	{
		// Caller is no longer focused, so hide the keyboard
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService( Context.INPUT_METHOD_SERVICE );
		imm.hideSoftInputFromWindow( getWindowToken(), 0 );

		super.clearFocus();
	}

	// ------------------------------------------------------------------------------
	//	SwControll Methods --  SwControll Methods
	// ------------------------------------------------------------------------------
	/**
	 * Sets the listener for the SwingControlEdition
	 * @param controlEditionListener The control edition listener
	 */
	public void setControlEditionListener( SwingControlEditionListener controlEditionListener )
	{
		// set the controlEdition listener
		this.controlEditionListener = controlEditionListener;
	}

	/**
	 * @return The swing control edition used by the textBox
	 */
	public SwingControlEdition getControlEdition()
	{
		return this.controlEdition;
	}

	/**
	 * The keyboard type used
	 * @return The type of the keyboard
	 */
	public int getKeyboardType()
	{
		return keyboardType;
	}

	/**
	 *
	 * @param keyboardType The keyboard type
	 */
	public void setKeyboardType( int keyboardType )
	{
		this.keyboardType = keyboardType;
		// setInputType replaces the transformation method, so the password mask has to be applied
		// after it. The password and inline flags must already be set on the control properties.
		this.textBox.setInputType( keyboardType );
		if ( controlProperties.isPassword() )
		{
			this.textBox.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}

		// inline edition edits directly in the native control
		if ( getControlProperties().isInlineEdition() )
		{
			// This also makes the field focusable, undoing setFocusable(false) from initialization
			// so the user types directly into it.
			this.textBox.setFocusableInTouchMode( true );
		}
	}

	/**
	 * @param backgroundColor The background color
	 * @param borderColor The border color (weavy)
	 * @param borderThickness The border thickness (weavy)
	 * @param cornerTopLeft The corner top left value
	 * @param cornerTopRight The corner top right value
	 * @param cornerBottomRight The corner bottom right value
	 * @param cornerBottomLeft The corner bottom left value
	 */
	public void setCornerRadius( Integer backgroundColor,
			                     Integer borderColor, Integer borderThickness,
					                 Integer cornerTopLeft, Integer cornerTopRight, Integer cornerBottomRight, Integer cornerBottomLeft )
	{
		// apply default values
		if ( uiTheme.isDesignWeavy() )
		{
			// use the default values
			if ( cornerTopLeft == null && cornerTopRight == null &&
					 cornerBottomRight == null && cornerBottomLeft == null )
			{
				// Weavy themes fill the corners only when all four are null, taking one radius
				// from the theme's ControlEdition parameters. A missing border color and thickness
				// are filled the same way.
				int cr = uiTheme.getParameterAsInteger( "ControlEdition", "TextBox.CornerRadius", "4" );

				cornerTopLeft = cr;
				cornerTopRight = cr;
				cornerBottomRight = cr;
				cornerBottomLeft = cr;
			}

			if ( borderColor == null )
			{
				borderColor = uiTheme.getParameterAsUIColor( "ControlEdition", "TextBox.BorderColor", "2F3B4626" );
			}

			if ( borderThickness == null )
			{
				borderThickness = uiTheme.getParameterAsInteger( "ControlEdition", "TextBox.BorderThickness", "1" );
			}
		}

		// Without any corner value nothing is stored or drawn, so on non-Weavy themes the all-null
		// call from initialization leaves the background untouched.
		if ( cornerTopLeft != null || cornerTopRight != null || cornerBottomRight != null || cornerBottomLeft != null )
		{
			// A null background color draws as fully transparent.
			int bgColor = backgroundColor != null ? backgroundColor : SwingConvert.stringToUIColor( "#00000000" );

			this.cornerTopLeft = cornerTopLeft;
			this.cornerTopRight = cornerTopRight;
			this.cornerBottomRight = cornerBottomRight;
			this.cornerBottomLeft = cornerBottomLeft;
			this.borderColor = borderColor;
			this.borderThickness = borderThickness;

			// compute radii; a corner left null is square
			float radiusTopLeft = SwingConvert.dpValueOf( cornerTopLeft != null ? cornerTopLeft : 0, this.getContext() );
			float radiusTopRight = SwingConvert.dpValueOf( cornerTopRight != null ? cornerTopRight : 0, this.getContext() );
			float radiusBottomRight = SwingConvert.dpValueOf( cornerBottomRight != null ? cornerBottomRight : 0, this.getContext() );
			float radiusBottomLeft = SwingConvert.dpValueOf( cornerBottomLeft != null ? cornerBottomLeft : 0, this.getContext() );

			GradientDrawable shape = new GradientDrawable();
			shape.setShape( GradientDrawable.RECTANGLE );
			// GradientDrawable takes x/y radius pairs in the order top-left, top-right,
			// bottom-right, bottom-left.
			shape.setCornerRadii( new float[] { radiusTopLeft, radiusTopLeft, radiusTopRight,    radiusTopRight,    radiusBottomRight,    radiusBottomRight,    radiusBottomLeft,    radiusBottomLeft } );

			// background
			shape.setColor( bgColor );

			// border
			if ( borderThickness != null && borderThickness > 0 )
			{
				// A border is drawn only for a thickness above zero; without a color it uses a
				// fixed translucent default.
				if ( borderColor == null )
					borderColor = SwingConvert.stringToUIColor( "#00000026" );

				shape.setStroke( SwingConvert.dpValueOf( borderThickness, this.getContext() ), borderColor );
			}

			setBackgroundDrawable( shape );
		}
	}

	public void setBgColor( int color )
	{
		// Once corners are stored, a plain color would drop the rounded shape. The shape is
		// therefore rebuilt with the new color and the stored corners and border.
		if (cornerTopLeft == null && cornerTopRight == null &&
				    cornerBottomRight == null && cornerBottomLeft == null)
			setBackgroundColor( color );
		else
			setCornerRadius( color, borderColor, borderThickness, cornerTopLeft, cornerTopRight, cornerBottomRight, cornerBottomLeft );
	}

	public void setBgResource( int id )
	{
		// id is a color resource, whose color tints the background
		Drawable newBackground = tintDrawable( getContext().getColorStateList( id ) );
		textBox.setBackground( newBackground );
	}

	private Drawable tintDrawable( ColorStateList color )
	{
		// mutate keeps the tint from reaching other views that share the same background drawable.
		// The field must still have a background, and setBg(null) removes it.
		Drawable drawable = DrawableCompat.wrap( textBox.getBackground().mutate() );
		DrawableCompat.setTintList( drawable, color );

		return drawable;
	}

	public void setLeftImage(String imageCode)
	{
		// The code is kept so the layout listener can fetch the bitmap again and scale it to the
		// view.
		this.leftImageCode = imageCode;

		Drawable drawableImage = this.uiTheme.themeImageDrawable(imageCode);

		this.leftImage.setImageDrawable(drawableImage);
		this.leftImage.setVisibility( View.VISIBLE );
	}

	public void setRightImage(String imageCode)
	{
		this.rightImageCode = imageCode;

		Drawable drawableImage = this.uiTheme.themeImageDrawable(imageCode);

		this.rightImage.setImageDrawable(drawableImage);
		this.rightImage.setVisibility( View.VISIBLE );
	}

	@Override
	public void setOnClickListener( @Nullable View.OnClickListener l )
	{
		// Clicks are handed to the inner field, so taps on the side images or the outer padding do
		// not reach the listener.
		textBox.setOnClickListener( l );
	}

	/**
	 * @return The value stored in the text box
	 */
	public String getText()
	{
		// return the last computed variable
		String result = null;

		// textValue is null before any setText and after inline edition empties the field. The
		// native text is returned instead, which in the second case is an empty string.
		if ( textValue != null )
			result = textValue;

		else if ( textBox != null && textBox.getText() != null )
			result = textBox.getText().toString();

		return result;
	}

	// set the text color of the text box
	public void setTextColor( int color )
	{
		this.textBox.setTextColor( color );

	}

	// set the text to the text box
	public void setText( String text )
	{
		// update the display
		setText( text, false );
	}

	public void setTypeface( Typeface typeface )
	{
		this.textBox.setTypeface( typeface );
	}

	public void setTextSize( int unit, float scale )
	{
		textBox.setTextSize( unit, scale );
	}

	public void setHint( CharSequence hint )
	{
		this.textBox.setHint( hint );
	}

	@Override
	public void setGravity( int gravity )
	{
		// Applies only to the text inside the field, not to how this layout arranges its children.
		textBox.setGravity( gravity );
	}

	// set the background for the view
	public void setBg( Drawable drawable )
	{
		this.textBox.setBackground( drawable );
	}

	public void setBgDrawable( Drawable bg )
	{
		this.textBox.setBackgroundDrawable( bg );
	}

	// Set the view enabled
	@Override
	public void setEnabled( boolean active )
	{
		// Only the inner field is enabled or disabled; this container keeps its own state.
		this.textBox.setEnabled( active );
	}

	// check if show clean button
	public void showClearButton( boolean showClearButton )
	{
		this.showClearButton = showClearButton;
	}

	/**
	 * Update the visual properties on the control
	 */
	@Override public void updateDisplay()
	{
		// Set the enable state
		this.setEnabled( controlProperties.isEnabled() );
	}

	/**
	 * Update the value on the control
	 */
	@Override public void updateValue()
	{
		// do the logic only with swing control property (It stores all the logic for the property update)
		this.setText( controlProperties.getValue(), true );
	}

	/**
	 * Updates the frame with the information at the swing control property
	 */
	@Override public void updateFrame()
	{	}

	/**
	 * Update the control image, (this method can't be on control property)
	 */
	@Override
	public void updateImage()
	{ }

	/**
	 * @return The current properties of the control
	 */
	@Override
	public SwingControlProperties getControlProperties()
	{
		return controlProperties;
	}

	/**
	 * @return The event manager that notifies when the value changes on the control
	 */
	@Override public SwingEventManager getValueChangedEventManager()
	{
		return this.valueChangedEventManager;
	}

	/**
	 * 	Initiate the editing of this control
	 */
	@Override
	public void beginEdition()
	{
		// Nothing happens before init or after release, since shellMainView is null then.
		if ( this.shellMainView != null )
		{
			// notify the control listener
			if ( this.controlEditionListener != null )
				this.controlEditionListener.editionDidStart();

			// The edition view is created once and reused. Its length limit, keyboard type, value
			// and password mode are refreshed on every call.
			if ( this.controlEdition == null )
			{
				this.controlEdition = new SwingControlEdition(
						this.controlProperties.getDescription(),
						                  SwingControlEditionModeType.TextViewSingleLine,
						                  true,
						                  true,
						                  true,
						                  false,
						                  shellMainView, uiTheme );

				this.controlEdition.setListener( this );
			}

			this.controlEdition.setMaxTextLength( this.controlProperties.getMaxTextLength() );
			this.controlEdition.setTextViewKeyboardType( this.keyboardType );

			// Set the value
			this.controlEdition.setValue( this.textValue );
			controlEdition.setPasswordMode( controlProperties.isPassword() );

			// Show the edition
			this.controlEdition.showEdition();
		}
	}

	/**
	 *  Finish the editing of this control
	 */
	@Override
	public void endEdition()
	{
		// must be implemented for SwingControlInterface Compatibility
	}

	/**
	 * 	Notifies the text box that the edition did start
	 */
	@Override
	public void editionDidStart()
	{
		// must be implemented for SwingControlEditionListener Compatibility
	}

	/**
	 * 	Notifies the listeners that the edition did finish
	 */
	@Override
	public void editionDidFinish( boolean validated )
	{
		// update the control value
		if ( validated )
		{
			// Set the value
			setText(this.controlEdition.getValue(), true);
		}

		// Password mode is cleared after every edition, validated or not; beginEdition sets it
		// again for the next one.
		controlEdition.setPasswordMode(false);

		// update the listeners
		if ( this.controlEditionListener != null )
			this.controlEditionListener.editionDidFinish( validated );
	}

	/**
	 * @param value Sets the new value of the control
	 */
	public void setText( String value, boolean refreshView )
	{
		// Set the text value
		textValue = value != null ? value : "";

		// The mask only changes what is displayed, and textValue keeps the unmasked value. The
		// watcher skips this write, so only refreshView stores the value and notifies listeners.
		settingText = true;
		if ( ( controlProperties.getDisplayMask() != null ) && ( controlProperties.getDisplayMask().length() > 0 ) )
		{
			value = SwingStringEx.formatString(textValue, controlProperties.getDisplayMask());
			textBox.setText( value );
		}
		else
		{
			textBox.setText( textValue );
		}
		settingText = false;

		if ( refreshView )
		{
			this.valueDidChange();
		}
	}

	/**
	 *  A notification method to notify the control listeners that the value changed
	 */
	private void valueDidChange()
	{
		// Empty text is stored as null, the same as the inline watcher does.
		this.controlProperties.setInnerValue( !TextUtils.isEmpty(textValue) ?
				textValue : null );

		// notify the listeners
		this.valueChangedEventManager.callMethod();
	}

	// General purpouse to close Soft keyboard
	public static void closeKeyboardWithView( View view, SwingAppliData appliData )
	{
		// Close Keyboard
		InputMethodManager imm = (InputMethodManager)appliData.getActivity().getSystemService( Context.INPUT_METHOD_SERVICE );
		View viewFocus = appliData.getActivity().getCurrentFocus();
		// Nothing is hidden unless the activity has a focused view attached to a window.
		if ( viewFocus != null && viewFocus.getWindowToken() != null )
			imm.hideSoftInputFromWindow( viewFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
	}
}
