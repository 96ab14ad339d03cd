/*
 * Draws the chart from a PriceSeries in onDraw alone. The widest label fixes where the plot
 * starts, and the row count spaces the grid lines evenly from bottom to top. Tags and prices are
 * spread evenly across the plot width, and each price is scaled between the series' two index
 * bounds. The padding setters only store values, so they take effect on the next draw, while
 * setTextSize and setData invalidate at once.
 */
package com.quavafen.worth.detail;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.quavafen.worth.detail.model.PriceSeries;

import java.util.ArrayList;

/**
 * The price trend chart of an out-link product: price labels down the left column, date tags
 * along the bottom row and one line through the prices (a null price leaves a gap). Row and
 * column paddings and the text size are set by the page.
 */
public class WorthPriceForm extends View {

    private int rowPaddingTop;
    private int rowPaddingBottom;
    private int rowNamePaddingBottom;
    private int columnPaddingLeft;
    private int columnPaddingRight;
    private int valuePaddingLeft;
    private int valuePaddingRight;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private PriceSeries data;

    public WorthPriceForm(Context context) {
        this(context, null);
    }

    public WorthPriceForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.parseColor("#898989"));
        // 24 pixels until setTextSize overrides it; the text size also sets the room kept for
        // labels and tags below.
        textPaint.setTextSize(24f);
        gridPaint.setColor(Color.parseColor("#e0e0e0"));
        gridPaint.setStrokeWidth(1f);
        linePaint.setColor(Color.parseColor("#ff5a00"));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3f);
    }

    public void setRowPaddingTop(int padding) {
        rowPaddingTop = padding;
    }

    public void setRowPaddingBottom(int padding) {
        rowPaddingBottom = padding;
    }

    public void setRowNamePaddingBottom(int padding) {
        rowNamePaddingBottom = padding;
    }

    public void setColumnPaddingLeft(int padding) {
        columnPaddingLeft = padding;
    }

    public void setColumnPaddingRight(int padding) {
        columnPaddingRight = padding;
    }

    public void setValuePaddingLeft(int padding) {
        valuePaddingLeft = padding;
    }

    public void setValuePaddingRight(int padding) {
        valuePaddingRight = padding;
    }

    public void setTextSize(float size) {
        textPaint.setTextSize(size);
        invalidate();
    }

    /**
     * Null clears the chart.
     */
    public void setData(PriceSeries data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getLabels() == null || data.getLabels().isEmpty()) {
            return;
        }
        ArrayList<String> labels = data.getLabels();
        float textHeight = textPaint.getTextSize();

        float labelWidth = 0;
        for (String label : labels) {
            labelWidth = Math.max(labelWidth, textPaint.measureText(label));
        }
        float left = columnPaddingLeft + labelWidth + columnPaddingRight;
        float right = getWidth() - valuePaddingRight;
        // Half a text height is left above the top grid line for its label.
        float top = rowPaddingTop + textHeight / 2;
        // The bottom grid line sits above the tag row, which takes one text height plus
        // rowNamePaddingBottom.
        float bottom = getHeight() - rowPaddingBottom - textHeight - rowNamePaddingBottom;
        if (right <= left || bottom <= top) {
            return;
        }

        // Labels run from the lowest price at the bottom to the highest at the top.
        int rows = labels.size();
        for (int i = 0; i < rows; i++) {
            // Example: with three labels, bottom 220 and top 20, i = 0, 1, 2 give y = 220, 120 and
            // 20; a single label sits on the bottom line.
            float y = rows == 1 ? bottom : bottom - (bottom - top) * i / (rows - 1);
            canvas.drawLine(left, y, right, y, gridPaint);
            // The baseline goes a third of the text size below the line, so the label sits roughly
            // centred on it.
            canvas.drawText(labels.get(i), columnPaddingLeft, y + textHeight / 3, textPaint);
        }

        ArrayList<String> tags = data.getTags();
        if (tags != null && !tags.isEmpty()) {
            float valueLeft = left + valuePaddingLeft;
            for (int i = 0; i < tags.size(); i++) {
                // Uses the same spacing as the prices below, so tag i lines up with price i when
                // both lists have the same length.
                float x = tags.size() == 1 ? valueLeft : valueLeft + (right - valueLeft) * i / (tags.size() - 1);
                float width = textPaint.measureText(tags.get(i));
                // Clamped so the last tag ends at the right edge instead of running past it; the
                // baseline sits rowPaddingBottom above the view's bottom.
                canvas.drawText(tags.get(i), Math.min(x, right - width), getHeight() - rowPaddingBottom, textPaint);
            }
        }

        ArrayList<Double> prices = data.getPrices();
        // The two bounds are taken in either order.
        double high = Math.max(data.getMinIndex(), data.getMaxIndex());
        double low = Math.min(data.getMinIndex(), data.getMaxIndex());
        // Equal bounds would divide by zero in the scaling, so no line is drawn then.
        if (prices == null || prices.isEmpty() || high <= low) {
            return;
        }
        Path path = new Path();
        boolean started = false;
        float valueLeft = left + valuePaddingLeft;
        for (int i = 0; i < prices.size(); i++) {
            Double price = prices.get(i);
            if (price == null) {
                // A null price breaks the line: the next real price starts a new segment with
                // moveTo.
                started = false;
                continue;
            }
            float x = prices.size() == 1 ? valueLeft : valueLeft + (right - valueLeft) * i / (prices.size() - 1);
            // Example: top 20, bottom 220, low 100, high 200; a price of 150 gives y = 220 - 200 *
            // 50 / 100 = 120, the middle. Prices outside the bounds land outside the plot.
            float y = (float) (bottom - (bottom - top) * (price - low) / (high - low));
            if (started) {
                path.lineTo(x, y);
            } else {
                path.moveTo(x, y);
                started = true;
            }
        }
        canvas.drawPath(path, linePaint);
    }
}
