/*
 * Robolectric tests for the text and drawable stickers, run inside an album with no photo. Text
 * stickers are checked for fitting text to its widest line, shrinking and then ellipsizing long
 * text into a fixed 300-wide background, and drawing in the chosen colour. Drawable stickers are
 * checked for recolouring, gradients, and alpha 0 revealing the sticker beneath, using pixels read
 * from StickerView.createBitmap.
 */
package com.garrador.solutions.my_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.garrador.solutions.R;
import com.garrador.solutions.activities.AlbumActivity;
import com.garrador.solutions.wuapnjie_library.StickerView;
import com.garrador.solutions.wuapnjie_library.StickerViewTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickersTest {

    private AlbumActivity album;
    private StickerView view;

    @Before
    public void openAlbum() {
        // Reuses StickerViewTest's album, which opens with both permissions and no picked photo.
        album = StickerViewTest.openAlbum();
        view = album.findViewById(R.id.sticker_view);
    }

    /**
     * Counts pixels that exactly equal the colour, so blended edge pixels are not counted.
     */
    private static int count(Bitmap bitmap, int colour) {
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) if (bitmap.getPixel(x, y) == colour) n++;
        }
        return n;
    }

    @Test
    public void textStickerFitsItsTextAndDrawsIt() {
        FanyTextSticker fitted = new FanyTextSticker(album, 3);
        // A new sticker starts with the app's default text string.
        assertEquals(album.getString(R.string.defaultText), fitted.getText());
        // A long text shrinks the paint first.
        String longText = new String(new char[2000]).replace('\0', 'w');
        // Holds 2000 'w' characters, enough to force the paint to shrink.
        fitted.setTypeface("fonts/bold_1.otf").setTextColor(Color.BLUE).setText(longText).resizeTextMaintainingTheWidthAndHeight();
        fitted.setText("Helmet\non").fanyResizeText1();
        TextPaint paint = new TextPaint();
        paint.setTypeface(Typeface.createFromAsset(album.getAssets(), "fonts/bold_1.otf"));
        // Applies 15 sp scaled by the display's scaledDensity, the size the fitted sticker is
        // expected to use.
        paint.setTextSize(15 * album.getResources().getDisplayMetrics().scaledDensity);
        // The sticker's width equals the widest line, "Helmet", rounded up to whole pixels.
        assertEquals((int) Math.ceil(paint.measureText("Helmet")), fitted.getDrawableWidth());
        // Text made only of line breaks fits to a width of 0.
        assertEquals(0, new FanyTextSticker(album, 3).setText("\n\n").fanyResizeText1().getDrawableWidth());

        view.addSticker(fitted, 1);
        Bitmap drawn = view.createBitmap();
        int blue = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) if (Color.blue(drawn.getPixel(x, y)) > 150 && Color.red(drawn.getPixel(x, y)) < 80) blue++;
        }
        // More than 50 clearly blue pixels show that the text was drawn in the chosen colour.
        assertTrue(blue > 50);

        // The 300x60 background keeps its size: a long text shrinks, then is cut with an ellipsis.
        FanyTextSticker kept = new FanyTextSticker(album, null).setText(longText).resizeTextMaintainingTheWidthAndHeight();
        // This sticker keeps its background's 300 width regardless of the text's length.
        assertEquals(300, kept.getDrawableWidth());
        assertTrue(kept.getText().endsWith("\u2026"));
        assertTrue(kept.getText().length() < longText.length());
        kept.setText("short").resizeTextMaintainingTheWidthAndHeight();
        // Short text fits without being cut.
        assertEquals("short", kept.getText());
    }

    @Test
    public void drawableStickerIsRecolouredAsDrawn() {
        FanyDrawableSticker plain = new FanyDrawableSticker(album.getDrawable(R.drawable.helmet1), album, 0);
        // The recoloured sticker is added second, so it is drawn over the plain one at the centre.
        FanyDrawableSticker coloured = new FanyDrawableSticker(album.getDrawable(R.drawable.helmet2), album, 1).setColor(Color.BLUE);
        view.addSticker(plain, 1);
        view.addSticker(coloured, 1);
        int x = view.getWidth() / 2, y = view.getHeight() / 2;
        Bitmap drawn = view.createBitmap();
        assertEquals(Color.BLUE, drawn.getPixel(x, y));
        // No pixel of that exact orange remains in the saved image.
        assertEquals(0, count(drawn, Color.rgb(240, 130, 0)));

        coloured.setGradientColor(album, Color.RED, Color.BLUE);
        drawn = view.createBitmap();
        // Samples 40 px above and below the centre to read the gradient's two ends.
        int top = drawn.getPixel(x, y - 40), bottom = drawn.getPixel(x, y + 40);
        assertTrue(Color.red(top) > 200 && Color.blue(top) < 60);
        assertTrue(Color.blue(bottom) > 200 && Color.red(bottom) < 60);

        coloured.setColor(Color.GREEN).setAlpha(0);
        // At alpha 0 the recoloured sticker vanishes, and the plain helmet's red beneath shows
        // through.
        assertEquals(Color.rgb(220, 30, 30), view.createBitmap().getPixel(x, y));
    }
}
