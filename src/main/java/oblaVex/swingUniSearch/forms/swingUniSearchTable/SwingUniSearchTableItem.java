/*
 * Draws one search table cell for the row it is bound to. setDataRowIndex is the needed first
 * call: it fetches the row's ItemData from the table view's item cache, building and caching it
 * when absent. It also works out the selected state from the selection mode and asks a thumbnails
 * view for the image. onDraw draws nothing until then. Colours, fonts, image area and selection
 * images come from the table view at draw time, so they follow its state without a rebind.
 */
package oblaVex.swingUniSearch.forms.swingUniSearchTable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableThumbnails.SwingUniSearchTableViewThumbnails;
import oblaVex.swingUtils.SwingConvert;

/**
 * The item of a row in a search table: a thumbnail with the row's image, title, detail and badge, the
 * colours of its selection and, in the multiple selection modes, its selection (or delete) image in the
 * top right corner.
 */
public class SwingUniSearchTableItem extends View
{
    private final SwingUniSearchTableView tableView;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private int dataRowIndex;
    private SwingUniSearchTableItemLoader.ItemData data;
    private Bitmap image;

    public SwingUniSearchTableItem(Context context, SwingUniSearchTableView tableView)
    {
        super(context);
        this.tableView = tableView;
    }

    public int getDataRowIndex()
    {
        return dataRowIndex;
    }

    public String getPrimaryKey()
    {
        // Needs setDataRowIndex to have run; data is null before it.
        return data.primaryKey;
    }

    /** Shows the row of that index: what the item cache holds for it (else its row), its selection, its thumbnail */
    public void setDataRowIndex(int dataRowIndex)
    {
        this.dataRowIndex = dataRowIndex;
        String key = SwingConvert.integerToString(dataRowIndex);
        // The cache key is the row index as a string, the same key the item loader writes.
        data = (SwingUniSearchTableItemLoader.ItemData) tableView.getCacheItemsData().getObjectWithKey(key);
        if (data == null)
        {
            // On a cache miss the data is built from the row here, on the UI thread, and stored,
            // so later binds of the row find it.
            data = SwingUniSearchTableItemLoader.itemDataWithRowIndex(tableView.getDataTable(), dataRowIndex, tableView.getUniSearchDisplay().getBadgeText());
            tableView.getCacheItemsData().addObjectWithKey(key, data);
        }
        // The multiple modes compare the row's primary key with the selected keys, so the
        // selection follows the row when indexes shift; the single mode compares row indexes.
        setSelected(tableView.isSelectionModeMultiple() ? tableView.getSelectedRowsPrimaryKey().contains(data.primaryKey) : tableView.getSelectedRowIndex() == dataRowIndex);
        setContentDescription(data.title);
        // The image is null while the thumbnail loads; the thumbnails view reloads the visible
        // items once it is cached, which brings them back through here.
        if (tableView instanceof SwingUniSearchTableViewThumbnails)
            image = ((SwingUniSearchTableViewThumbnails) tableView).thumbnailWithName(data.image);
        invalidate();
    }

    /** Where the selection image is drawn */
    public Rect selectionImageRect()
    {
        // A 24 dp square set 6 dp in from the top and right edges; onDraw draws the selection
        // image there and the thumbnails view tests taps against the same rect, so both stay in
        // step.
        int margin = SwingConvert.dpValueOf(6, getContext());
        int size = SwingConvert.dpValueOf(24, getContext());
        return new Rect(getWidth() - margin - size, margin, getWidth() - margin, margin + size);
    }

    private float sp(float size)
    {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Before the first bind there is nothing to draw.
        if (data == null)
            return;

        // Fill and border use the same rect, inset 3 dp on each side, so neighbouring items show a
        // gap.
        int margin = SwingConvert.dpValueOf(3, getContext());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(isSelected() ? tableView.getItemSelectedBackgroundColor() : tableView.getItemDefaultBackgroundColor());
        canvas.drawRect(margin, margin, getWidth() - margin, getHeight() - margin, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(tableView.getLinesColor());
        canvas.drawRect(margin, margin, getWidth() - margin, getHeight() - margin, paint);

        // Image, centred in the image area
        Rect imageSize = tableView.getItemImageSize();
        int top = margin * 2;
        if (image != null)
        {
            // The scale fits the image inside the image area and never enlarges it: a 200x100
            // image in a 94x84 area gives min(1, 0.47, 0.84) = 0.47.
            float scale = Math.min(1f, Math.min((float) imageSize.width() / image.getWidth(), (float) imageSize.height() / image.getHeight()));
            float width = image.getWidth() * scale, height = image.getHeight() * scale;
            // Horizontally the image centres on the whole item, vertically within the image area,
            // which starts at twice the margin.
            float left = (getWidth() - width) / 2, imageTop = top + (imageSize.height() - height) / 2;
            canvas.drawBitmap(image, null, new RectF(left, imageTop, left + width, imageTop + height), null);
        }

        // Title and detail
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(isSelected() ? tableView.getItemSelectedTextColor() : tableView.getItemTextColor());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(sp(13));
        float textWidth = getWidth() - margin * 4;
        // The title baseline is 16 sp below the image area and the detail 15 sp below the title;
        // both are centred and cut with an ellipsis to the width less four margins.
        float y = top + imageSize.height() + sp(16);
        canvas.drawText(TextUtils.ellipsize(data.title, paint, textWidth, TextUtils.TruncateAt.END).toString(), getWidth() / 2f, y, paint);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(sp(11));
        canvas.drawText(TextUtils.ellipsize(data.detail, paint, textWidth, TextUtils.TruncateAt.END).toString(), getWidth() / 2f, y + sp(15), paint);

        // Badge, in the top left corner
        if (data.badge.length() > 0)
        {
            paint.setTypeface(tableView.getBadgeFont());
            paint.setTextSize(sp(tableView.getBadgeFontSize()));
            // Drawn only for a non-empty badge; the pill is the text width plus 8 sp by the text
            // size plus 4 sp, with a radius of half its height so the ends are round.
            float badgeWidth = paint.measureText(data.badge) + sp(8), badgeHeight = paint.getTextSize() + sp(4);
            paint.setColor(Color.rgb(211, 47, 47));
            canvas.drawRoundRect(new RectF(margin * 2, margin * 2, margin * 2 + badgeWidth, margin * 2 + badgeHeight), badgeHeight / 2, badgeHeight / 2, paint);
            paint.setColor(Color.WHITE);
            // Subtracting half of ascent plus descent puts the text's visual centre on the pill's
            // centre line.
            canvas.drawText(data.badge, margin * 2 + badgeWidth / 2, margin * 2 + badgeHeight / 2 - (paint.ascent() + paint.descent()) / 2, paint);
        }

        // Selection image
        Drawable selectionImage = isSelected() ? tableView.getMultiSelectionImageSelected() : tableView.getMultiSelectionImageNotSelected();
        // Drawn only in the multiple modes; a null image, such as the not-selected image when only
        // a delete image was loaded, draws nothing.
        if (tableView.isSelectionModeMultiple() && selectionImage != null)
        {
            selectionImage.setBounds(selectionImageRect());
            selectionImage.draw(canvas);
        }
    }
}
