/*
 * Plots each RR value of a series against the next as a Lorenz scatter inside labelled axes with a
 * diagonal. updateData loads the series and invalidates; onMeasure stores the size and rewrites
 * the layout params to a 4:3 shape; onDraw sizes an off-screen bitmap, paints into it and copies
 * it to the screen. drawAxes resets the shared margin before drawDots scales with it, so that
 * order must hold.
 */
package com.evmero.protocol.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.evmero.protocol.model.datas.HRVOriginData;
import com.evmero.protocol.util.HrvScoreUtil;

import java.util.List;

public class LorenzChartView extends View {
    private static final String TAG = "LorenzChartView";
    private Paint linePaint;
    private Paint textPaint;
    private Paint dotPaint;
    Bitmap cacheBitmap = null;
    Canvas cacheCanvas = null;
    private int viewWidth;
    private int viewHeight;
    int lineWidth = 2;
    int dotSize = 1;

    int lineColor;
    int textColor = 0;
    int dotColor;
    Context mContext;
    float margin = 20;
    double[] lorenzData = null;

    public LorenzChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        dotColor = Color.parseColor("#ec1a3b");
        lineColor = Color.parseColor("#888888");
        textColor = Color.parseColor("#888888");
        initPaints();
    }

    /**
     * Maps 0..maxDataX onto margin..viewWidth-margin; with viewWidth 800, margin 40 and max 2000,
     * a value of 1000 lands at 40 + 0.5 * 720 = 400.
     */
    private float scaleX(double dataX, int maxDataX) {
        //映射 dataX -> screenX
        return margin + (float) dataX / maxDataX * (viewWidth - 2 * margin);
    }

    private float dpToPx(float dps, Context context) {
        float density = context.getResources().getDisplayMetrics().densityDpi / 160.0F;
        return dps * density;
    }

    private void drawChart(Canvas canvas) {
        cacheCanvas.drawColor(Color.WHITE);
        drawAxes(canvas);
        if (lorenzData != null && lorenzData.length > 0) {
            drawDots(canvas, lorenzData);
        }
    }

    /**
     * Each dot pairs value i (x) with value i+1 (y), so n values give n - 1 dots and a single
     * value draws nothing.
     */
    private void drawDots(Canvas canvas, double[] yValues) {
        int maxY = findMax(yValues);
        for (int i = 0; i < yValues.length - 1; i++) {
            float x = scaleX(yValues[i], maxY);
            float y = scaleY(yValues[i + 1], maxY);
            canvas.drawCircle(x, y, dotSize, dotPaint);
        }
    }

    /**
     * Screen y grows downward, so the value is subtracted from the bottom edge: 0 sits at
     * viewHeight - margin and maxDataY at margin.
     */
    private float scaleY(double dataY, int maxDataY) {
        return viewHeight - margin - (float) dataY / maxDataY * (viewHeight - 2 * margin);
    }

    private int findMax(double[] data) {
        // The scale never drops below 2000 ms; only larger values raise it, and the result is
        // truncated, so 2350.7 gives 2350.
        double max = 2000;
        for (double val : data) if (val > max) max = val;
        return (int) max;
    }

    private void drawAxes(Canvas canvas) {
        Rect bounds = new Rect();
        textPaint.getTextBounds("2000", 0, 4, bounds);
        int width = bounds.width();
        int height = bounds.height();
        // Rebuilt each frame as 1.2 times the "2000" label width so the labels fit; the initial 20
        // is replaced before any dot is scaled.
        margin = width * 1.2f;
        canvas.drawText("2000", 0, width, textPaint);
        // save and restore confine the 90 degree rotation used for the vertical axis label, so
        // later text and lines are drawn unrotated.
        canvas.save();
        canvas.rotate(90, width / 4, viewHeight / 2 - margin);
        canvas.drawText("RRN+1(ms)", width / 4, viewHeight / 2 - margin, textPaint);
        canvas.restore();
        canvas.drawText("0", width / 2, viewHeight - height, textPaint);
        canvas.drawText("RRN(ms)", margin + (viewWidth - 2 * margin) / 2 - width / 2, viewHeight - height, textPaint);
        canvas.drawText("2000", viewWidth - width, viewHeight - height, textPaint);
        // 画y轴
        canvas.drawLine(margin, viewHeight - margin, margin, margin, linePaint);
        // 画x轴（底部）
        canvas.drawLine(margin, viewHeight - margin, viewWidth - margin, viewHeight - margin, linePaint);
        //对角线
        canvas.drawLine(margin, viewHeight - margin, viewWidth - margin, margin, linePaint);
    }

    private void ensureCache() {
        // The bitmap is created at the measured size, and again whenever that size changes.
        if (cacheBitmap == null || cacheBitmap.getWidth() != viewWidth || cacheBitmap.getHeight() != viewHeight) {
            cacheBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            cacheCanvas = new Canvas(cacheBitmap);
        }
    }

    private void adjustLayoutSize() {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = viewWidth;
        // Integer division runs first: width 1080 gives 810, while width 1001 gives 250 * 3 = 750.
        params.height = viewWidth / 4 * 3;
        setLayoutParams(params);
        invalidate();
        requestLayout();
    }

    /**
     * Paints copy the color fields only here, so the constructor sets those fields first; later
     * changes go through the setters, which modify the paints directly.
     */
    private void initPaints() {
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(lineColor);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(5);
        textPaint.setTextSize(35);
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(dotColor);
        dotPaint.setAntiAlias(true);
        dotPaint.setStrokeWidth(1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ensureCache();
        drawChart(cacheCanvas);
        canvas.drawBitmap(cacheBitmap, 0, 0, new Paint());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are taken whatever the measure mode; the 4:3 height set in
        // adjustLayoutSize only shows up as viewHeight on the following measure pass.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        adjustLayoutSize();
        setMeasuredDimension(viewWidth, viewHeight);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setDotColor(int color) {
        dotPaint.setColor(color);
    }

    /**
     * Stores the radius in pixels, truncated: 3 at 480 dpi gives 9. The setters don't invalidate,
     * so changes show on the next draw.
     */
    public void setDotSize(int size) {
        dotSize = (int) dpToPx(size, mContext);
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
    }

    public void setLineWidth(int width) {
        linePaint.setStrokeWidth(dpToPx(width, mContext));
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public void setTextSize(int size) {
        textPaint.setTextSize(dpToPx(size, mContext));
    }

    public void updateData(List<HRVOriginData> dataList) {
        this.lorenzData = HrvScoreUtil.getLorenData(dataList);
        invalidate();
    }
}
