/*
 * Renders LorenzChartView into a 1000 by 750 bitmap with real graphics (Robolectric's native mode)
 * and checks pixels. Each successive pair of RR intervals, taken across all records, becomes a dot
 * at (earlier, later), scaled by the largest interval into the area inside the view's margin. The
 * view is attached, measured and laid out by hand, so it has its size before drawing.
 */
package com.evmero.protocol.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.evmero.protocol.model.datas.HRVOriginData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
public class LorenzChartViewTest {

    /**
     * Each call draws the view's current state into a fresh white-free bitmap, so it shows data
     * set before the call.
     */
    private static Bitmap draw(View view) {
        Bitmap shown = Bitmap.createBitmap(1000, 750, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        return shown;
    }

    @Test
    public void drawsOneDotForEachPairOfSuccessiveRrIntervals() {
        Context context = RuntimeEnvironment.getApplication();
        LorenzChartView view = new LorenzChartView(context, null);
        // Attaching, measuring exactly 1000 by 750 and laying out gives the view the size the
        // pixel arithmetic below assumes.
        new FrameLayout(context).addView(view, new FrameLayout.LayoutParams(1000, 750));
        int width = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        view.measure(width, View.MeasureSpec.makeMeasureSpec(750, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 750);
        // 3 dp at xhdpi (2 px a dp) is a 6 px dot.
        view.setDotSize(3);
        // Intervals 800, 1000 and 2500 give the pairs (800, 1000) and (1000, 2500); the second
        // pair spans the two records.
        view.updateData(List.of(new HRVOriginData(new int[]{800, 1000}), new HRVOriginData(new int[]{2500})));
        Bitmap shown = draw(view);

        // The largest interval, 2500 ms, sets the scale of both axes; the first draw shows the dots.
        float margin = view.margin;
        float plotWidth = 1000 - 2 * margin;
        float plotHeight = 750 - 2 * margin;
        // Worked example: x is the margin plus 800/2500 = 0.32 of the plot width, and y rises from
        // the bottom margin by 1000/2500 = 0.4 of the plot height.
        int firstX = Math.round(margin + 800f / 2500 * plotWidth);
        int firstY = Math.round(750 - margin - 1000f / 2500 * plotHeight);
        int secondX = Math.round(margin + 1000f / 2500 * plotWidth);
        // 2500/2500 puts the second dot on the top edge of the plot, at y = margin; 3 px below is
        // still inside the dot.
        int secondY = Math.round(margin);
        int red = Color.parseColor("#ec1a3b");
        assertEquals(red, shown.getPixel(firstX, firstY));
        // 4 px right of the centre is still red, but 8 px lies beyond the 6 px dot on the white
        // background.
        assertEquals(red, shown.getPixel(firstX + 4, firstY));
        assertEquals(Color.WHITE, shown.getPixel(firstX + 8, firstY));
        assertEquals(red, shown.getPixel(secondX, secondY + 3));

        // No records leave only the axes, at the next draw.
        view.updateData(null);
        shown = draw(view);
        // After updateData(null), both dot positions are background again.
        assertEquals(Color.WHITE, shown.getPixel(firstX, firstY));
        assertEquals(Color.WHITE, shown.getPixel(secondX, secondY + 3));
    }
}
