/*
 * Robolectric tests for StickerView's touch handling, using an album that already holds two helmet
 * stickers at the centre. A reflective proxy records the name of every listener callback in heard.
 * Touch events carry the field time, which each drag advances by 1000 ms so that consecutive drags
 * are not taken as a double tap unless a test winds it back. The tests cover picking, dragging and
 * clamping to the view, taps and double taps, the four corner icons (rotate, zoom, send down,
 * delete), and a custom icon event.
 */
package com.garrador.solutions.wuapnjie_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.MotionEvent;

import com.garrador.solutions.R;
import com.garrador.solutions.activities.AlbumActivity;
import com.garrador.solutions.classess.PUBLIC;
import com.garrador.solutions.my_lib.FanyDrawableSticker;
import com.garrador.solutions.my_lib.HelloIconEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerViewTest {

    private AlbumActivity album;
    private StickerView view;
    private final List<String> heard = new ArrayList<>();
    private float cx, cy;
    private long time;

    /** The album, with its permissions, before a photo is picked. */
    public static AlbumActivity openAlbum() {
        // Sets the gallery choice directly, skipping MainActivity, so the album starts with its
        // permissions and a gallery request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        PUBLIC.GALLERY_OR_CAMERA = 1;
        return Robolectric.setupActivity(AlbumActivity.class);
    }

    @Before
    public void openAlbumWithTwoHelmets() {
        album = openAlbum();
        view = album.findViewById(R.id.sticker_view);
        // helmetIds1 gets id 0 and helmetIds4 gets id 1. The latter is added last, so it is
        // current and on top.
        album.findViewById(R.id.helmetIds1).performClick();
        album.findViewById(R.id.helmetIds4).performClick();
        // The proxy implements every listener method by recording the method's name. Returning
        // null is acceptable for methods with no return value.
        view.setOnStickerOperationListener((StickerView.OnStickerOperationListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{StickerView.OnStickerOperationListener.class},
                (proxy, method, args) -> {
                    heard.add(method.getName());
                    return null;
                }));
        cx = view.getWidth() / 2f;
        cy = view.getHeight() / 2f;
    }

    private void touch(int action, float x, float y) {
        // The down time and the event time both use time, which is what the double-tap timing
        // compares.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
        time += 1000;
    }

    private void assertCorner(Sticker sticker, int corner, float x, float y) {
        // Corners are stored as x,y pairs, so corner k is found at indices 2k and 2k+1.
        float[] corners = sticker.getMappedCorners();
        assertEquals(x, corners[corner * 2], 0.01);
        assertEquals(y, corners[corner * 2 + 1], 0.01);
    }

    /** The colour of the view's centre, where both helmets lie, as saved. */
    private int centreColour() {
        return view.createBitmap().getPixel((int) cx, (int) cy);
    }

    @Test
    public void touchPicksTheTopmostStickerAndDraggingMovesItWithinTheView() {
        Sticker top = view.getCurrentSticker();
        drag(cx, cy, cx + 30, cy + 20);
        assertSame(top, view.getCurrentSticker());
        // Corner 0 started at (cx-60, cy-45) because the 120x90 sticker is centred, so it moves by
        // the drag's (30, 20).
        assertCorner(top, 0, cx - 60 + 30, cy - 45 + 20);
        assertEquals(Arrays.asList("onStickerTouchedDown", "onStickerDragFinished", "onStickerTouchUp"), heard);

        drag(cx + 30, cy + 20, cx + 1000, cy + 1000);
        // The far drag is clamped, leaving corner 3 on the view's bottom-right edge.
        assertCorner(top, 3, view.getWidth(), view.getHeight());

        heard.clear();
        drag(cx, cy, cx, cy);
        // Winding time back makes the second tap's down only 100 ms after the first, which
        // produces onStickerDoubleTapped.
        time -= 1000 - 100;
        drag(cx, cy, cx, cy);
        assertEquals(Arrays.asList("onStickerTouchedDown", "onStickerClicked", "onStickerTouchUp",
                "onStickerTouchedDown", "onStickerClicked", "onStickerDoubleTapped", "onStickerTouchUp"), heard);
        // The top helmet now lies in the bottom-right corner, so the centre tap picked the id-0
        // helmet beneath.
        assertEquals(0, ((FanyDrawableSticker) view.getCurrentSticker()).getImageId());

        // A touch that hits no sticker clears the current one.
        drag(5, 5, 5, 5);
        assertNull(view.getCurrentSticker());
        assertEquals("onStickerNotClicked", heard.get(heard.size() - 1));
    }

    @Test
    public void theCurrentStickersIconsDeleteRotateSendDownAndZoomIt() {
        Sticker top = view.getCurrentSticker();
        // Rotate (right-top): the finger goes a quarter turn round the centre.
        drag(cx + 60, cy - 45, cx + 45, cy + 60);
        // A clockwise quarter turn maps the corner offset (-60, -45) to (45, -60).
        assertCorner(top, 0, cx + 45, cy - 60);
        // Zoom (right-bottom, now at the left-bottom of the turned sticker): twice as far from the centre.
        drag(cx - 45, cy + 60, cx - 90, cy + 120);
        // Doubling the finger's distance from the centre doubles the corner offset to (90, -120).
        assertCorner(top, 0, cx + 90, cy - 120);
        assertEquals("onStickerZoomFinished", heard.get(heard.size() - 1));

        int topColour = centreColour();
        // Layers (left-bottom, now at the left-top): the helmet beneath comes on top.
        drag(cx - 90, cy - 120, cx - 90, cy - 120);
        int beneathColour = centreColour();
        // Before sending down, the id-1 helmet's green is on top; afterwards, the id-0 helmet's
        // red is on top.
        assertEquals(0xFF28AA28, topColour);
        assertEquals(0xFFDC1E1E, beneathColour);

        // Delete (left-top, now at the right-top).
        drag(cx + 90, cy - 120, cx + 90, cy - 120);
        assertNull(view.getCurrentSticker());
        assertEquals("onStickerDeleted", heard.get(heard.size() - 1));
        // With the id-1 helmet deleted, touching the centre picks the id-0 helmet.
        drag(cx, cy, cx, cy);
        assertEquals(0, ((FanyDrawableSticker) view.getCurrentSticker()).getImageId());
    }

    @Test
    public void anIconWithHelloIconEventShowsItsToastWhenReleased() {
        BitmapStickerIconFany hello = new BitmapStickerIconFany(album.getDrawable(R.drawable.ic_favorite_white_24dp), 1);
        hello.setIconEvent(new HelloIconEvent());
        // The icon list is replaced by this one icon, which lands at the current sticker's
        // right-top corner.
        view.setIcons(Arrays.asList(hello));

        touch(MotionEvent.ACTION_DOWN, cx + 60, cy - 45);
        // Touching the icon down does not show the toast yet.
        assertNull(ShadowToast.getTextOfLatestToast());
        touch(MotionEvent.ACTION_UP, cx + 60, cy - 45);
        // The event runs on release and shows its toast then.
        assertEquals("Hello World!", ShadowToast.getTextOfLatestToast());
    }
}
