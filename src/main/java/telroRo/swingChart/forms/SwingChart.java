/*
 * Draws a configurable chart (bars, stacked bars, lines, points, XY points, pie or masked bands)
 * from the rows of one database query, and lets the user select values by touch. The constructor
 * parses the XML configuration, reads the theme sizes and, with auto-load, runs the query.
 * loadData and loadSerieSectionData turn the result into value ranges and gridline steps. onDraw
 * then builds the legends through showStat and draws the axis, categories and series. Each draw
 * routine records what it drew in serieDataItems, which gestures, category-legend taps and
 * drawText search to select an item, show its value label and fire the value-changed or double-tap
 * events.
 */
package telroRo.swingChart.forms;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elratix.swingmobileengine.SwingMobileApplication;

import java.util.ArrayList;

import telroRo.SwingControlInterface;
import telroRo.SwingControlProperties;
import telroRo.SwingEventManager;
import telroRo.swingChart.classes.SwingChartConfig;
import telroRo.swingChart.classes.SwingChartDisplayAlignmentType;
import telroRo.swingChart.classes.SwingChartDrawTextParam;
import telroRo.swingChart.classes.SwingChartDrawingOrientationType;
import telroRo.swingChart.classes.SwingChartSerie;
import telroRo.swingChart.classes.SwingChartSerieDataDisplay;
import telroRo.swingChart.classes.SwingChartSerieDataItem;
import telroRo.swingChart.classes.SwingChartType;
import telroRo.swingChart.classes.SwingChartXmlParser;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDatabase.SwingDatabaseQuery;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingDebug.outline.SwingOutlineRelativeLayout;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingUITheme.SwingUIThemeControl;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.SwingGestureDetector;
import oblaVex.swingUtils.SwingGestureDetectorListener;
import oblaVex.swingUtils.swingFonts.SwingFontManager;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

public class SwingChart extends SwingOutlineRelativeLayout implements SwingControlInterface, SwingChartCategoryListener, SwingGestureDetectorListener
{
    /* internal */
    private static float PIE_START_ANGLE = -90f;
    /**
     * Size seen by the last onDraw, 0 until the first draw. onDraw compares the new width with
     * frameWidth to rebuild the legends after a resize. The legend builders keep their refresh
     * flag set while either dimension is still 0.
     */
    private int frameWidth = 0;
    private int frameHeight = 0;
    private boolean hasData;
    private boolean showAxis;
    private boolean showCategory;
    private boolean showCategoryLegend;
    private boolean refreshUI_serieLegend;
    private boolean refreshUI_categoryLegend;
    /**
     * When set, the next onDraw runs showStat before drawing. The constructor sets it after an
     * auto-load and onDraw sets it on a width change; onDraw clears it before the call, so the
     * legends are rebuilt once per request.
     */
    private boolean shouldDrawStats;
    private boolean drawSerieDataValue;
    /**
     * Checked and cleared by drawSeries, which then re-attaches each remembered display in
     * serieDataDisplayList to the freshly drawn item with the same serie code and primary key.
     */
    private boolean refreshSerieDataDisplay;

    /**
     * Hit-test list of what was last drawn. drawSeries clears it at the start of each frame, and
     * every draw routine adds one item per value with its rectangle, or its start and end angles
     * for pie slices. Touches, categoryDidSelect and drawText search it, so they only find items
     * from the latest draw.
     */
    private ArrayList<SwingChartSerieDataItem> serieDataItems = new ArrayList<SwingChartSerieDataItem>();
	/**
	 * Value labels requested so far, appended by setSelectedSerieDataItem and drawText and emptied
	 * by showStat whenever the data or legends are refreshed.
	 */
	private ArrayList<SwingChartSerieDataDisplay> serieDataDisplayList = new ArrayList<SwingChartSerieDataDisplay>();
	private SwingChartSerieDataItem selectedSerieDataItem;
	private SwingChartSerieDataDisplay currentSerieDataDisplay;
    private RectF currentSerieItemDrawRect;
    private SwingChartConfig chartConfig;
    private TextView lbNoData;
    private SwingChartSerieLegendView serieLegendView;
    private SwingChartCategoryLegendView categoryLegendView;
    private Canvas currentCanvas;
    /**
     * Canvas save count tied to the value label; -1 means there is nothing to restore. drawSeries
     * and drawSerieDataValue only restore when it differs from -1.
     */
    private int drawSerieDataValueSaveCount;

    /**
     * Axis geometry in view pixels, reset to zero at the start of each onDraw and set by drawAxis.
     * The bar, line, point and average routines scale values against these points. Pie and mask
     * drawing replace originPoint with their own centre or corner, and isTouchInsideSlice later
     * reads that value.
     */
    private PointF originPoint;
    private PointF xStartPoint;
    private PointF xEndPoint;
    private PointF yStartPoint;
    private PointF yEndPoint;
    
    /* parameters */
    private int marginLeft;
    private int marginRight;
    private int marginTop;
    private int marginBottom;
    private int marginPie;
    private int marginMask;
    private int markSize;
    private int serieLegendHeight;
    private int categoryLegendWidth;    
    private int categoryMinimumTextSpacing;
    private int textColor;
    private int lineColor;
    private int sectionFontSize;
    /**
     * Pixel length of one category band, computed by drawAxis as the plot length divided by the
     * number of category labels. It is the plot height for horizontal bars and the plot width
     * otherwise. Bars, points and category ticks all advance by this step.
     */
    private double categorySpacing;    
    /**
     * Gridline steps chosen by getSectionInterval. A value of 0 makes drawAxis skip the sections
     * of that axis.
     */
    private double sectionIntervalY;
    private double sectionIntervalX;
    /**
     * The serie bounds are the data extremes gathered by loadData, and they always include zero.
     * loadSerieSectionData widens the display bounds outward to whole section steps. Drawing maps
     * the maximum display value to the far end of the axis and the minimum display value to its
     * start.
     */
    private double maximumDisplayValueY;
    private double minimumDisplayValueY;
    private double maximumSerieValueY;
    private double minimumSerieValueY;
    private double maximumDisplayValueX;
    private double minimumDisplayValueX;
    private double maximumSerieValueX;
    private double minimumSerieValueX;
    /**
     * Fixed in the constructor. When true, bars get lighter top faces and darker side faces and a
     * hit rectangle enlarged by the face depth.
     */
    private boolean draw3d;
    
    /* control internal */
    private SwingAppliData appliData;    
    private SwingControlProperties controlProperties;
    private SwingEventManager valueChangedEventManager;
    private SwingEventManager doubleTapEventManager;
    
	/* debug */
	private SwingDebug debug;

	//================================================================================
	// Initialization
	//================================================================================

	public SwingChart(Context context, String strXMLData, SwingAppliData appliData)
	{
		// The construction order matters: debug and appliData must exist before loadConfiguration
		// and loadData, because both show messages and read the translator and the database
		// through them.
		super(context);

		this.appliData = appliData;
	    SwingMobileApplication application = (SwingMobileApplication)appliData.getActivity().getApplicationContext();
		debug = application.getDebug();

		// -1 marks that no canvas state is saved for the value label.
		this.drawSerieDataValueSaveCount = -1;
	    
	    /* handle itself as a control manager */
	    controlProperties = new SwingControlProperties();
	    controlProperties.setSwControl(this);
	    
	    /* setup default values */
	    valueChangedEventManager = new SwingEventManager();
	    doubleTapEventManager = new SwingEventManager();
	    
	    //--- set onTouch method ---
	    setOnTouchListener(new SwingGestureDetector(this,context));
        // A view group does not have onDraw called unless this flag is cleared, and the whole
        // chart is painted in onDraw.
        this.setWillNotDraw(false);
        
	    // The 3D bar faces are turned off when the application runs in its swingV4 mode and are
	    // used otherwise.
	    if (SwingMobileApplication.swingV4)
		  draw3d = false;
	    else
	      draw3d = true;
		// If parsing fails, a message is shown and chartConfig stays null, which makes onDraw
		// return at once. loadThemeParameters writes into chartConfig's category, so it runs only
		// after a successful parse. With auto-load, the query runs now, and shouldDrawStats defers
		// the legend building to the first onDraw, when the frame size is known.
		if (this.loadConfiguration(strXMLData))
		{		    
		    this.loadThemeParameters();
		    if (chartConfig.isAutoLoad())
		    {		      
		      this.loadData();
		      this.shouldDrawStats = true;
		    }
		}
		
		// Allocated after the configuration is loaded; onDraw resets them each frame and drawAxis
		// replaces them before they are used for drawing.
		this.originPoint = new PointF();
		this.xStartPoint = new PointF();
		this.xEndPoint = new PointF();
		this.yStartPoint = new PointF();
		this.yEndPoint = new PointF();
	}

	//================================================================================
	// Control mangement
	//================================================================================

	@Override
	public void release()
	{
	  // Drops the references to the application data, the control properties and the value-changed
	  // event manager, so no method that reads them may run after release.
	  appliData = null;	  
	  controlProperties = null;
	  valueChangedEventManager = null;
	}

	@Override
	public void beginEdition()
	{
	}

	@Override
	public void endEdition()
	{
	}

	@Override
	public void updateValue()
	{
	}

	@Override
	public void updateImage()
	{
	}

	@Override
	public void updateDisplay()
	{
	  invalidate();
	}

	@Override
	public void updateFrame()
	{
	  invalidate();
	}

	@Override
	public void viewActivation(boolean viewIsActive)
	{	  
	}
	
	@Override
	public void categoryDidSelect(String primaryKeyValue, boolean forDoubleTap)
	{
	  // Called back by the category legend with the key of a tapped category. Every data item
	  // carrying that key is selected in turn, one per series. The last match ends up as the
	  // selection, and for a double tap the event fires once per match.
	  for (SwingChartSerieDataItem dataItem : serieDataItems)
	  {
	    if (dataItem.getPrimaryKeyValue().equals(primaryKeyValue))
	    {	      
	      // A single tap notifies the value-changed listeners; a double tap selects without that
	      // notification and fires the double-tap event instead.
	      setSelectedSerieDataItem(dataItem, forDoubleTap ? false : true);
	      if (forDoubleTap)
	      {
	        doubleTapEventManager.setParams(this);
	        doubleTapEventManager.callMethod();
	      }
	    }
	  }
	}	

	//================================================================================
	// Parameter definitions functions
	//================================================================================

	private void loadThemeParameters()
	{
	  // Every size comes from the "Chart" theme control, falling back to the given default when
	  // there is no control, and is converted from dp to pixels. For example, a bottom margin of
	  // 96 dp becomes 192 px at a density of 2.
	  SwingUIThemeControl uiThemeControl = appliData.getUITheme().themeControl("Chart");
	  this.chartConfig.getCategory().setThemeControl(uiThemeControl);
	  
	  marginTop = SwingConvert.dpValueOf( uiThemeControl != null ? SwingConvert.stringToInteger( uiThemeControl.controlParameter("AxisChart.Margin.Top","4")) : 4, getContext());
	  marginLeft = SwingConvert.dpValueOf( uiThemeControl != null ?  SwingConvert.stringToInteger( uiThemeControl.controlParameter("AxisChart.Margin.Left","66")) : 66, getContext());
	  marginRight = SwingConvert.dpValueOf( uiThemeControl != null ?  SwingConvert.stringToInteger( uiThemeControl.controlParameter("AxisChart.Margin.Right","40")) : 40, getContext());
	  marginBottom = SwingConvert.dpValueOf( uiThemeControl != null ?  SwingConvert.stringToInteger( uiThemeControl.controlParameter("AxisChart.Margin.Bottom","96")) : 96, getContext());
	  
	  marginPie = SwingConvert.dpValueOf( uiThemeControl != null ?  SwingConvert.stringToInteger( uiThemeControl.controlParameter("PieChart.Margin","20")) : 20, getContext());	  
	  marginMask = SwingConvert.dpValueOf( uiThemeControl != null ?  SwingConvert.stringToInteger( uiThemeControl.controlParameter("MaskChart.Margin","20")) : 20, getContext());	  
	  
	  this.markSize = SwingConvert.dpValueOf(uiThemeControl != null ? SwingConvert.stringToInteger(uiThemeControl.controlParameter("PointChart.Mark.size","6")) : 6, getContext());

	  serieLegendHeight = SwingConvert.dpValueOf( uiThemeControl != null ?  SwingConvert.stringToInteger( uiThemeControl.controlParameter("Serie.Legend.Height","64")) : 64, getContext());
	  categoryLegendWidth = SwingConvert.dpValueOf( uiThemeControl != null ? SwingConvert.stringToInteger( uiThemeControl.controlParameter("Category.Legend.Width","240")) : 240, getContext());
	  categoryMinimumTextSpacing = SwingConvert.dpValueOf( uiThemeControl != null ? SwingConvert.stringToInteger( uiThemeControl.controlParameter("Category.MinimumTextSpacing","14")) : 14, getContext());
	  
	  sectionFontSize = SwingConvert.dpValueOf( uiThemeControl != null ? SwingConvert.stringToInteger( uiThemeControl.controlParameter("Section.FontSize","12")) : 12, getContext());
	  
	  // Colours are parsed from hex strings such as "CCCCCC". Line colour is used for axes and
	  // ticks, and text colour for labels and the legends.
	  lineColor = SwingConvert.stringToUIColor( uiThemeControl != null ? uiThemeControl.controlParameter("Line.Color","CCCCCC") : "CCCCCC");
	  textColor = SwingConvert.stringToUIColor( uiThemeControl != null ? uiThemeControl.controlParameter("Text.Color","FFFFFF") : "FFFFFF");
	}

