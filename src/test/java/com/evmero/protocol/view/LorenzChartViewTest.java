package com.evmero.protocol.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

import com.evmero.protocol.model.datas.HRVOriginData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(qualifiers = "xhdpi")
public class LorenzChartViewTest {

    @Test
    public void drawsOneDotForEachPairOfSuccessiveRrIntervals() {
        Context context = RuntimeEnvironment.getApplication();
        LorenzChartView view = new LorenzChartView(context, null);
        new FrameLayout(context).addView(view, new FrameLayout.LayoutParams(1000, 750));
        int width = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        view.measure(width, View.MeasureSpec.makeMeasureSpec(750, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 750);
        // 3 dp at xhdpi (2 px a dp) is a 6 px dot.
        view.setDotSize(3);
        view.updateData(List.of(new HRVOriginData(new int[]{800, 1000}), new HRVOriginData(new int[]{2500})));
        view.draw(new Canvas(Bitmap.createBitmap(1000, 750, Bitmap.Config.ARGB_8888)));

        ShadowCanvas drawn = shadowOf(view.cacheCanvas);
        assertEquals(2, drawn.getCirclePaintHistoryCount());
        // The largest interval, 2500 ms, sets the scale of both axes.
        float margin = view.margin;
        float plotWidth = 1000 - 2 * margin;
        float plotHeight = 750 - 2 * margin;
        ShadowCanvas.CirclePaintHistoryEvent first = drawn.getDrawnCircle(0);
        assertEquals(margin + 800f / 2500 * plotWidth, first.centerX, 0.01);
        assertEquals(750 - margin - 1000f / 2500 * plotHeight, first.centerY, 0.01);
        assertEquals(6, first.radius, 0.01);
        ShadowCanvas.CirclePaintHistoryEvent second = drawn.getDrawnCircle(1);
        assertEquals(margin + 1000f / 2500 * plotWidth, second.centerX, 0.01);
        assertEquals(margin, second.centerY, 0.01);

        // No records leave only the axes.
        view.updateData(null);
        view.draw(new Canvas(Bitmap.createBitmap(1000, 750, Bitmap.Config.ARGB_8888)));
        assertEquals(2, drawn.getCirclePaintHistoryCount());
    }
}
