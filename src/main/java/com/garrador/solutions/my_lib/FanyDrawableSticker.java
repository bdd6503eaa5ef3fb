/*
 * A sticker that draws a Drawable through the base Sticker transform and can be recoloured. The
 * three-argument constructor keeps the given drawable as originalDrawable. setColor and
 * setGradientColor rebuild the displayed drawable from that original: they render it into a
 * bitmap, fill its visible pixels with a vertical gradient, and then reapply the stored alpha.
 * draw applies getMatrix(), uses the realBounds computed at construction, and also draws the edge
 * drawable when edgeSize is positive.
 */
package com.garrador.solutions.my_lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.garrador.solutions.wuapnjie_library.Sticker;

public class FanyDrawableSticker extends Sticker {

    public int getImageId ( ) {
        return id;
    }
    /**
     * Recolouring always starts from originalDrawable, so tints never stack on an already tinted
     * copy.
     */
    private Drawable drawable, originalDrawable, drawableEdges;
    /**
     * Fixed at construction from the intrinsic size; setDrawable does not recompute it, so a
     * replacement is drawn into the old bounds.
     */
    private Rect realBounds;
    private Matrix matrix;
    Context context;
    /**
     * alpha is remembered so each rebuilt drawable can have it reapplied.
     */
    private int alpha, color1, color2;
    private int id;
    private float edgeSize;

    public FanyDrawableSticker (Drawable drawable) {
        this.drawable = drawable;
        realBounds = new Rect(0, 0, getDrawableWidth(), getDrawableHeight());
    }

    /**
     * Only this constructor sets originalDrawable and context, which setColor and setGradientColor
     * read.
     */
    public FanyDrawableSticker (Drawable drawable, Context context, int id) {

        this.id = id;
        alpha = 255;
        color1 = Color.BLACK;
        color2 = Color.BLACK;
        edgeSize = 0;
        matrix = new Matrix();

        this.context = context;
        this.drawable = drawable;
        this.originalDrawable = this.drawable;
        realBounds = new Rect(0, 0, getDrawableWidth(), getDrawableHeight());
        // Mutating stops setAlpha on this drawable from changing other drawables that share its
        // constant state.
        this.drawable.mutate();
    }

    @NonNull
    @Override
    public Drawable getDrawable ( ) {
        return drawable;
    }

    @Override
    public FanyDrawableSticker setDrawable (@NonNull Drawable drawable) {
        this.drawable = drawable;
        return this;
    }

    @Override
    public void draw (@NonNull Canvas canvas) {
        canvas.save();
        canvas.concat(getMatrix());
        drawable.setBounds(realBounds);
        drawable.draw(canvas);

        // edgeSize starts at 0, so the edge overlay is drawn only once it is made positive.
        if (edgeSize > 0) {
            drawableEdges.setBounds(realBounds);
            drawableEdges.draw(canvas);
        }
        canvas.restore();
    }


    @NonNull
    @Override
    public FanyDrawableSticker setAlpha (int alpha) {
        this.alpha = alpha;
        drawable.setAlpha(alpha);
        return this;
    }

    /**
     * Changes the current drawable's alpha without touching the remembered value.
     */
    private void setAlpha_Temporary(int alpha)
    {
        drawable.setAlpha(alpha);
    }


    public FanyDrawableSticker setColor (int color)
    {
        // On the first recolour drawable is still originalDrawable, so forcing 255 makes the
        // source render fully opaque into the mask bitmap.
        this.setAlpha_Temporary(255);
        color1 = color;
        // Equal end colours turn the gradient into a flat fill.
        color2 = color1;
        this.drawable = addMaskingAndGradient(originalDrawable, color1, color2, context);
        this.setAlpha(alpha);

        return this;
    }


    /**
     * Resources come from the passed context, not the stored one.
     */
    public FanyDrawableSticker setGradientColor (Context context, int color1, int color2)
    {
        this.setAlpha_Temporary(255);
        this.color1 = color1;
        this.color2 = color2;
        drawable = addMaskingAndGradient(originalDrawable, this.color1, this.color2, context);
        this.setAlpha(alpha);

        return this;
    }


    /**
     * SRC_IN keeps the gradient only where the source has alpha, scaled by it, so transparent
     * pixels stay transparent. color1 is at the top, color2 is at the bottom, and both are clamped
     * beyond. The intrinsic size must be positive, because createBitmap rejects a width or height
     * of 0 or below.
     */
    private Drawable addMaskingAndGradient(Drawable source, int color1, int color2, Context context) {
        //Get source's dimensions.
        int width = source.getIntrinsicWidth();
        int height = source.getIntrinsicHeight();

        //Create a new bitmap with the source's dimensions.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        //Draw the source's content into the bitmap.
        source.setBounds(0, 0, width, height);
        source.draw(canvas);

        //Create a masking paint and draw smooth shape filling the canvas (the bitmap).
        Paint paint = new Paint();



        paint.setShader(new LinearGradient(0, 0, 0, height, color1, color2, Shader.TileMode.CLAMP));
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawRect(0, 0, width, height, paint);

        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Works in place and returns the same bitmap, which must be mutable; only pixels exactly equal
     * to targetColor survive.
     */
    private Bitmap removeBlackColorPixelsToTransparent_Function(Bitmap original, int targetColor, int TRANSPARENT) {
        int[] allpixels = new int[original.getHeight() * original.getWidth()];
        original.getPixels(allpixels, 0, original.getWidth(), 0, 0,
                original.getWidth(), original.getHeight());

        for (int i = 0; i < allpixels.length; i++) {
            if (allpixels[i] != targetColor) {
                allpixels[i] = TRANSPARENT;
            }

        }
        original.setPixels(allpixels, 0, original.getWidth(), 0, 0,
                original.getWidth(), original.getHeight());
        return original;
    }

    /**
     * Draws original over white in a new bitmap of the same size and config, then recycles
     * original, so callers must not use it afterwards.
     */
    private Bitmap convertTransparentPixelsToWhite_Function(Bitmap original, int TRANSPARENT, int newColor) {
        final Bitmap bmp = Bitmap.createBitmap(original.getWidth(), original.getHeight(), original.getConfig());
        bmp.eraseColor(Color.WHITE);
        Canvas c = new Canvas(bmp);
        c.drawBitmap(original, 0, 0, null);
        original.recycle();
        return bmp;
    }


    /**
     * Grows the bitmap by outlineWidth on each axis and stretches the drawable to fill it; 100x80
     * with outline 10 gives 110x90.
     */
    public static Bitmap drawableToBitmap_Function(Drawable drawable, int outlineWidth)
    {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth() + outlineWidth, drawable.getIntrinsicHeight() + outlineWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }


    @Override
    public int getDrawableWidth ( ) {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getDrawableHeight ( ) {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public void release ( ) {
        super.release();
        if (drawable != null) {
            drawable = null;
            drawableEdges = null;
        }
    }
}