	//================================================================================
	// Display functions
	//================================================================================

	@Override
	public void onDraw(Canvas parentCanvas)
	{
		super.onDraw(parentCanvas);
		// Nothing is drawn while the configuration could not be read.
		if (chartConfig == null)
			return;
		
		// A width change after the first layout, such as a rotation, forces the legends to be
		// rebuilt at the new width. The category legend needs its own refresh flag because
		// showCategoryLegend keeps an existing view otherwise.
		if ((!shouldDrawStats) && (frameWidth != getWidth()))
		{
		  this.refreshUI_categoryLegend = true;
		  shouldDrawStats = true;		  
		}

		// The frame size must be stored before showStat runs, because the legends are sized from
		// frameWidth and frameHeight.
		frameWidth = getWidth();
		frameHeight = getHeight();
		
		// Keeps the control properties' frame in step with the real view size on every draw.
		controlProperties.setFrame(0,0,frameWidth,frameHeight);

		currentCanvas = parentCanvas;
		originPoint.set(0,0);
		xStartPoint.set(0,0);
		xEndPoint.set(0,0);
		yStartPoint.set(0,0);
		yEndPoint.set(0,0);
		
		//------------------------
		// Draw the background color
		//------------------------
		if (chartConfig.getBackgroundColor() != null)
		{
			Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			// Fills the whole canvas with the configured background colour before anything else is
			// painted.
			parentCanvas.drawColor(chartConfig.getBackgroundColor().intValue());
			parentCanvas.drawBitmap(bitmap, 0, 0, null);
		}
		
		// The legends are built before any drawing because drawAxis and the pie and mask routines
		// read the legend frame sizes to leave room for them.
		if (shouldDrawStats)
		{
		  shouldDrawStats = false;
		  showStat();
		}
		
		//------------------------
		// Draw the current values
		//------------------------
		if (hasData) 
		{		  
		  // The order matters: drawAxis sets the origin, the axis ends and categorySpacing, which
		  // drawCategory and drawSeries then use. For pie and mask charts loadData turns the axis
		  // and categories off, and those routines compute their own geometry.
		  if (showAxis)
		    drawAxis();
		  
		  if (showCategory)
		    drawCategory();
		  
		  drawSeries();		  
		}
		
		// The value label is drawn last so it stays on top of the series.
		if (drawSerieDataValue)
		{
		  this.drawSerieDataValue();
		}
	}

	//================================================================================
	// Draw section data
	//================================================================================

	private void drawAxis()
	{
	    // Everything is drawn onto currentCanvas, the canvas handed to the current onDraw, so
	    // drawAxis only works during a draw.
	    if (currentCanvas != null)
	    {
	      //--- axis color ------
	      Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	      axisPaint.setStyle(Paint.Style.STROKE);
	      axisPaint.setStrokeWidth(1);
	      axisPaint.setColor(lineColor);
	      
	      //--- calculate ------- 
	      float zeroPosX = (float)(marginLeft + ((minimumDisplayValueX < 0) ? 
	                                                Math.round(Math.abs(minimumDisplayValueX) * (frameWidth - marginLeft - marginRight)/(maximumDisplayValueX - minimumDisplayValueX)) 
	                                              : 0)
	                               - 0.5 );
	      
	      // The origin sits inside the plot when the display minimum is negative, at the fraction
	      // of the plot that the negative range takes. For example, with width 500, margins 66 and
	      // 40, and an X range of -100 to 300, the zero offset is round(100*394/400) = 99, so
	      // zeroPosX = 66 + 99 - 0.5 = 164.5. With height 600, bottom margin 96, a 64 px legend,
	      // top margin 4 and a Y range of -50 to 200, the offset is round(50*436/250) = 87, so
	      // zeroPosY = 417.
	      float zeroPosY = (float)(frameHeight - marginBottom -
	                                ((minimumDisplayValueY < 0) ? 
	                                    Math.round(Math.abs(minimumDisplayValueY) * (frameHeight - this.marginBottom - (this.serieLegendView != null ? this.serieLegendView.getFrameHeight() : 0) - this.marginTop)/(maximumDisplayValueY - minimumDisplayValueY)) 
	                                  : 0));
	      
	      // The X axis runs across the full plot at the origin height, and the Y axis runs from
	      // the bottom margin up to just below the serie legend.
	      originPoint = new PointF(zeroPosX,zeroPosY);
	      xStartPoint = new PointF(marginLeft,originPoint.y);
	      xEndPoint = new PointF(frameWidth - marginRight,originPoint.y);
	      yStartPoint = new PointF(originPoint.x,frameHeight - marginBottom);
	      yEndPoint = new PointF(originPoint.x,marginTop + (this.serieLegendView != null ? this.serieLegendView.getFrameHeight() : 0));
	      
	      // Each axis overshoots by markSize past its start, so it reads as a tick at the origin.
	      currentCanvas.drawLine(xStartPoint.x - markSize, xStartPoint.y, xEndPoint.x, xEndPoint.y, axisPaint);
	      currentCanvas.drawLine(yStartPoint.x, yStartPoint.y + markSize, yEndPoint.x, yEndPoint.y, axisPaint);
	      
	    //----------------------------------------
	    // Draw zero section value.
	    //----------------------------------------
	    Paint dataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    dataPaint.setTextSize(sectionFontSize);
	    float textHeight = dataPaint.descent() - dataPaint.ascent();
	    
	    // The zero label sits 10 px left of the origin and one text height below it, so it does
	    // not overlap the axes.
	    PointF textPoint = new PointF(Math.round(originPoint.x - dataPaint.measureText("0") - 10),
	                                  Math.round(originPoint.y + textHeight));
	    dataPaint.setColor(textColor);
	    currentCanvas.drawText("0",textPoint.x,textPoint.y,dataPaint);
	    
	    //----------------------------------------
	    // Draw x axis sections
	    //----------------------------------------
	    if (sectionIntervalX > 0)
	    {
	      // The sections are drawn only when a step was chosen. A step of 0 would otherwise make
	      // the section loops run without end.
	      drawSectionX();
	    }
        //----------------------------------------
        // Draw y axis sections
        //----------------------------------------
	    if (sectionIntervalY > 0)
	    {
	      drawSectionY();
	    }

	    //-------------------------------
	    // Calculate spacing between bars
	    //-------------------------------
	    if (showCategory)
	    {
  	    // The bar orientation of the first series decides the direction of the category bands for
  	    // the whole chart. For example, a plot width of 295.5 px and 4 labels give a
  	    // categorySpacing of 73.875.
  	    if (this.chartConfig.getSeries().get(0).getDrawingOrientationType() == SwingChartDrawingOrientationType.Horizontal)
  	    {
  	      categorySpacing = (originPoint.y - yEndPoint.y)/chartConfig.getCategory().getLabels().size();
  	    }
  	    else
  	    {
  	      categorySpacing = (xEndPoint.x - originPoint.x)/chartConfig.getCategory().getLabels().size();
  	    }
	    }
	    
	    }
	}
	
	private void drawSectionX()
	{
	  // Both helpers share one line paint, one text paint and the display mask, and draw the
	  // positive sections first and then the negative ones.
	  Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	  progressPaint.setColor(lineColor);
	  progressPaint.setStyle(Paint.Style.STROKE); 
      
      Paint dataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      dataPaint.setColor(textColor);
      dataPaint.setTextSize(sectionFontSize);
      
      String strMask = this.chartConfig.getDisplayMask();
      float textHeight = dataPaint.descent() - dataPaint.ascent();
      
      // Positive sections run from one step up to the display maximum, and negative sections from
      // minus one step down to the display minimum. The zero position is left to drawAxis, which
      // labels it "0".
      drawSectionXPositive(progressPaint, dataPaint, textHeight, strMask);      
      drawSectionXNegative(progressPaint, dataPaint, textHeight, strMask); 
	}
	
	private void drawSectionX(double value, Paint progressPaint, Paint dataPaint, float textHeight, String strMask)
	{
      // Each sign is scaled by its own side of the origin, to which drawAxis gives the same pixels
      // per unit: 100 of 500 over 328.5 px lands 66 px right of the origin, and -100 lands 66 px left of it.
      float posX = originPoint.x + ((value > 0) ? Math.round((xEndPoint.x - originPoint.x)*value/maximumDisplayValueX)
                                                : -Math.round((originPoint.x - xStartPoint.x)*value/minimumDisplayValueX));      
      currentCanvas.drawLine(posX, yEndPoint.y, posX, originPoint.y + markSize, progressPaint);
      
      // The display mask is a format string applied to the value's string form; without a mask the
      // string is used as it is.
      String strSectionValue = String.format((strMask == null ? "%s" : strMask), SwingConvert.doubleToString(value));
      float widthText = dataPaint.measureText(strSectionValue);
      // Both anchor points are computed, and drawTextVertical picks one. Rotated text is shifted a
      // third of the text height right of the tick and starts one text width below the axis, so it
      // reads upward and ends just under the tick. Horizontal text is centred on the tick below
      // the axis.
      PointF textPointVertical = new PointF(posX + textHeight/3, Math.round(originPoint.y + widthText + markSize + 4));      
      PointF textPointHorizontal = new PointF(posX - widthText/2, Math.round(originPoint.y + textHeight + markSize + 4));      
      
      drawTextVertical(strSectionValue, currentCanvas, textPointVertical, textPointHorizontal, dataPaint);
	}
	
    private void drawSectionXPositive(Paint progressPaint, Paint dataPaint, float textHeight, String strMask)
    {
      // The values are accumulated step by step, so with a maximum of 500 and a step of 100 the
      // lines are drawn at 100, 200, 300, 400 and 500.
      for (double value = sectionIntervalX; value <= maximumDisplayValueX; value = value + sectionIntervalX) 
      {
        this.drawSectionX(value, progressPaint, dataPaint, textHeight, strMask);
      }
    }	
    
    private void drawSectionXNegative(Paint progressPaint, Paint dataPaint, float textHeight, String strMask)
    {
      // This mirrors the positive loop: a minimum of -100 and a step of 100 give a single line at
      // -100.
      for (double value = -sectionIntervalX; value >= minimumDisplayValueX; value = value - sectionIntervalX) 
      {
        this.drawSectionX(value, progressPaint, dataPaint, textHeight, strMask);
      }      
    }
    
    private void drawSectionY()
    {
      Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      progressPaint.setColor(lineColor);
      progressPaint.setStyle(Paint.Style.STROKE); 
      
      Paint dataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      dataPaint.setColor(textColor);
      dataPaint.setTextSize(sectionFontSize);
      float textHeight = dataPaint.descent() - dataPaint.ascent(); 
      
      String strMask = this.chartConfig.getDisplayMask();
      
      this.drawSectionYPositive(progressPaint, dataPaint, textHeight, strMask);
      this.drawSectionYNegative(progressPaint, dataPaint, textHeight, strMask);
    }
    
    private void drawSectionYPositive(Paint progressPaint, Paint dataPaint, float textHeight, String strMask)
    {
      for (double value = sectionIntervalY; value <= maximumDisplayValueY; value = value + sectionIntervalY) 
      {
        // The value is scaled on the upper half of the axis, so the display maximum lands on
        // yEndPoint. For example, 100 of 200 over 200 px is 100 px above the origin. Each gridline
        // spans from the tick left of the Y axis to the right end of the plot.
        float posY = (originPoint.y - Math.round((originPoint.y - yEndPoint.y)*value/maximumDisplayValueY));
        currentCanvas.drawLine(originPoint.x - markSize, posY, xEndPoint.x, posY, progressPaint);
        
        String strSectionValue = String.format((strMask != null ? strMask : "%s"), SwingConvert.doubleToString(value));
        // The label is right-aligned to end 4 px left of the tick, and it is vertically centred by
        // dropping the baseline half a text height below the line.
        PointF textPoint = new PointF(Math.round(originPoint.x - dataPaint.measureText(strSectionValue) - markSize - 4), posY + textHeight/2);
        currentCanvas.drawText(strSectionValue,textPoint.x,textPoint.y,dataPaint);
      }      
    }
    
