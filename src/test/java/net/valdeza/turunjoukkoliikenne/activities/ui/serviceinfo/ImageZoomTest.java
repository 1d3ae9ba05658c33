package net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import net.milafen.oulunjoukkoliikenne.R;
import net.valdeza.turunjoukkoliikenne.AppTestSupport;
import net.valdeza.turunjoukkoliikenne.activities.ui.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.ticket.dialog.ImageZoomDialog;
import server.StandInServer;

/**
 * Image zoom: ImageZoomActivity (extra ImageUrl) and ImageZoomDialog load the server's image
 * through Picasso, and a double tap toggles the zoom between 1.0 and 2.0. Nothing in the app
 * opens the activity, so its test starts it as a caller would; the dialog opens from the image
 * row of the user's ticket.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageZoomTest {
    private static StandInServer server;

    @BeforeClass
    public static void startServer() {
        server = AppTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static String imageUrl() {
        return System.getProperty("app.api_url") + "/page/image/route_map";
    }

    /** Waits for Picasso to hand the view the downloaded picture (the stand-in's 96 x 96 one). */
    private static void waitForImage(TouchImageView view) throws InterruptedException {
        AppTestSupport.runUntil("the image", () -> view.getDrawable() instanceof BitmapDrawable);
        assertEquals(96, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1600);
    }

    /** Two quick taps on the middle of the view, as a finger gives them. */
    private static void doubleTap(View view) {
        long start = SystemClock.uptimeMillis();
        long[] times = {0, 60, 150, 210};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            MotionEvent event = MotionEvent.obtain(start + times[i & 2], start + times[i], actions[i], 540, 800, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theActivityShowsTheImageItIsGivenAndADoubleTapZoomsInAndOut() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageZoomActivity.class)
                .putExtra("ImageUrl", imageUrl());
        ImageZoomActivity zoom = Robolectric.buildActivity(ImageZoomActivity.class, intent).setup().get();
        TouchImageView image = zoom.findViewById(R.id.imageView);
        waitForImage(image);
        assertEquals(1.0f, image.getCurrentZoom(), 0.001f);

        doubleTap(image);
        assertEquals(2.0f, image.getCurrentZoom(), 0.001f);
        Thread.sleep(600); // the activity times the taps on the wall clock
        doubleTap(image);
        assertEquals(1.0f, image.getCurrentZoom(), 0.001f);
    }

    @Test
    public void aTapOnTheTicketsImageRowZoomsItAndADoubleTapWithinHalfASecondOfTheLastToggleIsIgnored() throws Exception {
        TouchImageView image = zoomTheTicketsImage(AppTestSupport.openHome().get());

        doubleTap(image);
        assertEquals(2.0f, image.getCurrentZoom(), 0.001f);
        doubleTap(image);
        assertEquals(2.0f, image.getCurrentZoom(), 0.001f);
        Thread.sleep(600); // the dialog times the taps on the wall clock
        doubleTap(image);
        assertEquals(1.0f, image.getCurrentZoom(), 0.001f);
    }

    @Test
    public void theZoomedImageStaysWhenTheHomeScreenIsRecreated() throws Exception {
        ActivityController<MainActivity> home = AppTestSupport.openHome();
        zoomTheTicketsImage(home.get());

        home.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        ImageZoomDialog dialog = (ImageZoomDialog) home.get().getSupportFragmentManager().findFragmentByTag("ImageZoomActivity");
        assertTrue(dialog.getDialog().isShowing());
        waitForImage(dialog.getDialog().findViewById(R.id.imageView));
    }

    /** Opens the tickets tab and taps the seeded ticket's image row; returns the zoom dialog's image, loaded. */
    private static TouchImageView zoomTheTicketsImage(MainActivity main) throws Exception {
        main.findViewById(R.id.menu_products).performClick();
        RecyclerView rows = main.findViewById(R.id.product_display_list);
        AppTestSupport.runUntil("the ticket's rows", () -> rows.getChildCount() > 0);
        int position = 4; // the seeded ticket's zone map, after its title, barcode, price and text
        rows.scrollToPosition(position);
        AppTestSupport.runUntil("the image row", () -> rows.findViewHolderForAdapterPosition(position) != null);
        View row = rows.findViewHolderForAdapterPosition(position).itemView;
        ImageView shown = row.findViewById(R.id.display_image);
        AppTestSupport.runUntil("the row's image", () -> shown.getDrawable() instanceof BitmapDrawable);

        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ImageZoomDialog dialog = (ImageZoomDialog) main.getSupportFragmentManager().findFragmentByTag("ImageZoomActivity");
        assertTrue(dialog.getDialog().isShowing());
        TouchImageView image = dialog.getDialog().findViewById(R.id.imageView);
        waitForImage(image);
        return image;
    }
}
