/*
 * Draws a circular progress indicator with a centred percentage label, in one of three modes: a
 * ring, a plain pie wedge, or a disc filled from the bottom. ProgressPaints holds the paints, the
 * colours and the two bounding rectangles. onSizeChanged recomputes those rectangles from the new
 * size and the padding, and onDraw reads them on every draw. onMeasure sizes both sides from the
 * width spec, so the view comes out square when the specs allow, which keeps the arcs circular.
 * setProgress redraws at once, while setMode takes effect on the next draw.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.quavafen.util.display.DensityUtils;

public class CircleProgressView extends View {

    /**
     * An inner, non-static class, because its initialisers and updateBounds call the view's
     * getResources and padding getters.
     */
    class ProgressPaints {
        /**
         * Passed to drawArc as its useCenter argument, so true makes each arc a wedge joined to
         * the centre.
         */
        public boolean antiAlias = true;

        /**
         * drawArc measures angles clockwise from the 3 o'clock position, so -90 starts the sweep
         * at 12 o'clock.
         */
        public int startAngle = -90;

        public int progressColor = Color.parseColor("#028fd6");
        public int trackColor = Color.parseColor("#c9c9c9");
        public int centerColor = Color.WHITE;
        /**
         * Zero, so every strokeWidth / 2 inset in updateBounds adds nothing, and the FILL paints
         * do not use it.
         */
        public int strokeWidth = 0;
        public RectF progressBounds = new RectF();
        public RectF outerBounds = new RectF();
        /**
         * The gap between outerBounds and progressBounds on each side, which sets the thickness of
         * the visible ring.
         */
        public int borderWidth = DensityUtils.dip2px(1.33f);

        public int textColor = Color.parseColor("#028fd6");
        public float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());

        public Paint textPaint;
        public Paint centerPaint;
        public Paint progressPaint;
        public Paint trackPaint;

        public ProgressPaints() {

            centerPaint = new Paint();
            centerPaint.setAntiAlias(true);
            centerPaint.setStyle(Paint.Style.FILL);
            centerPaint.setStrokeWidth(strokeWidth);
            centerPaint.setColor(centerColor);

            progressPaint = new Paint();
            progressPaint.setAntiAlias(true);
            progressPaint.setStyle(Paint.Style.FILL);
            progressPaint.setStrokeWidth(strokeWidth);
            progressPaint.setColor(progressColor);

            trackPaint = new Paint();
            trackPaint.setAntiAlias(true);
            trackPaint.setStyle(Paint.Style.FILL);
            trackPaint.setStrokeWidth(strokeWidth);
            trackPaint.setColor(trackColor);

            textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setColor(textColor);
            textPaint.setTextSize(textSize);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        public void updateBounds(int canvasWidth, int canvasHeight) {
            // outerBounds is inset by the padding and the border, so in ring mode the white center
            // disc leaves a rim of the progress arc showing.
            outerBounds.set(getPaddingLeft() + strokeWidth / 2 + borderWidth, getPaddingTop()
                    + strokeWidth / 2 + borderWidth, canvasWidth - getPaddingRight()
                    - strokeWidth / 2 - borderWidth, canvasHeight - getPaddingBottom()
                    - strokeWidth / 2 - borderWidth);

            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();
            int paddingTop = getPaddingTop();
            int paddingBottom = getPaddingBottom();

            // progressBounds and outerBounds both respect padding, so the two circles share a
            // center.
            progressBounds.set(paddingLeft + strokeWidth / 2, paddingTop
                    + strokeWidth / 2, canvasWidth - paddingRight
                    - strokeWidth / 2, canvasHeight - paddingBottom
                    - strokeWidth / 2);
        }

    }

    public final static int MODE_RING = 0;
    public final static int MODE_PLAIN = 1;
    public final static int MODE_FILL = 2;

    private int max = 100;
    private int progress;

    private int mode = MODE_RING;

    private ProgressPaints paints;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        paints = new ProgressPaints();

        max = 100;
        progress = 0;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Degrees of the progress wedge: progress 25 with max 100 gives 90, a quarter turn
        // clockwise from the top. max stays 100, since only initPaints sets it.
        float sweepAngle = progress * 360f / max;

        Rect textBounds = new Rect();
        String text = String.valueOf(progress + "%");
        paints.textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // The label's ink height; adding half of it to centerY places the baseline so the digits
        // sit roughly centred. Bounds with top -9 and bottom 0 give 9, so the baseline is at
        // centerY + 4 (integer division).
        int height = textBounds.bottom - textBounds.top;

        switch (mode) {
            case MODE_RING:
                // Ring: the full track disc, then the progress wedge over it, then the
                // centre-coloured disc in outerBounds, which covers all but a borderWidth rim.
                canvas.drawArc(paints.progressBounds, 0, 360, paints.antiAlias,
                        paints.trackPaint);
                canvas.drawArc(paints.progressBounds, paints.startAngle,
                        sweepAngle, paints.antiAlias, paints.progressPaint);
                canvas.drawArc(paints.outerBounds, 0, 360, paints.antiAlias,
                        paints.centerPaint);

                canvas.drawText(progress + "%", paints.progressBounds.centerX(),
                        paints.progressBounds.centerY() + height / 2,
                        paints.textPaint);
                break;
            case MODE_PLAIN:
                // The colour change stays on the shared textPaint, so the label remains white if
                // the mode later returns to MODE_RING.
                paints.textPaint.setColor(Color.WHITE);

                canvas.drawArc(paints.progressBounds, 0, 360, paints.antiAlias,
                        paints.trackPaint);
                canvas.drawArc(paints.progressBounds, paints.startAngle,
                        sweepAngle, paints.antiAlias, paints.progressPaint);

                canvas.drawText(progress + "%", paints.progressBounds.centerX(),
                        paints.progressBounds.centerY() + height / 2,
                        paints.textPaint);
                break;
            // Fill: the clip's top is offset, which scales by 100 rather than max and is measured
            // from the view's top edge. With no padding and a 100-pixel circle, progress 30 gives
            // offset 70, so only the bottom 30 pixels of the progress disc show.
            case MODE_FILL:
                // top edge of the filled part, rising with the progress
                float offset = paints.progressBounds.height() - paints.progressBounds.height()
                        * progress / 100f;

                paints.textPaint.setColor(Color.WHITE);

                canvas.drawArc(paints.progressBounds, 0, 360, paints.antiAlias,
                        paints.trackPaint);

                // save and restore limit the clip to the progress disc, so the track before it and
                // the label after it are drawn unclipped.
                canvas.save();
                RectF r = new RectF();
                r.set(paints.progressBounds.left,
                        offset,
                        paints.progressBounds.right,
                        paints.progressBounds.bottom);
                canvas.clipRect(r);

                // useCenter is true here whatever antiAlias holds, so the clipped shape is a full
                // filled disc.
                canvas.drawArc(paints.progressBounds, 0, 360, true, paints.progressPaint);

                canvas.restore();

                canvas.drawText(progress + "%", paints.progressBounds.centerX(),
                        paints.progressBounds.centerY() + height / 2,
                        paints.textPaint);
                break;
        }

    }

    public void setProgress(int progress) {
        this.progress = progress;
        // invalidate schedules the redraw that shows the new value.
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setMode(int mode) {
        // There is no invalidate here, so the new mode appears only on the next draw, such as one
        // caused by setProgress.
        this.mode = mode;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sides take the width's size, and the height spec only limits it through
        // resolveSize. Width EXACTLY 120 with height AT_MOST 300 gives 120x120, while height
        // EXACTLY 80 gives 120x80.
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        View.MeasureSpec.getSize(heightMeasureSpec);

        int widthSize = resolveSize(size, widthMeasureSpec);
        int heightSize = resolveSize(size, heightMeasureSpec);

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The only place the bounds are set. They start as empty rectangles and reflect padding
        // only as of the last size change.
        paints.updateBounds(w, h);
    }

}
