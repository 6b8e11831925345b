/*
 * Robolectric tests launch the app's activity, drive it with synthetic touches and clicks, and
 * judge the drawing by rendering the view into a bitmap and counting dark pixels. Each test gets a
 * fresh activity from Start.launch. Strokes are horizontal swipes at y 150. Their thickness is the
 * most ink found in any column from x 150 to 170. Save tests inspect the calligraphy folder on
 * external storage and the latest alert dialog.
 */
package com.example.Calligraphy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * All five buttons are checked for presence and for their press colours.
     */
    private static final int[] BUTTONS = {
            R.id.button_small, R.id.button_middle, R.id.button_large, R.id.button_save, R.id.button_clear};

    private MainActivity activity;
    private DrawView view;

    @Before
    public void launch() throws Exception {
        activity = Start.launch();
        // The cast assumes the drawing view is the first child of draw_layout; any other first
        // child throws ClassCastException.
        view = (DrawView) ((ViewGroup) activity.findViewById(R.id.draw_layout)).getChildAt(0);
    }

    @Test
    public void startShowsTheDrawingViewAndFiveButtons() {
        // A nonzero size shows that setup() laid the view out; Start.picture cannot create a
        // bitmap of width or height zero.
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
        for (int id : BUTTONS) {
            assertTrue(activity.findViewById(id) instanceof ImageButton);
        }
    }

    @Test
    public void strokeInksAndTapDoesNot() {
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_UP, 100, 100);
        // A down and an up at one point with no move must leave no ink, so ink comes only from
        // movement.
        assertEquals(0, inkedPixels(Start.picture(view)));
        stroke(4);
        assertTrue(inkedPixels(Start.picture(view)) > 0);
    }

    @Test
    public void sizeButtonsGiveThinnerAndThickerStrokes() {
        int[] widths = new int[3];
        int[] buttons = {R.id.button_small, R.id.button_middle, R.id.button_large};
        for (int i = 0; i < 3; i++) {
            // Clearing before each size keeps the earlier strokes out of the measured columns.
            activity.findViewById(R.id.button_clear).performClick();
            activity.findViewById(buttons[i]).performClick();
            stroke(4);
            widths[i] = strokeWidth();
        }
        // Each size must be more than 10 pixels thicker than the one before; the message shows
        // both widths on failure.
        assertTrue(widths[0] + " " + widths[1], widths[0] + 10 < widths[1]);
        assertTrue(widths[1] + " " + widths[2], widths[1] + 10 < widths[2]);
    }

    @Test
    public void fasterStrokeIsThinner() {
        stroke(4);
        int slow = strokeWidth();
        activity.findViewById(R.id.button_clear).performClick();
        // Every event carries time 0, so speed here is only the distance between moves: 40 pixels
        // per event against 4.
        stroke(40);
        int fast = strokeWidth();
        assertTrue(slow + " " + fast, fast + 10 < slow);
    }

    @Test
    public void saveWritesJpegOfInkOnWhiteAndReports() throws Exception {
        stroke(4);
        activity.findViewById(R.id.button_save).performClick();

        // listFiles returns null when the folder is missing, so a save that wrote nothing fails
        // here with NullPointerException.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "calligraphy").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        byte[] bytes = Files.readAllBytes(saved[0].toPath());
        Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(view.getWidth(), image.getWidth());
        assertTrue(inkedPixels(image) > 0);
        // Pixel (0, 0) lies far from the stroke at y 150, so its red value shows the saved
        // background is near white; the margin allows for JPEG loss.
        assertTrue(Color.red(image.getPixel(0, 0)) > 0xF0);
        assertEquals("保存成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void saveThatCannotMakeTheFolderReportsFailure() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        // A plain file named calligraphy stops a folder of that name being made, which forces the
        // failure path. createNewFile returns true only when no such file existed.
        assertTrue(new File(storage, "calligraphy").createNewFile());
        activity.findViewById(R.id.button_save).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        assertEquals("保存失败！", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void clearRemovesInk() {
        stroke(4);
        activity.findViewById(R.id.button_clear).performClick();
        assertEquals(0, inkedPixels(Start.picture(view)));
    }

    @Test
    public void buttonsTurnOrangeOnPressAndTransparentOnRelease() {
        for (int id : BUTTONS) {
            View button = activity.findViewById(id);
            touch(button, MotionEvent.ACTION_DOWN, 10, 10);
            // The background must be a ColorDrawable, or the cast throws.
            assertEquals(Color.argb(200, 236, 117, 34), ((ColorDrawable) button.getBackground()).getColor());
            touch(button, MotionEvent.ACTION_UP, 10, 10);
            assertEquals(Color.TRANSPARENT, ((ColorDrawable) button.getBackground()).getColor());
        }
    }

    /** A horizontal stroke at y 150 from x 40 to 280, moving {@code step} pixels an event. */
    private void stroke(int step) {
        touch(view, MotionEvent.ACTION_DOWN, 40, 150);
        // Step 4 sends 61 moves and step 40 sends 7; the last move lands on 280 only when the step
        // divides 240.
        for (int x = 40; x <= 280; x += step) {
            touch(view, MotionEvent.ACTION_MOVE, x, 150);
        }
        touch(view, MotionEvent.ACTION_UP, 280, 150);
    }

    private static void touch(View target, int action, float x, float y) {
        // Down time, event time and meta state are all 0; the event is recycled once the dispatch
        // returns.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The height of the ink where the stroke crosses x 150 to 170, the widest column counted. */
    private int strokeWidth() {
        Bitmap picture = Start.picture(view);
        int widest = 0;
        for (int x = 150; x <= 170; x++) {
            int rows = 0;
            for (int y = 0; y < picture.getHeight(); y++) {
                // This counts every ink pixel in the column, not one run, so other ink in that
                // column would add to the width.
                rows += isInk(picture.getPixel(x, y)) ? 1 : 0;
            }
            widest = Math.max(widest, rows);
        }
        return widest;
    }

    private static int inkedPixels(Bitmap picture) {
        int inked = 0;
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                inked += isInk(picture.getPixel(x, y)) ? 1 : 0;
            }
        }
        return inked;
    }

    private static boolean isInk(int pixel) {
        // The bitmap from Start.picture starts transparent, with red 0, so any pixel the view
        // leaves unpainted counts as ink. Zero-ink checks therefore rely on the view filling its
        // area with a light background.
        return Color.red(pixel) < 0x80;
    }
}