    private void drawSectionYNegative(Paint progressPaint, Paint dataPaint, float textHeight, String strMask)
    {
      for (double value = -sectionIntervalY; value >= minimumDisplayValueY; value = value - sectionIntervalY) 
      {
        // Zero is skipped so that no line is drawn over the X axis at the origin.
        if (value != 0)
        {
          // The value and the display minimum are both negative, so their ratio is positive and
          // the line lands below the origin. At the display minimum it reaches yStartPoint.
          float posY = (originPoint.y + Math.round((yStartPoint.y - originPoint.y)*value/minimumDisplayValueY));
          currentCanvas.drawLine(originPoint.x - markSize, posY, xEndPoint.x, posY, progressPaint);
          
          String strSectionValue = String.format((strMask != null ? strMask : "%s"), SwingConvert.doubleToString(value));
          PointF textPoint = new PointF(Math.round(originPoint.x - dataPaint.measureText(strSectionValue) - markSize - 4), posY + textHeight/2);
          currentCanvas.drawText(strSectionValue,textPoint.x,textPoint.y,dataPaint);
        }
      }     
    }
    //================================================================================
    // Draw category data
    //================================================================================
	  private void drawCategory()
	  {
	    //------------------------
	    // paint & data
	    //------------------------
	    Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    // Ticks and labels follow the orientation of the first series: for horizontal bars the
	    // categories run up the left side, and otherwise they run along the bottom. Labels are
	    // thinned so that consecutive drawn labels are at least categoryMinimumTextSpacing apart.
	    progressPaint.setStyle(Paint.Style.STROKE);
	    progressPaint.setStrokeWidth(1);	    
	    
	    Paint dataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);  
      dataPaint.setTextSize(SwingConvert.dpValueOf(11, getContext()));      
	    
