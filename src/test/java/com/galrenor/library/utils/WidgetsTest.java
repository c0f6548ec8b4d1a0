/*
 * Exercises small view helpers under Robolectric: text views that multiply their text size by a
 * stored zoom level, a click listener that drops repeated clicks within an interval, a text view
 * that reports its layout pass, and image loading that fits a bitmap to a view's maximum height.
 * The unzoomed reference size is measured before the zoom level is written, and the zoomed views
 * are built only after it is committed.
 */
package com.galrenor.library.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrenor.library.manager.GalreNorSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void zoomedViewsScaleTheirText() {
        float plain = new TextView(app).getTextSize();
        // commit writes synchronously, so the 1.5 zoom level is in place before any zoomed view
        // below is constructed.
        app.getSharedPreferences(GalreNorSharedPreferences.NAME, Context.MODE_PRIVATE).edit().putFloat(GalreNorSharedPreferences.FONT_ZOOM_LEVEL, 1.5f).commit();
        // setTextSize(int) takes sp, so 10 sp zoomed 1.5 times is expected as 15 sp converted to
        // pixels with scaledDensity.
        float density = app.getResources().getDisplayMetrics().scaledDensity;
        for (TextView view : new TextView[]{new ZoomedTextView(app), new ZoomedEditText(app), new ZoomedButton(app), new ZoomedAutoCompleteTextView(app)}) {
            // The default-size check is limited to ZoomedTextView instances; the other widgets are
            // only checked through explicit setTextSize calls.
            if (view instanceof ZoomedTextView) {
                assertEquals(plain * 1.5f, view.getTextSize(), 0.01);
            }
            view.setTextSize(10);
            assertEquals(15 * density, view.getTextSize(), 0.01);
            // Pixel sizes are zoomed too but get no density factor: 20 px times 1.5 is 30 px.
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
            assertEquals(30, view.getTextSize(), 0.01);
        }
    }

    @Test
    public void debouncedClicksAreDroppedWithinTheInterval() {
        List<View> clicks = new ArrayList<>();
        DebouncedOnClickListener listener = new DebouncedOnClickListener(1000) {
            @Override
            public void onDebouncedClick(View v) {
                clicks.add(v);
            }
        };
        View a = new View(app);
        View b = new View(app);
        // With a 1000 ms interval, the repeat on a is dropped while the click on b still counts,
        // giving two, so the interval is tracked per view.
        listener.onClick(a);
        listener.onClick(a);
        listener.onClick(b);
        assertEquals(2, clicks.size());
        // Advancing the main looper by 1001 ms moves the emulated clock just past the 1000 ms
        // interval, so the next click on a is accepted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
        listener.onClick(a);
        assertEquals(3, clicks.size());
    }

    @Test
    public void layoutedTextViewReportsItsLayout() {
        List<TextView> laidOut = new ArrayList<>();
        LayoutedTextView view = new LayoutedTextView(app);
        view.setOnLayoutListener(laidOut::add);
        // Calling layout directly runs the layout pass, and the listener receives the view itself.
        view.layout(0, 0, 100, 20);
        assertEquals(view, laidOut.get(0));
    }

    @Test
    public void loadImageScalesToTheMaxHeight() throws Exception {
        File file = new File(app.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The source is 80 by 120 pixels, so a maximum height of 60 halves it to 40 by 60.
            Bitmap.createBitmap(80, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView imageView = new ImageView(app);
        imageView.setMaxHeight(60);
        GalreNorUtil.loadImage(app, file.getPath(), imageView);
        // The drawable may arrive after loadImage returns, so this polls up to 100 times, 50 ms
        // apart (about 5 s), idling the main looper each time so any work posted to it runs.
        for (int i = 0; i < 100 && imageView.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap shown = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        assertNotNull(shown);
        assertEquals(40, shown.getWidth());
        assertEquals(60, shown.getHeight());
    }
}