	    // For horizontal bars the ticks sit on the left edge of the plot when X goes negative, so
	    // they clear the bars that extend left of the origin.
	    if (this.chartConfig.getSeries().get(0).getDrawingOrientationType() == SwingChartDrawingOrientationType.Horizontal)
	    {
        float currentY = originPoint.y;
        float currentX = (minimumDisplayValueX < 0) ? xStartPoint.x
                                                        : originPoint.x;	      
        boolean showTextForData = true;
        float previousY = 0;
        //--------------------
        for (String key : chartConfig.getCategory().getLabels())
        {
          progressPaint.setColor(lineColor);          

          // The ticks go upward from the origin, one per label, each at the lower edge of its
          // band, and they are snapped to half pixels for crisp one-pixel lines.
          PointF startPoint = new PointF(currentX, Math.round(currentY) - 0.5f);
          PointF endPoint = new PointF(currentX - markSize, Math.round(currentY) - 0.5f);
          currentCanvas.drawLine(startPoint.x, startPoint.y, endPoint.x, endPoint.y, progressPaint);
          
          if (showTextForData)
          {
            float textHeight = dataPaint.descent() - dataPaint.ascent();
            float widthText = dataPaint.measureText(key);
            int pad = SwingConvert.dpValueOf(4, getContext());
            
            // The label is right-aligned 4 dp left of the tick and vertically centred in the band
            // above the tick, since the band spans from this tick up to the next one.
            PointF textPoint = new PointF(endPoint.x - widthText - pad, (float)(endPoint.y - (categorySpacing/2) + textHeight/2));
                        
            dataPaint.setColor(textColor);          
          
            currentCanvas.drawText(key, textPoint.x, textPoint.y, dataPaint);
            // previousY moves only here, so it always holds the position of the last label that
            // was actually drawn.
            previousY = endPoint.y;
          }
          
          currentY = (float)(currentY - categorySpacing);
          
          // previousY moves only when a label is drawn, so labels are thinned to at least
          // categoryMinimumTextSpacing apart.
          showTextForData = (previousY - currentY >= this.categoryMinimumTextSpacing);  
        }
        //--- last point ---
        {
          // A closing tick at the top of the plot marks the upper edge of the last band.
          PointF endPoint = new PointF(currentX - 0.5f,yEndPoint.y);
          PointF startPoint = new PointF(currentX - markSize - 0.5f,yEndPoint.y);
          currentCanvas.drawLine(endPoint.x, endPoint.y, startPoint.x, startPoint.y, progressPaint);
        }
        
	    }
	    else
	    {	      
        // Vertical bands start at the origin, so a negative X range is not used here. For example,
        // with a spacing of 10 and a minimum of 14, labels at 0 and 20 are drawn and the one at 10
        // is skipped.
        float currentX = originPoint.x; 
	      boolean showTextForData = true;
	      float previousX = 0;
        //--------------------
        for (String key : chartConfig.getCategory().getLabels())
        {
          progressPaint.setColor(lineColor);          
          
          PointF currentPoint = new PointF(Math.round(currentX) - 0.5f,originPoint.y);
          PointF endPoint = new PointF(Math.round(currentX) - 0.5f,originPoint.y + markSize);
          currentCanvas.drawLine(currentPoint.x, currentPoint.y, endPoint.x, endPoint.y, progressPaint);
          
          if (showTextForData)
          {
            float widthText = dataPaint.measureText(key);
            float textHeight = dataPaint.descent() - dataPaint.ascent();
            int pad = SwingConvert.dpValueOf(4, getContext());
            // Each label is centred in its band. Rotated text starts 4 dp above the bottom of the
            // view and reads upward; horizontal text sits four paddings above the bottom edge.
            PointF textPointVertical = new PointF(Math.round(currentX + categorySpacing/2 + textHeight/2), this.frameHeight - pad);
            PointF textPointHorizontal = new PointF(Math.round(currentX + (categorySpacing/2) - widthText/2), this.frameHeight - pad*4);
                        
            dataPaint.setColor(textColor);          
          
            drawTextVertical(key, currentCanvas, textPointVertical, textPointHorizontal, dataPaint);

            previousX = currentX;
          }
          
          currentX = (float) (currentX + categorySpacing);

          // As in the horizontal case, the distance is measured from the last drawn label, not
          // from the last tick.
          showTextForData = (currentX - previousX >= this.categoryMinimumTextSpacing);          
        }
        
        //--- last point ---
        {
          PointF currentPoint = new PointF(xEndPoint.x - 0.5f,originPoint.y);
          PointF endPoint = new PointF(xEndPoint.x - 0.5f,originPoint.y + markSize);
          currentCanvas.drawLine(currentPoint.x, currentPoint.y, endPoint.x, endPoint.y, progressPaint);
        }
	    }	    
	  }
	  //================================================================================
	  // Draw serie data       
	  //================================================================================
    
    private void drawSeries()
    {
        // The hit-test list is rebuilt by every draw, so it always matches what is on screen.
        this.serieDataItems.clear();
        // Restores any canvas state saved for a value label before series are drawn; the marker
        // returns to -1.
        if (this.drawSerieDataValueSaveCount != -1)
        {
          currentCanvas.restoreToCount(this.drawSerieDataValueSaveCount);
          this.drawSerieDataValueSaveCount = -1;
        }
        // Only visible bar series count toward splitting each category band between side-by-side
        // bars.
        int amountBarSerie = 0;
        for (SwingChartSerie serie : chartConfig.getSeries())
        {
            if (serie.getChartType() == SwingChartType.Bar && serie.isVisible())
                amountBarSerie++;
        }
        
        float displacementWithIntervalSeries = 35;            
        // Bars are 35 px wide unless the visible bars plus one gap would not fit in a band. For
        // example, with 2 bar series and a spacing of 73.875, 3*35 = 105 is too wide, so the width
        // becomes round(73.875/3) = 25.
        displacementWithIntervalSeries = (amountBarSerie+1) * displacementWithIntervalSeries > categorySpacing ? Math.round(categorySpacing / (amountBarSerie+1) ) : displacementWithIntervalSeries;
        
        // Stacking is chosen from the first series' type and the configuration, and it then stacks
        // every series in the list in list order at each category.
        if (chartConfig.getSeries().get(0).getChartType() == SwingChartType.Bar && this.chartConfig.isCumulateSeries())
        {
          if (this.chartConfig.getSeries().get(0).getDrawingOrientationType() == SwingChartDrawingOrientationType.Horizontal)
          {
            // The stack is centred on the band: for horizontal bars the bar spans from
            // initialPoint up by its thickness, so the start is half a thickness below the band
            // centre.
            int initialPoint = (int)(originPoint.y - (categorySpacing/2) + displacementWithIntervalSeries/2);
            drawBarCumulativeSerieHorizontal(this.chartConfig.getSeries(), displacementWithIntervalSeries, initialPoint);
          }
          else
          {
            int initialPoint = (int)(originPoint.x + (categorySpacing/2) - displacementWithIntervalSeries/2);
            drawBarCumulativeSerie(this.chartConfig.getSeries(), displacementWithIntervalSeries, initialPoint);
          }
        }
        else
        {
          // lastDiff and lastDiffHorizontal offset each later bar by one bar width, so the bars of
          // one category sit side by side.
          int lastDiff = 0;
          int lastDiffHorizontal = 0;
          for (SwingChartSerie serie : chartConfig.getSeries())
          {
              if (serie.getChartType() == SwingChartType.Bar && serie.isVisible())
              {                  
                if (chartConfig.getSeries().get(0).getDrawingOrientationType() == SwingChartDrawingOrientationType.Horizontal)
                {
                  // Horizontal groups are centred on the band centre, and each later series sits
                  // one width higher. For example, with an origin at 417, a spacing of 73.875, 2
                  // series and a width of 25, the first bar spans 380 to 405 and the second 355 to
                  // 380.
                  int initialPoint = (int) (originPoint.y - (categorySpacing/2) + (amountBarSerie*displacementWithIntervalSeries)/2 - lastDiffHorizontal);
                  drawBarSerieHorizontal(serie, displacementWithIntervalSeries, initialPoint);
                  lastDiffHorizontal += displacementWithIntervalSeries;
                }
                else
                {
                  // Vertical groups are centred in the band. For example, with an origin at 164.5,
                  // a spacing of 73.875 and 2 bars 25 px wide, the first bar starts at
                  // (int)176.4375 = 176 and the second at 201.
                  int initialPoint = (int) (originPoint.x + (categorySpacing/2) - (amountBarSerie*displacementWithIntervalSeries)/2 + lastDiff);                
                  drawBarSerie(serie, displacementWithIntervalSeries, initialPoint);
                  lastDiff += displacementWithIntervalSeries;
                }
              }
          }
        }
        
        // Types are drawn in fixed passes, so lines lie over bars, and points, pies, masks and XY
        // points lie over lines, whatever order the series are configured in.
        for (SwingChartSerie serie : chartConfig.getSeries())
        {
            if (serie.getChartType() == SwingChartType.Line && serie.isVisible()) 
                drawLineSerie(serie);
        }
        
        for (SwingChartSerie serie : chartConfig.getSeries())
        {
            if (serie.getChartType() == SwingChartType.LineWithMarks && serie.isVisible()) 
                drawLineWithMarksSerie(serie);
        }
        
        for (SwingChartSerie serie : chartConfig.getSeries())
        {
            if (serie.getChartType() == SwingChartType.Point && serie.isVisible())
                drawPointSerie(serie);
        }
        
        // Pie, mask and XY point series do not use the category bands, and each of them computes
        // its own geometry.
        for (SwingChartSerie serie : chartConfig.getSeries())
        {
            if (serie.getChartType() == SwingChartType.Pie && serie.isVisible())
                drawPieSerie(serie);
            else if (serie.getChartType() == SwingChartType.Mask && serie.isVisible())
            {
              drawMaskSerie(serie);
            }
            else if (serie.getChartType() == SwingChartType.PointXY && serie.isVisible())
            {
              drawPointXYSerie(serie);
            }
        }
        
        // Average lines are drawn last for every visible series except pies and masks, so they
        // stay visible above the data.
        for (SwingChartSerie serie : chartConfig.getSeries())
        {
            if (serie.getChartType() != SwingChartType.Pie && serie.getChartType() != SwingChartType.Mask && serie.isVisible())
                drawSerieAverage(serie);
        }
        
        // Each remembered label is matched by serie code and primary key against the items just
        // drawn. On a match it becomes the current label, with the item's new rectangle, and a
        // redraw is requested.
        if (this.refreshSerieDataDisplay)
        {
          this.refreshSerieDataDisplay = false;
          for (SwingChartSerieDataDisplay serieDataDisplay : this.serieDataDisplayList)
          {
            for (SwingChartSerieDataItem serieDataItem : serieDataItems)
            {
              if (serieDataItem.getSerie().getSerieCode().equals(serieDataDisplay.getSerieCode()) &&
                  serieDataItem.getPrimaryKeyValue().equals(serieDataDisplay.getPrimaryKey()))
              {
                // Only the first matching item per remembered label is used, because of the break
                // below.
                this.currentSerieDataDisplay = serieDataDisplay;
                this.currentSerieItemDrawRect = serieDataItem.getDrawRect();
                this.drawSerieDataValue = true;
                this.invalidate();
                break;
              }
            }
          }
        }
    }
    
    private void drawBarCumulativeSerie(ArrayList<SwingChartSerie> series, float displacement, int initialPoint)
    {      
      // Stacks one bar per category. In each category positive values build upward from the origin
      // and negative values downward, each segment starting where the previous segment of the same
      // sign ended.
      int index = 0;
      
      float currentX = initialPoint;
      float startPoint = 0;
      
      // The number of categories is taken from the first series, and every other series is read at
      // the same indexes.
      int countY = series.get(0).getDataY().size();
      
      double currentValue = 0;
      Integer currentColor;
      
      while (index < countY)
      {
        float positiveSum = 0;
        float negativeSum = 0;
        
        for (SwingChartSerie serie : series)
        {
          currentValue = serie.getDataY().get(index);
          currentColor = serie.getDynamicColor().get(index);          
          currentColor = currentColor != null ? currentColor : serie.getSerieColor();
          
          if (currentValue != 0)
          {
              // The segment height in pixels is positive for both signs, because a negative value
              // divided by the negative display minimum is positive.
              startPoint = (currentValue > 0) ? Math.round((originPoint.y - yEndPoint.y)*currentValue/maximumDisplayValueY)
                                              : Math.round((yStartPoint.y - originPoint.y)*currentValue/minimumDisplayValueY);
          }
          else
          {
              startPoint = 0;
          }

          // For example, with 200 px above the origin for a maximum of 100, the values 20 and 30
          // become segments 40 and 60 px high. The first covers origin-40 to origin and the second
          // origin-100 to origin-40.
          RectF rect = new RectF(currentX, originPoint.y - startPoint - positiveSum, currentX + displacement, originPoint.y - positiveSum);
          if (currentValue < 0)
            rect = new RectF(currentX, originPoint.y + negativeSum, currentX + displacement, originPoint.y + negativeSum + startPoint);
          
          if (currentValue != 0)
          {
            Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            progressPaint.setStyle(Paint.Style.FILL); 
            progressPaint.setColor(currentColor);
            
            currentCanvas.drawRect(rect, progressPaint);
            
            if (currentValue > 0)
            {
              // The sums advance only for drawn, non-zero segments, so a zero value adds no gap.
              positiveSum = positiveSum + startPoint;
            }
            else
            {
              negativeSum = negativeSum + startPoint;
            }
          }
          
          //--------- Add rect to data items
          String primaryKey = chartConfig.getCategory().getPrimaryKeyValues().get(index);
          // Zero values still get a data item, with a zero-height rectangle, so every series has
          // one entry per category.
          RectF drawRect = new RectF(rect.left,rect.top, rect.right, rect.bottom);
          SwingChartSerieDataItem dataItem = new SwingChartSerieDataItem(serie, primaryKey, -1, currentValue, drawRect);
          this.serieDataItems.add(dataItem);          
        }
        
        // The next stack starts one band to the right at the same offset within its band.
        currentX = (float) (currentX + categorySpacing);
        index++;
      }
    }
    
    private void drawBarSerie(SwingChartSerie serie, float displacement, float initialPoint)
    {  
      //--- 3D Display ----
      int widthThickness = (int)(displacement/3);
      
      // widthThickness, a third of the bar width (25 px gives 8), is the depth of the 3D faces.
      // Each value draws one bar starting at initialPoint in its band, and the bars of successive
      // values are one band apart.
      int index = 0;
      
      float currentX = initialPoint;
      float startPoint = 0;
      double currentValue = 0;
      Integer currentColor;
      int serieColor = serie.getSerieColor();
      
      for (Double dataItem : serie.getDataY())
      {
      	currentValue = dataItem;
      	
        currentColor = serie.getDynamicColor().get(index);
        
        int barColor = serieColor;
        if (currentColor != null)
        {
          barColor = currentColor;
        }
      	    	
        if (currentValue > 0)
        {
          // For a negative value startPoint is negative and the bar extends below the origin. Each
          // sign is scaled by its own side of the origin, to which drawAxis gives the same pixels
          // per unit; with no positive value the maximum display value is 0.
          startPoint = Math.round((originPoint.y - yEndPoint.y)*currentValue/maximumDisplayValueY);
        }
        else if (currentValue < 0)
        {
          startPoint = -Math.round((yStartPoint.y - originPoint.y)*currentValue/minimumDisplayValueY);
        }
        else
        {
          startPoint = 0;
        }
                
        //------ calculate position where the top will be shown ----
        
        float maxY = 0;
        // maxY is the height of the bar's top above the origin: the bar height for positive values
        // and 0 for negative ones, whose top edge is the axis itself.
        if (currentValue > 0)
        {
          maxY = startPoint;
        }
        else if (currentValue < 0)
        {
          maxY = 0;
        }
        else
        {
          maxY = 0;
        }
        
        //------ draw bar -------
        RectF rect = new RectF(currentX, originPoint.y - startPoint, currentX + displacement, originPoint.y);
        // For a negative value startPoint is negative, so origin.y - startPoint lies below the
        // axis and the rectangle runs from the axis downward.
        if (currentValue < 0)
          rect = new RectF(currentX, originPoint.y, currentX + displacement, originPoint.y - startPoint);
        
        if (currentValue != 0)
        {
          Paint barPrimaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);          
          barPrimaryPaint.setStyle(Paint.Style.FILL); 
          barPrimaryPaint.setColor(barColor);
          
          currentCanvas.drawRect(rect, barPrimaryPaint);
          
          // The top face is a parallelogram slanting up and right by the depth, 20% lighter. The
          // right face joins the bar's right edge to the shifted top and is 20% darker, which
          // gives an oblique 3D look.
          if (draw3d)
          {
            //--- draw top outline ------
            int color = changeTintColor(barColor, 1.2f);
            barPrimaryPaint.setColor(color);
            Path path = new Path();
            path.moveTo(currentX, originPoint.y - maxY);
            path.lineTo(currentX + widthThickness, originPoint.y - maxY - widthThickness);
            path.lineTo(currentX + displacement + widthThickness, originPoint.y - maxY - widthThickness);
            path.lineTo(currentX + displacement, originPoint.y - maxY);
            path.close();
            currentCanvas.drawPath(path, barPrimaryPaint);

            //--- draw right outline ------
            barPrimaryPaint.setColor(changeTintColor(barColor, 0.8f));
            Path pathSide = new Path();
            pathSide.moveTo(currentX + displacement, originPoint.y);
            pathSide.lineTo(currentX + displacement, originPoint.y - maxY);
            pathSide.lineTo(currentX + displacement + widthThickness, originPoint.y - maxY - widthThickness);
            pathSide.lineTo(currentX + displacement + widthThickness, originPoint.y - widthThickness);
            pathSide.close();
            currentCanvas.drawPath(pathSide, barPrimaryPaint);
          }
        }
        
        // Negative bars also get a darker right face, running from the axis down to the bar's
        // bottom edge and slanted by the depth.
        if (draw3d && currentValue < 0) //for negative values
        {
          //--- right outline
          Paint barPrimaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);          
          barPrimaryPaint.setStyle(Paint.Style.FILL); 
          barPrimaryPaint.setColor(changeTintColor(barColor, 0.8f));
          
          Path pathSide = new Path();
          pathSide.moveTo(currentX + displacement, originPoint.y);
          pathSide.lineTo(currentX + displacement, originPoint.y - startPoint);
          pathSide.lineTo(currentX + displacement + widthThickness, originPoint.y - startPoint - widthThickness);
          pathSide.lineTo(currentX + displacement + widthThickness, originPoint.y - widthThickness);
          pathSide.close();
          currentCanvas.drawPath(pathSide, barPrimaryPaint);
        }
        
        //------ add rect to the list of data items -----
        String primaryKey = chartConfig.getCategory().getPrimaryKeyValues().get(index);
        // In 3D the hit rectangle is widened right and raised by the depth, so taps on the drawn
        // faces also select the bar.
        RectF drawRect = new RectF(rect.left,rect.top - (draw3d ? widthThickness : 0), rect.right + (draw3d ? widthThickness : 0), rect.bottom);
        SwingChartSerieDataItem serieDataItem = new SwingChartSerieDataItem(serie, primaryKey, -1, currentValue, drawRect);
        this.serieDataItems.add(serieDataItem);
        
        currentX = (float) (currentX + categorySpacing);
        
        index++;
      }
      
      // A white line is drawn over the X axis after the bars, so the axis stays visible on top of
      // the bar bases and faces.
      if (draw3d)
      {
        //--- draw axis bottom ---
        Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(Color.WHITE);   
        PointF currentPoint = new PointF(xStartPoint.x - markSize, xStartPoint.y);
        PointF endPoint = new PointF(xEndPoint.x, xEndPoint.y);
        currentCanvas.drawLine(currentPoint.x, currentPoint.y, endPoint.x, endPoint.y, progressPaint);
      }
    }

    
    private void drawBarSerieHorizontal(SwingChartSerie serie, float displacement, int initialPoint)
    {
        // Each value gets a bar growing right from the origin for positive values and left for
        // negative ones. Successive values move one band upward, and each bar spans from currentY
        // up by its thickness.
        int index = 0;
        
        float currentY = initialPoint;
        float startPoint = 0;
        double currentValue = 0;
        Integer currentColor;
        int serieColor = serie.getSerieColor();
        
        for (Double dataItem : serie.getDataY()) 
        {  
          currentValue = dataItem;
          
          currentColor = serie.getDynamicColor().get(index);
          
          int barColor = serieColor;
          if (currentColor != null)
          {
            barColor = currentColor;
          }
          
          if (currentValue != 0)
          {
            // The negative branch negates the scaled length, so startPoint is negative and the bar
            // extends left of the origin. For example, -50 of -100 over 150 px gives -75.
            startPoint = (currentValue > 0) ? Math.round( (xEndPoint.x - originPoint.x)*currentValue/maximumDisplayValueX)
                                            : -Math.round((originPoint.x - xStartPoint.x)*currentValue/minimumDisplayValueX);
          }
          else
          {
              startPoint = 0;
          }
          
          // For a positive value the rectangle runs from the origin right to the bar end; for a
          // negative value the two ends are swapped so that left stays below right.
          RectF rect = new RectF(originPoint.x, currentY - displacement, originPoint.x + startPoint, currentY);
          if (currentValue < 0)
            rect = new RectF(originPoint.x + startPoint, currentY - displacement, originPoint.x, currentY);
          
          if (currentValue != 0)
          {
              Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
              progressPaint.setStyle(Paint.Style.FILL); 
              progressPaint.setColor(barColor);
              currentCanvas.drawRect(rect, progressPaint);
          }
          String primaryKey = chartConfig.getCategory().getPrimaryKeyValues().get(index);
          RectF drawRect = new RectF(rect.left,rect.top, rect.right, rect.bottom);
          SwingChartSerieDataItem serieDataItem = new SwingChartSerieDataItem(serie, primaryKey, -1, currentValue, drawRect);
          this.serieDataItems.add(serieDataItem);


          // The bars advance upward because screen Y decreases toward the top.
          currentY = (float) (currentY - categorySpacing);
          index++;
        }
        
    }

    private void drawBarCumulativeSerieHorizontal(ArrayList<SwingChartSerie> series, float displacement, int initialPoint)
    {      
      // Horizontal version of the stacked bars: in each category positive values extend right from
      // the origin and negative values extend left, each continuing from the previous segment of
      // the same sign.
      int index = 0;
      float currentY = initialPoint;
      float startPoint = 0;
      
      int countY = series.get(0).getDataY().size();
      
      double currentValue = 0;
      Integer currentColor;
      
      while (index < countY)
      {
        float positiveSum = 0;
        float negativeSum = 0;
        
        for (SwingChartSerie serie : series)
        {
          currentValue = serie.getDataY().get(index);
          currentColor = serie.getDynamicColor().get(index);          
          currentColor = currentColor != null ? currentColor : serie.getSerieColor();
          
          if (currentValue != 0)
            startPoint = (currentValue > 0) ? Math.round((xEndPoint.x - originPoint.x)*currentValue/maximumDisplayValueX)
                                            : -Math.round((originPoint.x - xStartPoint.x)*currentValue/minimumDisplayValueX);
          else
            startPoint = 0;

          // For example, values 20, 30 and -10 with 150 px per 100 give segments 30 and 45 px long
          // going right, from origin to +30 and from +30 to +75, and a 15 px segment going left.
          RectF rect = new RectF(originPoint.x + positiveSum, currentY - displacement, originPoint.x + positiveSum + startPoint, currentY);
          if (currentValue < 0)
            rect = new RectF(originPoint.x + startPoint - negativeSum, currentY - displacement, originPoint.x - negativeSum, currentY);
          
          if (currentValue != 0)
          {
            Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            progressPaint.setStyle(Paint.Style.FILL); 
            progressPaint.setColor(currentColor);
            
            currentCanvas.drawRect(rect, progressPaint);
            
            if (currentValue > 0)
            {
              positiveSum = positiveSum + startPoint;
            }
            else
            {
              // startPoint is negative here, so subtracting it makes negativeSum grow as a
              // positive distance left of the origin.
              negativeSum = negativeSum - startPoint;
            }
          }
          
          //--- Add rect to data items
          String primaryKey = chartConfig.getCategory().getPrimaryKeyValues().get(index);
          RectF drawRect = new RectF(rect.left,rect.top, rect.right, rect.bottom);
          SwingChartSerieDataItem dataItem = new SwingChartSerieDataItem(serie, primaryKey, -1, currentValue, drawRect);
          this.serieDataItems.add(dataItem);          
        }
        
        currentY = (float) (currentY - categorySpacing);
        index++;
      }
    }
        
    private void drawPointSerie(SwingChartSerie serie)
    {
        // Each value becomes an 8×8 square at the centre of its category band. The recorded hit
        // square is 16×16 so that small marks are easier to tap.
        int serieColor = serie.getSerieColor().intValue();
        Paint paintMark = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintMark.setColor(serieColor);
        paintMark.setStyle(Paint.Style.FILL);

        double currentValue = 0;
        float startPoint = 0;
        int index = 0;
        
        // The first mark sits at the centre of the first band, and each later one is a full band
        // further right.
        float posX = (float) (originPoint.x + (categorySpacing/2));

        for (Double dataItem : serie.getDataY()) 
        {
            currentValue = dataItem;

            if (currentValue < 0)
            {
                // frameHeight - origin.y - marginBottom equals the axis length below the origin,
                // so a negative value reaches yStartPoint at the display minimum.
                startPoint = -Math.round((frameHeight - originPoint.y - marginBottom)*currentValue/minimumDisplayValueY  );                                 	
            }
            else if (currentValue > 0)
            {
                startPoint = Math.round((originPoint.y - yEndPoint.y)*currentValue/maximumDisplayValueY);            	
            }
            else
                startPoint = 0;

            PointF point = new PointF(posX, originPoint.y - startPoint);
            RectF rect = new RectF(posX - 8, point.y - 8, posX + 8, point.y + 8);

            RectF rectForDrawMark = new RectF(posX - 4, point.y - 4, posX + 4, point.y + 4);
            
            currentCanvas.drawRect(rectForDrawMark, paintMark);

            //--------- Add rect to data items
            String primaryKey = chartConfig.getCategory().getPrimaryKeyValues().get(index);
            SwingChartSerieDataItem serieDataItem = new SwingChartSerieDataItem(serie, primaryKey, -1, currentValue, rect);
            this.serieDataItems.add(serieDataItem);          

            posX = (float) (posX + categorySpacing);

            index++;
        }
    }
    
    private void drawLineSerie(SwingChartSerie serie)
    {
        // Connects the centres of the category bands with 3 px lines. Each value is mapped to Y
        // the same way as the point series, and gets a 16×16 hit square.
        int serieColor = serie.getSerieColor().intValue();
        
        Paint paintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintLine.setColor(serieColor);
        paintLine.setStyle(Paint.Style.FILL_AND_STROKE);

        paintLine.setStrokeWidth(3);

        double currentValue = 0;
        float startPoint = 0;
        int index = 0;
        
        float posX = (float) (originPoint.x + (categorySpacing/2));
        // lastPoint starts empty, and the first value draws no segment; it only becomes the start
        // of the next one.
        PointF lastPoint = new PointF();

        for (Double dataItem : serie.getDataY()) 
        {
            currentValue = dataItem;

            if (currentValue < 0)
            {
            	startPoint = -Math.round((frameHeight - originPoint.y - marginBottom)*currentValue/minimumDisplayValueY);
            }
            else if (currentValue > 0)
            {
            	startPoint = Math.round((originPoint.y - yEndPoint.y)*currentValue/maximumDisplayValueY);
            }
            else
                startPoint = 0;

            PointF point = new PointF(posX, originPoint.y - startPoint);

            // Each segment is drawn from the previous value to the current one, so n values give n
            // - 1 segments.
            if (index != 0)
                currentCanvas.drawLine(lastPoint.x, lastPoint.y, point.x, point.y, paintLine);
            
            lastPoint = point;
            
            RectF rect = new RectF(point.x - 8, point.y - 8, point.x + 8, point.y + 8);            
        
            //--------- Add rect to data items
            String primaryKey = chartConfig.getCategory().getPrimaryKeyValues().get(index);
            SwingChartSerieDataItem serieDataItem = new SwingChartSerieDataItem(serie, primaryKey, -1, currentValue, rect);
            this.serieDataItems.add(serieDataItem);
            
            posX = (float) (posX + categorySpacing);

            index++;
            
        }
   
    }
    
    private void drawLineWithMarksSerie(SwingChartSerie serie)
    {
        // Same as the line series, plus an 8×8 square mark at every value in the series colour.
        int serieColor = serie.getSerieColor().intValue();
        
        Paint paintLine = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintLine.setColor(serieColor);
        paintLine.setStyle(Paint.Style.FILL_AND_STROKE);

        Paint paintMark = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintMark.setColor(serieColor);
        paintMark.setStyle(Paint.Style.FILL);

        paintLine.setStrokeWidth(3);

        double currentValue = 0;
        float startPoint = 0;
        int index = 0;
        
        float posX = (float) (originPoint.x + (categorySpacing/2));
        PointF lastPoint = new PointF();

        for (Double dataItem : serie.getDataY()) 
        {
            currentValue = dataItem;

            if (currentValue < 0)
            {
            	startPoint = -Math.round((frameHeight - originPoint.y - marginBottom)*currentValue/minimumDisplayValueY);
            }
            else if (currentValue > 0)
            {
            	startPoint = Math.round((originPoint.y - yEndPoint.y)*currentValue/maximumDisplayValueY);
            }
            else
                startPoint = 0;

            PointF point = new PointF(posX, originPoint.y - startPoint);

            if (index != 0)
                currentCanvas.drawLine(lastPoint.x, lastPoint.y, point.x, point.y, paintLine);
            
            lastPoint = point;

            // The recorded hit square is 16×16, twice the size of the drawn mark.
            RectF rect = new RectF(point.x - 8, point.y - 8, point.x + 8, point.y + 8);
            RectF rectForDrawMark = new RectF(posX - 4, point.y - 4, posX + 4, point.y + 4);
            
            currentCanvas.drawRect(rectForDrawMark, paintMark);
            
            //--------- Add rect to data items
            String primaryKey = chartConfig.getCategory().getPrimaryKeyValues().get(index);
            SwingChartSerieDataItem serieDataItem = new SwingChartSerieDataItem(serie, primaryKey, -1, currentValue, rect);
            this.serieDataItems.add(serieDataItem);
            
            posX = (float) (posX + categorySpacing);

            index++;
            
        }
   
    }    
    
    private void drawPieSerie(SwingChartSerie serie)
    {
        // Draws one slice per value, clockwise from the top. The slice colour is the item's
        // dynamic colour when set, and otherwise the category colour at that index.
        int index = 0;
        
        float startAngle = PIE_START_ANGLE; //-90;
        float lastSumAngle = 0;
        double currentValue = 0;
        Integer currentColor;
        
        int legendViewWidth = this.categoryLegendView != null ? this.categoryLegendView.getFrameWidth() : 0;
        int legendViewHeight = this.serieLegendView != null ? this.serieLegendView.getFrameHeight() : 0;
        // The pie is centred in the area left of the category legend and below the serie legend.
        // For example, an 800×600 view with a 240 px wide legend and a 64 px legend gives a centre
        // of (280, 332).
        originPoint = new PointF((frameWidth - legendViewWidth)/2, (frameHeight - legendViewHeight)/2 + legendViewHeight);

        // The radius is the smaller half-dimension of that area minus marginPie. With the example
        // above and a margin of 20, it is min(280, 268) - 20 = 248.
        int radius = (int)((originPoint.x <= originPoint.y - legendViewHeight ? originPoint.x : originPoint.y - legendViewHeight) - marginPie);        
        
        for (Double dataItem : serie.getDataY()) 
        {
            currentValue = dataItem;
            
            currentColor = serie.getDynamicColor().get(index);
            Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            currentPaint.setStyle(Paint.Style.FILL);
            int colorApplied = currentColor != null ? currentColor : chartConfig.getCategory().getColorForDataAtIndex(index);
          currentPaint.setColor(colorApplied);

            // Each slice starts where the previous one ended, beginning at -90 degrees, which is
            // straight up on screen.
            startAngle = startAngle + lastSumAngle;
            
            // The sweep is the value's share of the serie total. For example, values 1 and 3 give
            // sweeps of 90 and 270 degrees.
            lastSumAngle = (float) (360*currentValue/serie.getDataTotalY());
            
            RectF rect = new RectF(originPoint.x - radius, originPoint.y - radius, originPoint.x + radius, originPoint.y + radius);
            
            currentCanvas.drawArc(rect, startAngle, lastSumAngle, true, currentPaint);
            
            //--------- Add rect to data items
            double middleAngle = Math.toRadians((startAngle + (lastSumAngle/2)));
            // The hit rectangle is a square of side 2r/3 centred two thirds of the radius out
            // along the slice's middle angle. radius/3 and radius*2/3 use integer division: 248
            // gives 82 and 165.
            double halfSide = radius/3;
            double centerCircleX = originPoint.x + (radius*2/3)*Math.cos(middleAngle);
            double centerCircleY = originPoint.y + (radius*2/3)*Math.sin(middleAngle);
            
            RectF rectF = new RectF((float)(centerCircleX - halfSide), (float)(centerCircleY - halfSide), (float)(centerCircleX + halfSide), (float)(centerCircleY + halfSide));
            String primaryKey = chartConfig.getCategory().getPrimaryKeyValues().get(index);
            // The stored angles are shifted by +90 so they count clockwise from the top, starting
            // at 0. The example slices become 0 to 90 and 90 to 360, which is the frame
            // isTouchInsideSlice compares against.
            SwingChartSerieDataItem serieDataItem = new SwingChartSerieDataItem(serie, primaryKey, currentValue, startAngle - SwingChart.PIE_START_ANGLE, startAngle + lastSumAngle - SwingChart.PIE_START_ANGLE, rectF);
            
            this.serieDataItems.add(serieDataItem);
            
            
            index++;
        }
    }
    
    private void drawMaskSerie(SwingChartSerie serie)
    {
      // Stacks the values as horizontal bands, one per value, each as tall as its share of the
      // total. The bands are drawn into an offscreen square bitmap, and a theme image is then used
      // as an alpha mask so the colours only show through the image's shape.
      int legendViewWidth = this.categoryLegendView != null ? this.categoryLegendView.getFrameWidth() : 0;
      int legendViewHeight = this.serieLegendView != null ? this.serieLegendView.getFrameHeight() : 0;
      
      // The square fits the area left of and below the legends, less marginMask on each side. For
      // example, 560 by 536 with a margin of 20 gives 496, placed at dx = 32 and dy = 84.
      double size = ((frameWidth - legendViewWidth) <= (frameHeight - legendViewHeight) ? (frameWidth - legendViewWidth) : (frameHeight - legendViewHeight));
      size = size - 2*marginMask;
      
      float dx = (float)(frameWidth - legendViewWidth - size)/2f;
      float dy = (float)(legendViewHeight + (frameHeight - legendViewHeight - size)/2.0);
      
      originPoint = new PointF(dx,dy);
      
      if (serie.getDrawingOrientationType() == SwingChartDrawingOrientationType.Horizontal)
      {
        this.currentCanvas.save();
        // Horizontal orientation rotates the whole canvas by -90 degrees around (size, 0) until
        // the restore at the end. The hit rectangles below are stored in unrotated coordinates.
        this.currentCanvas.rotate(-90f,(float)size,0);
      }
      
      double bandHeight = 0;
      float currentY = dy;
      int index = 0;      
      
      // Each band is drawn at the bitmap's top, and the canvas is then translated down by the band
      // height, so the next band starts right below it.
      Bitmap mainBitmap = Bitmap.createBitmap(((int)size),((int)size), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(mainBitmap);
      
      for (Double value : serie.getDataY()) 
      {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int color = chartConfig.getCategory().getColorForDataAtIndex(index);
        paint.setColor(color);
        
        // Heights are rounded up. For example, values 1 and 3 in 496 px give 124 and 372.
        bandHeight = Math.ceil(value*size/serie.getDataTotalY());
        
        canvas.drawRect(new RectF(0,0, (float)size, (float)bandHeight), paint);
        
        //---
        float nextY = (float)(bandHeight + currentY);
        String primaryKey = chartConfig.getCategory().getPrimaryKeyValues().get(index);
        // The hit rectangles use the same band heights, offset by dx and dy into view coordinates.
        // With the example above they span 84 to 208 and 208 to 580.
        SwingChartSerieDataItem serieDataItem = new SwingChartSerieDataItem(serie, primaryKey, 
                                                                        -1,
                                                                        value,
                                                                        new RectF(dx,currentY,(float)(dx + size),nextY));
        this.serieDataItems.add(serieDataItem);
        index++;
        //---
       
        canvas.translate(0,(float)bandHeight);
        
        currentY = nextY;
      }
      
      
      // The mask image is looked up in the theme by the series' mask image code and scaled to the
      // square without filtering.
      Bitmap maskBitmap = this.appliData.getUITheme().themeImageDrawable(serie.getMaskImageCode()).getBitmap();     
      
        Bitmap resizedMaskBitmap = Bitmap.createScaledBitmap(maskBitmap, (int)size, (int)size, false);

        Bitmap alphaMaskBitmap = Bitmap.createBitmap((int)size, (int)size, Bitmap.Config.ARGB_8888);

        final int w = (int)size;
        final int h = (int)size;
        final int[] pixels = new int[w * h];
        resizedMaskBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        
        //--- invert the mask pixels into the alpha mask
        for (int i = 0; i < (w * h); i++)
        {          
            // Each pixel of the scaled image is rewritten by this formula, and the resulting array
            // becomes the alpha mask bitmap.
            pixels[i] = (255 - pixels[i]) << 8;
        }        
        
        alphaMaskBitmap.setPixels(pixels, 0, w, 0, 0, w, h);

        Paint maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setDither(true);
        // With DST_IN, the pixels already on the canvas under the mask are kept in proportion to
        // the mask's alpha, so the bands drawn just before it are cut to the mask's shape.
        maskPaint.setXfermode(new PorterDuffXfermode(android.graphics.PorterDuff.Mode.DST_IN));
        
        // The bands must be drawn before the mask, at the same offset, for the DST_IN pass to clip
        // them.
        currentCanvas.drawBitmap(mainBitmap, dx, dy, null);
        currentCanvas.drawBitmap(alphaMaskBitmap, dx, dy, maskPaint);      
      
        if (serie.getDrawingOrientationType() == SwingChartDrawingOrientationType.Horizontal)
          this.currentCanvas.restore();
    }
    
    private void drawPointXYSerie(SwingChartSerie serie)
    {
      // Plots each (x, y) pair as an 8×8 square, both coordinates scaled by the side of the origin
      // they fall on. Each point's hit rectangle is its drawn square.
      Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      progressPaint.setColor(serie.getSerieColor());

      for (int index = 0; index < serie.getDataY().size() ; index++)
      {
        // The X scaling mirrors the Y scaling: a non-negative x reaches xEndPoint at the display
        // maximum, and a negative x reaches xStartPoint at the display minimum.
        double posX = (double) originPoint.x + 
                     ((serie.getDataX().get(index) >= 0) ? Math.round((xEndPoint.x - originPoint.x)*(double)serie.getDataX().get(index)/maximumDisplayValueX) : -Math.round((originPoint.x - xStartPoint.x)*(double)serie.getDataX().get(index)/minimumDisplayValueX));
        // The position is nudged half a pixel away from zero.
        posX = posX + (posX > 0 ? 0.5 : -0.5);
        
        double posY;
        if (serie.getDataY().get(index) >= 0)
          posY = (double) originPoint.y - Math.round((originPoint.y - yEndPoint.y)*(double)serie.getDataY().get(index)/maximumDisplayValueY);
        else
          posY = (double) originPoint.y + Math.round((yStartPoint.y - originPoint.y)*(double)serie.getDataY().get(index)/minimumDisplayValueY);
        
        PointF point = new PointF((float)posX, (float)posY);
                                  
        RectF rectForDrawMark = new RectF(point.x - 4, point.y - 4, point.x + 4, point.y + 4);
        
        currentCanvas.drawRect(rectForDrawMark, progressPaint);
        
        // XY points have an empty primary key, so selecting one gives the control an inner value
        // of null.
        SwingChartSerieDataItem dataItem = new SwingChartSerieDataItem(serie, "", serie.getDataX().get(index), serie.getDataY().get(index), rectForDrawMark);
        this.serieDataItems.add(dataItem);
      }
      
      progressPaint.setColor(Color.WHITE);
      progressPaint.setTextSize(SwingConvert.spFontSize(15));

      //--------------------------------------------------------------------------------
      // description of the x axis, centered below the chart
      //--------------------------------------------------------------------------------
      if (serie.getDescriptionX() != null)
      {    
        // The axis titles are translated and drawn in white. The X title is centred under the plot
        // at 23 px above the bottom edge.
        String descriptionX = this.appliData.getTranslator().getTranslatedString(serie.getDescriptionX());    
        float textSize = progressPaint.measureText(descriptionX);
        PointF textPoint = new PointF(Math.round(xStartPoint.x + (xEndPoint.x - xStartPoint.x)/2 - textSize/2),frameHeight - 15 - 8);
        currentCanvas.drawText(descriptionX, textPoint.x, textPoint.y, progressPaint);
      }    
      //--------------------------------------------------------------------------------
      // description of the y axis, centered on the left side
      //--------------------------------------------------------------------------------
      if (serie.getDescriptionY() != null)
      {
        String descriptionY = this.appliData.getTranslator().getTranslatedString(serie.getDescriptionY());
        float textSize = progressPaint.measureText(descriptionY);
        float textHeight = progressPaint.descent() - progressPaint.ascent(); 
        
        // The Y title is drawn 8 px from the left edge, centred on the Y axis height.
        // drawTextVertical picks the rotated or the horizontal anchor.
        PointF textPointVertical = new PointF(8, Math.round(yStartPoint.y - (yStartPoint.y - yEndPoint.y)/2 + textSize/2));
        PointF textPointHorizontal = new PointF(8, Math.round(yStartPoint.y - (yStartPoint.y - yEndPoint.y)/2 + textHeight/2));
      
        drawTextVertical(descriptionY, currentCanvas, textPointVertical, textPointHorizontal, progressPaint);
      }

    }
    
	//================================================================================
	// Draw serie averages
	//================================================================================
    private void drawSerieAverage(SwingChartSerie serie)
    {
      // Draws dashed lines at the mean of the X values and of the Y values, as the serie options
      // request, each labelled in the series colour.
      Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      progressPaint.setColor(serie.getSerieColor());
      Paint dataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      dataPaint.setColor(serie.getSerieColor());
      
      progressPaint.setStrokeWidth(1);
      progressPaint.setStyle(Paint.Style.STROKE);
      // The dash pattern is 2 px drawn and 2 px skipped.
      progressPaint.setPathEffect(new DashPathEffect(new float[] { 2, 2 }, 0));

      //-- X average
      if (serie.isShowAverageX() && serie.getDataX().size() > 0)
      {
        //--- calculate average value
        double average = serie.getDataTotalX()/serie.getDataX().size();
        //--- show line
        double startPoint = 0;
        //---
        if (average >= 0)
        {
          // The mean is mapped the same way as the data: a non-negative mean on the right side of
          // the origin, and a negative one scaled by the display minimum on the left.
          startPoint = originPoint.x + Math.round((xEndPoint.x - originPoint.x)*average/maximumDisplayValueX);
        }
        else
        {
          startPoint = originPoint.x - Math.round((originPoint.x - xStartPoint.x)*average/minimumDisplayValueX);
        }
        
        PointF currentPoint = new PointF((float)startPoint,yStartPoint.y);
        PointF endPoint = new PointF((float)startPoint,yEndPoint.y);
        currentCanvas.drawLine(currentPoint.x, currentPoint.y, endPoint.x, endPoint.y, progressPaint);
        
        String strMask = this.chartConfig.getDisplayMask();
        // Without a display mask the mean is printed with one decimal, right-aligned in 15
        // characters.
        String strAverage = String.format((strMask == null ? "%1$15.1f" : strMask), new Double(average));
        
        dataPaint.setTextSize(sectionFontSize);
        float widthText = progressPaint.measureText(strAverage); 
        float textSize = progressPaint.descent() - progressPaint.ascent();
        
        // The X mean label starts 30 px below the bottom of the Y axis, rotated to read upward or
        // centred horizontally on the line.
        PointF textPointVertical = new PointF(Math.round(startPoint - textSize/2), Math.round(yStartPoint.y + widthText + 30));
        PointF textPointHorizontal = new PointF(Math.round(startPoint - widthText/2), Math.round(yStartPoint.y + textSize + 30));
        
        dataPaint.setStyle(Paint.Style.FILL);            	    
        drawTextVertical(strAverage, currentCanvas, textPointVertical, textPointHorizontal, progressPaint);
        
      }
       
      
      //-- Y average
      if (serie.isShowAverageY() && serie.getDataY().size() > 0)
      {
        //--- calculate average value
        double average = serie.getDataTotalY()/serie.getDataY().size();
        //--- show line
        double startPoint = 0;
        //---
        if (average >= 0)
        {
          // Mirrors the data mapping: a non-negative mean above the origin and a negative one
          // below it.
          startPoint = originPoint.y - Math.round((originPoint.y - yEndPoint.y)*average/maximumDisplayValueY);
        }
        else
        {
          startPoint = originPoint.y + Math.round((yStartPoint.y - originPoint.y)*average/minimumDisplayValueY);
        }
        
        PointF currentPoint = new PointF(xStartPoint.x,(float)startPoint);
        PointF endPoint = new PointF(xEndPoint.x,(float)startPoint);
        currentCanvas.drawLine(currentPoint.x, currentPoint.y, endPoint.x, endPoint.y, progressPaint);
        
        String strMask = this.chartConfig.getDisplayMask();
        String strAverage = String.format((strMask != null ? strMask : "%1$15.1f"), new Double(average));
        
        dataPaint.setTextSize(sectionFontSize);
        float widthText = progressPaint.measureText(strAverage); 
        float textSize = progressPaint.descent() - progressPaint.ascent();
        
        // The Y mean label is right-aligned 4 px left of the Y axis ticks, vertically centred on
        // the line.
        PointF textPoint = new PointF(Math.round(originPoint.x - widthText - markSize - 4), Math.round(startPoint + textSize/2));      
        
        dataPaint.setStyle(Paint.Style.FILL);            	    
        currentCanvas.drawText(strAverage, textPoint.x, textPoint.y, dataPaint);
      }
    }
    
    private void drawSerieDataValue()
    {
      // The request is consumed before drawing, so the label appears only in the frame it was
      // requested for. A later onDraw omits it unless a new selection, a drawText call or a
      // refresh sets these fields again.
      SwingChartSerieDataDisplay displayData = this.currentSerieDataDisplay;
      RectF currentRect = this.currentSerieItemDrawRect;
      this.currentSerieDataDisplay = null;
      this.currentSerieItemDrawRect = null;
      this.drawSerieDataValue = false;
      
      if (displayData != null)
      {
        //--------------------------------------------------------------------------------
        // paint & data
        //--------------------------------------------------------------------------------
        Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setTypeface(displayData.getFont());
        progressPaint.setTextSize(SwingConvert.dpValueOf(displayData.getTextSize(),getContext()));
        progressPaint.setColor(displayData.getTextColor());
        
        float widthText = progressPaint.measureText(displayData.getText());
        float textHeight = progressPaint.descent() - progressPaint.ascent(); 
        
        SwingChartDisplayAlignmentType displayAlignmentType = displayData.getDisplayAlignmentType();
        PointF textPoint = new PointF();
        
        // The anchor is the text baseline, placed around the item's rectangle with 3 px gaps. For
        // example, TopCenter centres the text horizontally and puts the baseline half a text
        // height plus 3 px above the rectangle. Left alignments start half a text width left of
        // the rectangle.
        switch (displayAlignmentType)
        {
        case TopLeft:
          textPoint = new PointF(currentRect.left - widthText/2 - 3, currentRect.top - textHeight - 3);
          break;
        case TopCenter:
          textPoint = new PointF(currentRect.left + currentRect.width()/2 - widthText/2, currentRect.top - textHeight/2 - 3);
          break;
        case TopRight:
          textPoint = new PointF(currentRect.left + currentRect.width() + 3, currentRect.top - textHeight/2 - 3);
          break;
        case MiddleLeft:
          textPoint = new PointF(currentRect.left - widthText/2 - 3, currentRect.top + currentRect.height()/2 - textHeight/2);
          break;
        case MiddleCenter:
          textPoint = new PointF(currentRect.left + currentRect.width()/2 - widthText/2, currentRect.top + currentRect.height()/2 - textHeight/2);
          break;
        case MiddleRight:
          textPoint = new PointF(currentRect.left + currentRect.width() + 3, currentRect.top + currentRect.height()/2 - textHeight/2);
          break;
        case BottomLeft:
          textPoint = new PointF(currentRect.left - widthText/2 - 3, currentRect.top + currentRect.height() + 3);
          break;
        case BottomCenter:
          textPoint = new PointF(currentRect.left + currentRect.width()/2 - widthText/2, currentRect.top + currentRect.height() + 3);          
          break;
        case BottomRight:
          textPoint = new PointF(currentRect.left + currentRect.width() + 3, currentRect.top + currentRect.height() + 3);
          break;
        default:
          break;
        }
        // When a save count is recorded, the canvas is restored to it and then saved again before
        // the label is drawn.
        if (this.drawSerieDataValueSaveCount != -1)
        {
          currentCanvas.restoreToCount(this.drawSerieDataValueSaveCount);
          this.drawSerieDataValueSaveCount = currentCanvas.save();
        }
        
        Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(displayData.getSerieColor());
        // The background band, in the series colour, runs 4 px wider than the text on each side
        // and from 4 px below the baseline up to one text height above it.
        currentCanvas.drawRect(textPoint.x - 4,textPoint.y + 4, textPoint.x + widthText + 4, textPoint.y - textHeight, backgroundPaint);
        currentCanvas.drawText(displayData.getText(),textPoint.x,textPoint.y,progressPaint);
      }
    }

	//================================================================================
	// Data functions
	//================================================================================

    private boolean loadConfiguration(String strXMLData)
    {
        // An empty or null configuration and a parse failure each show a localized message and
        // return false. The caller then leaves chartConfig null, or null as the parser returned
        // it.
        boolean validData = false;
        
        if (strXMLData == null || strXMLData.length() <= 0)
            SwingMessageBox.showInfoMessage("Chart",SwingLanguage.getInstance().getTextWithKey("SwingChart_mgConfigXmlDataNotDefined", SwingLanguageKeys.App_mgXmlDataNotDefined), getContext());
        else
        {
            // Strings in the configuration are resolved through the application's translator while
            // parsing.
            SwingChartXmlParser parser = new SwingChartXmlParser(strXMLData, this.appliData.getTranslator());
            this.chartConfig = parser.parseXmlData();
            if (this.chartConfig != null)
                validData = true;
            else
                SwingMessageBox.showInfoMessage("Chart",SwingLanguage.getInstance().getTextWithKey("SwingChart_mgConfigXmlParsingFailed", SwingLanguageKeys.App_mgXmlParsingFailed), getContext());
        }
        
        return (validData);
    }
    
    public void setSqlQuery(String strSQLQuery) 
    {
        // This only replaces the stored query; the chart keeps its current data until
        // refreshDataDisplay runs.
        this.chartConfig.setSqlQuery(strSQLQuery);
    }
    
    public void showSerie(String strSerieCode, boolean visible)
    {
        boolean serieDefined = false;
        // Only the first series with the code changes its visibility. An unknown code changes
        // nothing and triggers no reload.
        for (SwingChartSerie serieConfig : this.chartConfig.getSeries())
        {
            if (serieConfig.getSerieCode().equals(strSerieCode))
            {
                serieConfig.setVisible(visible);
                serieDefined = true;
                break;
            }
        }
        if (serieDefined)
            this.refreshDataDisplay();
    }
    
    public void refreshDataDisplay()
    {
        // A full refresh runs the query again, rebuilds the legends and schedules a redraw.
        // postInvalidate also works when called off the UI thread.
        this.loadData();
        this.showStat();
        this.postInvalidate();
    }
    
    private void showStat()
    {
        // The category legend is built first, so that showSerieLegend can shrink itself by the
        // category legend's width.
        if (showCategoryLegend)
        {
          showCategoryLegend();          
        }
        
        if (hasData)
        {
          // With data, the no-data label is hidden, and the serie legend is rebuilt on every
          // refresh.
          if (this.lbNoData != null)
          {
              this.lbNoData.setVisibility(View.GONE);
          }
          
          this.refreshUI_serieLegend = true;
          showSerieLegend();
        }
        else
        {
            // The no-data label is created once and reused. It is centred in the frame with 20 dp
            // side margins. Without data the serie legend view is also taken off the screen.
            if (lbNoData == null)
            {
                lbNoData = new TextView(getContext());
                lbNoData.setTextSize(SwingConvert.spFontSize(18));
                lbNoData.setBackgroundColor(Color.TRANSPARENT);
                lbNoData.setSingleLine(false);
                lbNoData.setGravity(Gravity.CENTER);
                lbNoData.setText(SwingLanguage.getInstance().getTextWithKey("SwingChart_mgNoData", SwingLanguageKeys.App_NoData));
                lbNoData.setTextColor(Color.WHITE);
                
                int left = SwingConvert.dpValueOf(20, getContext());
                int right = SwingConvert.dpValueOf(20, getContext());                
                
                RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(frameWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
                layout.leftMargin = left;
                layout.rightMargin = right;                                
                layout.addRule(RelativeLayout.CENTER_IN_PARENT);
                                
                addView(lbNoData, layout);
            }
            lbNoData.setVisibility(View.VISIBLE);
            
            if (serieLegendView != null)
            {                    
              removeView(serieLegendView);                    
            }
        }
        // Any value labels remembered from earlier selections are dropped, since the items they
        // point to may no longer exist.
        serieDataDisplayList.clear();
        
        postInvalidate();
    }
    
    private void showSerieLegend()
    {
        // A configuration with the legend hidden skips the serie legend, so no space is reserved
        // for it and serieLegendView stays null for the axis and pie layout.
        if (!chartConfig.isHideLegend())
        {        
            if (serieLegendView == null || refreshUI_serieLegend)
            {
                // The flag stays set while the frame has no size yet, so a call made before layout
                // makes the next call rebuild the legend at the real size.
                refreshUI_serieLegend = (frameHeight == 0 || frameWidth == 0);
                if (serieLegendView != null)
                {
                    removeView(serieLegendView);
                }
                
                // The legend spans the frame width less the category legend column when one
                // exists, at the themed height.
                serieLegendView = new SwingChartSerieLegendView( frameWidth - ((categoryLegendView != null) ? categoryLegendWidth : 0), serieLegendHeight, this.getContext(), this.appliData.getTranslator());
                serieLegendView.setTextColor(textColor);
                addView(serieLegendView);
            }
            
            serieLegendView.showLegend(chartConfig.getSeries());
        }
    }
    
    private void showCategoryLegend()
    {
        // Shown only for pie and mask charts, as set by loadData, and only when legends are not
        // hidden.
        if (!chartConfig.isHideLegend() )
        {
            if (categoryLegendView == null || refreshUI_categoryLegend)
            {
              refreshUI_categoryLegend = (frameHeight == 0 || frameWidth == 0);
                if (categoryLegendView != null)
                {
                    removeView(categoryLegendView);
                }
                //---------------------
                SwingChartSerie serieConfig = this.chartConfig.getSeries().get(0);                
                // The legend is built from the first series and the current frame dimensions. It
                // receives this chart as listener, so category taps come back through
                // categoryDidSelect.
                categoryLegendView = new SwingChartCategoryLegendView(serieConfig,frameWidth - categoryLegendWidth,serieLegendHeight, categoryLegendWidth, frameHeight,this,this.getContext());
                categoryLegendView.setTextColor(textColor);
                addView(categoryLegendView);
            }
            categoryLegendView.showLegend(this.chartConfig.getCategory());
        }
    }
    
    private void loadData()
    {        
      // The flags default to an axis chart; the series loop below switches them for pie, mask and
      // XY point series.
      this.showAxis = true;
      this.showCategory = true;
      this.showCategoryLegend = false;
        // The extents start at 0 and only widen, so every range includes zero. For example, series
        // spanning 20 to 80 give a minimum of 0 and a maximum of 80.
        this.maximumSerieValueY = 0;
        this.minimumSerieValueY = 0;
        this.maximumSerieValueX = 0;
        this.minimumSerieValueX = 0;
        
        // The query text is translated first, and the final statement is logged before it runs.
        String strTranslated = this.appliData.getTranslator().getTranslatedString(chartConfig.getSqlQuery());
		debug.addDebug("Chart", "Chart", "loadData", String.format("Query for chart '%s'", chartConfig.getCategory().getCategoryName()), strTranslated, SwingDebugLogLevel.INFORMATION, getContext());

        SwingDatabaseQuery dbQuery = null;
        SwingDataTable dataTable = null;
        try
        {	          
          // A query error is shown as a short message, and dataTable stays null, which leaves
          // hasData false. The query is closed in all cases.
          dbQuery = appliData.getDatabase().databaseQueryFactoryWithQuery(strTranslated);
          if (dbQuery != null)
          {
            dataTable = dbQuery.executeAdapterQuery();
          }
        }
        catch (Exception e)
        {
            SwingMessageBox.showInfoMessage("Chart", SwingDebug.getExceptionShortMsg(e), appliData.getActivity());
        }
        finally
        {
            if (dbQuery != null)
            {
            	dbQuery.closeQuery();
            }
        }
        
        if (dataTable != null)
        {
    		// The category labels, primary keys and colours are loaded before the series, from the
    		// same table, so index i of each series matches category i.
    		chartConfig.getCategory().loadData(dataTable,chartConfig.getDataRepresentationType());
            for (SwingChartSerie serieConfig : chartConfig.getSeries())
            {
              if (serieConfig.isVisible())
              {
                serieConfig.loadData(dataTable,chartConfig.getDataRepresentationType());
                
                // Only visible series are loaded and widen the ranges, so hiding a series can
                // shrink the axis.
                if (serieConfig.getMinimumValueX() < this.minimumSerieValueX)
                {
                  this.minimumSerieValueX = serieConfig.getMinimumValueX();
                }
                if (serieConfig.getMaximumValueX() > this.maximumSerieValueX)
                {
                  this.maximumSerieValueX = serieConfig.getMaximumValueX();
                }

                if (serieConfig.getMinimumValueY() < this.minimumSerieValueY)
                {
                  this.minimumSerieValueY = serieConfig.getMinimumValueY();
                }
                if (serieConfig.getMaximumValueY() > this.maximumSerieValueY)
                {
                  this.maximumSerieValueY = serieConfig.getMaximumValueY();
                }
                
                // A pie or mask series removes the axis and categories and shows the category
                // legend. An XY point series keeps the axis but drops the category ticks.
                if (serieConfig.getChartType() == SwingChartType.Pie || serieConfig.getChartType() == SwingChartType.Mask)
                {
                  this.showAxis = false;
                  this.showCategory = false;
                  this.showCategoryLegend = true;
                }
                else
                { 
                  if (serieConfig.getChartType() == SwingChartType.PointXY)
                    this.showCategory = false;
                }
              }
            }
            
            // For stacked series the Y range must cover the tallest stack, not the largest single
            // value. For example, values 30, 50 and -20 at one index give a positive stack of 80
            // and a negative one of -20.
            if (this.chartConfig.isCumulateSeries())
            {
              int countY = this.chartConfig.getSeries().get(0).getDataY().size();
              int index = 0;

              while (index < countY)
              {
                double positiveSum = 0;
                double negativeSum = 0;
                double currentValue = 0;
                
                for (SwingChartSerie serie : this.chartConfig.getSeries())
                {
                  currentValue = serie.getDataY().get(index);
                  
                  if (currentValue < 0)
                    negativeSum = negativeSum + currentValue;
                  else
                    positiveSum = positiveSum + currentValue;
                }
                
                if (this.maximumSerieValueY < positiveSum)
                  this.maximumSerieValueY = positiveSum;
                
                if (this.minimumSerieValueY > negativeSum)
                  this.minimumSerieValueY = negativeSum;
                  
                index++;
              }
            }
            
            // Horizontal bars show their values along X, so the X and Y extents are exchanged
            // before the section steps are chosen.
            if (this.chartConfig.getSeries().get(0).getDrawingOrientationType() == SwingChartDrawingOrientationType.Horizontal)
            {
              //--- swap values of Y with X, in order set it to the same value
              double minimumValueForX = this.minimumSerieValueX;
              this.minimumSerieValueX = this.minimumSerieValueY;
              this.minimumSerieValueY = minimumValueForX;  
              //---
              double maximumValueForX = this.maximumSerieValueX;
              this.maximumSerieValueX = this.maximumSerieValueY;
              this.maximumSerieValueY = maximumValueForX;
            }
            
            // The section steps and display bounds are recalculated only when the query returned a
            // table.
            this.loadSerieSectionData();            
        }
        // hasData needs at least one row. An empty table still loads the categories and series but
        // shows the no-data label.
        this.hasData = (dataTable != null && dataTable.rows.size() > 0);
    }
    
    private void loadSerieSectionData()
    {
      // All display values restart at 0 and are then stepped outward. For example, a maximum of
      // 450 with a step of 100 becomes 500, and a minimum of -30 becomes -100.
      sectionIntervalY = 0;
      sectionIntervalX = 0;
      maximumDisplayValueY = 0;
      minimumDisplayValueY = 0;
      maximumDisplayValueX = 0;
      minimumDisplayValueX = 0;

      //-- X axis  
      sectionIntervalX = getSectionInterval(this.minimumSerieValueX,this.maximumSerieValueX);
      // With a step of 0 the bounds stay at 0, and drawAxis then skips the sections for that axis.
      if (sectionIntervalX > 0)
      {        
          //---
          if (this.maximumSerieValueX > 0)
          {
            // The loop adds whole steps until the display maximum reaches or passes the data
            // maximum, so the top gridline is never below the largest value.
            while (this.maximumDisplayValueX < this.maximumSerieValueX)
            {
              this.maximumDisplayValueX = this.maximumDisplayValueX + sectionIntervalX;
            }
          }
          else if (this.maximumSerieValueX < 0)
          {
            while (this.maximumDisplayValueX > this.maximumSerieValueX)
            {
              this.maximumDisplayValueX = this.maximumDisplayValueX - sectionIntervalX;
            } 
          }
          //---          
          if (this.minimumSerieValueX < 0)
          {
            // The negative side is extended the same way, step by step, until it reaches or passes
            // the data minimum.
            while (this.minimumDisplayValueX > this.minimumSerieValueX)
            {
              this.minimumDisplayValueX = this.minimumDisplayValueX - sectionIntervalX;
            } 
          }
          else if (this.minimumSerieValueX > 0)
          {
            while (this.minimumDisplayValueX < this.minimumSerieValueX)
            {
              this.minimumDisplayValueX = this.minimumDisplayValueX + sectionIntervalX;
            } 
          }
      }
      
      //-- Y axis
      //Calculate max and min axis
      sectionIntervalY = getSectionInterval(this.minimumSerieValueY,this.maximumSerieValueY);
      // The Y axis repeats the same rule with its own step, so the two axes can have different
      // gridline spacing.
      if (sectionIntervalY > 0)
      {        
          //---
          if (this.maximumSerieValueY > 0)
          {
            while (this.maximumDisplayValueY < this.maximumSerieValueY)
            {
              this.maximumDisplayValueY = this.maximumDisplayValueY + sectionIntervalY;
            }
          } 
          else if (this.maximumSerieValueY < 0)
          {
            while (this.maximumDisplayValueY > this.maximumSerieValueY)
            {
              this.maximumDisplayValueY = this.maximumDisplayValueY - sectionIntervalY;
            } 
          }

          //---
          if (this.minimumSerieValueY < 0)
          {
            while (this.minimumDisplayValueY > this.minimumSerieValueY)
            {
              this.minimumDisplayValueY = this.minimumDisplayValueY - sectionIntervalY;
            } 
          }
          else if (this.minimumSerieValueY > 0)
          {
              while (this.minimumDisplayValueY < this.minimumSerieValueY)
              {
                this.minimumDisplayValueY = this.minimumDisplayValueY + sectionIntervalY;
              }
          }
      }
    }
    
    /**
     * Function to calculate the section interval for the graph
     * * */
    private double getSectionInterval(double min, double max)
    {
      //--- Get the largest absolute value
      double magnitude = Math.round(Math.abs(min) > Math.abs(max) ? Math.abs(min) : Math.abs(max));
      
      // Picks the smallest power of ten that splits the larger magnitude into at most 10 steps.
      // The first exponent tried is the digit count minus 2. For min -30 and max 450, magnitude is 450,
      // which has 3 digits, so 10 is tried first (45 steps) and then 100 (5 steps), which is
      // returned.
      String strValue = SwingConvert.integerToString((int)magnitude);
      int exponent = strValue.length() - 2;
      
      while (true)
      {
        // When the magnitude is 0 the inner loop does not run, so the first power tried is
        // returned. For example, a magnitude of 7 tries 0.1 (70 steps) and then returns 1 (7
        // steps).
        double multiplier = Math.pow(10, exponent);  //Get subdivisions
        int divisions = 0;
        double result = magnitude;
        while (result > 0)
        {
          result -= multiplier;
          divisions++;
        }
        if (divisions <= 10)        //Whether the number of divisions is at most 10
        {
          return multiplier;
        }
        exponent++;     // Continue to divide
      }
    }
    
    private int changeTintColor(int color, float percentage) 
    {
        // Scales red, green and blue by the factor and keeps alpha. Values are truncated and
        // capped at 255, so 200 at 1.2 becomes 240, and 220 becomes 255 instead of 264.
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int alpha = Color.alpha(color);
        
        red = Math.min((int)(red * percentage), 255);
        green = Math.min((int)(green * percentage), 255);
        blue = Math.min((int)(blue * percentage), 255);
        return Color.argb(alpha, red, green, blue);
    }


    private void drawTextVertical(String label, Canvas currentCanvas, PointF cursorPointVertical, PointF cursorPointHorizontal, Paint paint)
    {
      // The save and restore undo the rotation, so later drawing is not affected. The category's
      // horizontal-display setting chooses which of the two anchors is used, for both category and
      // section labels.
      currentCanvas.save();
      
      if (chartConfig.getCategory().isHorizontalDisplay())
      {
        currentCanvas.drawText(label, cursorPointHorizontal.x, cursorPointHorizontal.y, paint);
      }
      else
      {
        currentCanvas.rotate(-90, cursorPointVertical.x, cursorPointVertical.y);
        currentCanvas.drawText(label, cursorPointVertical.x, cursorPointVertical.y, paint);      
      }
      currentCanvas.restore();
    }

    //==============================================================================================
    // Query methods 
    //==============================================================================================
    public SwingChartSerieDataItem getSelection()
    {
      return this.selectedSerieDataItem;
    }
    
    @Override
    public SwingEventManager getValueChangedEventManager()
    {
        return valueChangedEventManager;
    }
    
    public SwingEventManager getDoubleTapEventManager()
    {
      return this.doubleTapEventManager;
    }
    
    @Override
    public SwingControlProperties getControlProperties()
    {
        return controlProperties;
    }

    //============================
    //--- onTouch events
    //============================
    @Override
    public void didMakeGesture(SwingGestureDetector.SwingGestureEvent gesture)
    {
	  // A disabled control ignores gestures. Otherwise the touch is tested against every item from
	  // the last draw.
	  if (this.controlProperties.isEnabled())
	  {
	    SwingGestureDetector.SwingGestureTouchEventType eventType = gesture.getEventType();
	    PointF touchPoint = gesture.getEventLocation();
	    
	    for (SwingChartSerieDataItem serieDataItem : this.serieDataItems)
	    {
	      // Pie items are tested by angle around the current originPoint only, whatever the
	      // distance from the centre. Every other item is tested with its rectangle. There is no
	      // break, so all overlapping matches are handled in list order.
	      if (serieDataItem.getSerie().getChartType() == SwingChartType.Pie && isTouchInsideSlice(touchPoint, serieDataItem) || 
	          serieDataItem.getSerie().getChartType() != SwingChartType.Pie && serieDataItem.getDrawRect().contains(touchPoint.x, touchPoint.y))
	      {
            switch (eventType)
            {
            // A single tap selects the item and notifies the value-changed listeners.
            case Single_Tap:
              this.setSelectedSerieDataItem(serieDataItem, true);
              break;
            // A double tap selects the item without the value-changed notification and then fires
            // the double-tap event.
            case Double_Tap:
              this.setSelectedSerieDataItem(serieDataItem, false);
              this.doubleTapEventManager.setParams(this);
              this.doubleTapEventManager.callMethod();                    
              break;
            default:
              break;
            }	          
	      }
	    }
	  }
    }
    
    private boolean isTouchInsideSlice(PointF touchPoint, SwingChartSerieDataItem dataItem)
    {
        
        // The screen Y axis points down, so the difference is flipped to get a normal
        // counter-clockwise angle in degrees between -180 and 180.
        double touchAngle = Math.toDegrees(Math.atan2(originPoint.y - touchPoint.y, touchPoint.x - originPoint.x));

        // This converts the angle to clockwise screen degrees in 0..360. For example, a touch
        // straight right gives 0, which becomes 360, and a touch straight below gives -90, which
        // becomes 90.
        if (touchAngle >= 0)
            touchAngle = 360 - touchAngle;
        else
            touchAngle = -touchAngle;

        // This shifts the angle to count clockwise from the top, the frame of the stored slice
        // angles. Angles of 270 and above lose 270 and others gain 90, so right gives 90, below
        // gives 180 and above gives 0.
        double angle = touchAngle - ((touchAngle >= PIE_START_ANGLE+360f) ? PIE_START_ANGLE+360f : PIE_START_ANGLE);
        
        // Both bounds are inclusive, so a touch exactly on a shared edge matches both neighbouring
        // slices.
        return dataItem.getStartAngle() <= angle && dataItem.getEndAngle().floatValue() >= angle; 
    }
    
	private void setSelectedSerieDataItem(SwingChartSerieDataItem serieDataItem, boolean notifyEvent)
	{
	  // The selection is stored even when the series shows no value on click, so getSelection
	  // always returns the last item that was picked.
	  this.selectedSerieDataItem = serieDataItem;

	  if (this.selectedSerieDataItem.getSerie().isDisplayValueOnClick())
	  {
	    String strText = "";
	    
	    // XY points show "x / y" and other types show their Y value, both passed through
	    // cleanDoubleString.
	    if (this.selectedSerieDataItem.getSerie().getChartType() == SwingChartType.PointXY)
	    {
	      strText = String.format("%s / %s", 
	                              SwingConvert.cleanDoubleString(SwingConvert.doubleToString(this.selectedSerieDataItem.getDataValueX())), 
	                              SwingConvert.cleanDoubleString(SwingConvert.doubleToString(this.selectedSerieDataItem.getDataValueY())));
	    }
	    else
	    {
	      strText = SwingConvert.cleanDoubleString(SwingConvert.doubleToString(this.selectedSerieDataItem.getDataValueY()));
	    }
	    Typeface typeFace = SwingFontManager.getFont(serieDataItem.getSerie().getFontName(), getContext());
	    // The font size defaults to 16 when the series sets none. drawSerieDataValue converts it
	    // from dp.
	    int textSize = serieDataItem.getSerie().getFontSize() > 0 ? serieDataItem.getSerie().getFontSize() : 16;
	    int textColor = serieDataItem.getSerie().getTextColor();
	    // Without an explicit alignment, mask bands are labelled in their middle and everything
	    // else above the item.
	    SwingChartDisplayAlignmentType displayAlignment = serieDataItem.getSerie().getDisplayAlignmentType() != SwingChartDisplayAlignmentType.Unknown 
              ? serieDataItem.getSerie().getDisplayAlignmentType() 
              : (serieDataItem.getSerie().getChartType() == SwingChartType.Mask 
                    ? SwingChartDisplayAlignmentType.MiddleCenter
                    : SwingChartDisplayAlignmentType.TopCenter); 
	                       
	    this.currentSerieDataDisplay = new SwingChartSerieDataDisplay(serieDataItem.getSerie().getSerieCode(), 
	                                                                  serieDataItem.getPrimaryKeyValue(), 
	                                                                  typeFace, 
	                                                                  textSize, 
	                                                                  textColor, 
	                                                                  serieDataItem.getSerie().getSerieColor(),
	                                                                  strText, 
	                                                                  displayAlignment);
	    
	    this.currentSerieItemDrawRect = serieDataItem.getDrawRect();
	    this.drawSerieDataValue = true;
	    this.invalidate();
        // The label is also remembered in serieDataDisplayList until the next showStat clears it.
        this.serieDataDisplayList.add(this.currentSerieDataDisplay);
	  }

	  if (notifyEvent)
	  {
	     // The inner value is the selected item's primary key, or null when the key is empty, as
	     // it is for XY points.
	     this.controlProperties.setInnerValue(this.selectedSerieDataItem.getPrimaryKeyValue().length() > 0 ? this.selectedSerieDataItem.getPrimaryKeyValue() : null);

	     this.valueChangedEventManager.setParams(this);
	     this.valueChangedEventManager.callMethod();
	  }
	}
	
	public void drawText(SwingChartDrawTextParam param)
	{
	  // Shows caller-supplied text next to a drawn item. The item is found by serie code and
	  // primary key among the items of the last draw, so it only works after the chart has been
	  // drawn, and it does nothing when nothing matches.
	  SwingChartSerieDataItem foundSerieDataItem = null;
	  for (SwingChartSerieDataItem serieDataItem : this.serieDataItems)
	  {
	    if (serieDataItem.getSerie().getSerieCode().equals(param.getSerieCode()) && serieDataItem.getPrimaryKeyValue().equals(param.getPrimaryKey()))
	    {
	      foundSerieDataItem = serieDataItem;
	      break;
	    }
	  }
	  if (foundSerieDataItem != null)
	  {
	    int textColor = foundSerieDataItem.getSerie().getTextColor();
	    Typeface typeFace = SwingFontManager.getFont(foundSerieDataItem.getSerie().getFontName(), getContext());
	    // The styling follows the same rules as a click label: the series font, size 16 when none
	    // is set, the series text colour and the default alignment by chart type.
	    int textSize = foundSerieDataItem.getSerie().getFontSize() > 0 ? foundSerieDataItem.getSerie().getFontSize() : 16;
	    SwingChartDisplayAlignmentType displayAlignment = foundSerieDataItem.getSerie().getDisplayAlignmentType() != SwingChartDisplayAlignmentType.Unknown 
	                                                          ? foundSerieDataItem.getSerie().getDisplayAlignmentType() 
	                                                          : (foundSerieDataItem.getSerie().getChartType() == SwingChartType.Mask ? SwingChartDisplayAlignmentType.MiddleCenter
	                                                             : SwingChartDisplayAlignmentType.TopCenter);
	    
	    this.currentSerieDataDisplay = new SwingChartSerieDataDisplay(foundSerieDataItem.getSerie().getSerieCode(), 
	                                                                  foundSerieDataItem.getPrimaryKeyValue(), 
	                                                                  typeFace, 
	                                                                  textSize, 
	                                                                  textColor, 
	                                                                  foundSerieDataItem.getSerie().getSerieColor(),
	                                                                  param.getText(), 
	                                                                  displayAlignment);
	    
	    // The label is drawn in the next onDraw at the item's rectangle, and it is kept in
	    // serieDataDisplayList like a clicked value.
	    this.currentSerieItemDrawRect = foundSerieDataItem.getDrawRect();
	    this.drawSerieDataValue = true;
	    this.invalidate();
        this.serieDataDisplayList.add(this.currentSerieDataDisplay);	    
	  }
	}
	
}
