/*
 * Draws a text sticker: a background drawable with a block of text on it, laid out by
 * StaticLayout. When a stroke width is set, a white outline is drawn over the text by a second
 * paint in stroke style. Setters change shared paint state and return this for chaining. The text
 * layouts are rebuilt only by fanyResizeText1, which resizes the sticker to fit the text at the
 * maximum size, or by resizeTextMaintainingTheWidthAndHeight, which keeps the bounds, shrinks the
 * font and ellipsizes if needed. One of the two must run before draw, which reads the stored
 * layouts.
 */
package com.garrador.solutions.my_lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.Dimension;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.garrador.solutions.R;
import com.garrador.solutions.wuapnjie_library.Sticker;

public class FanyTextSticker extends Sticker {


    /**
     * Caller-chosen identifier, set only by the two-argument constructor and returned by
     * getTextId; zero otherwise.
     */
    private int id;

    private String text;

    Context context;

    /**
     * Outline width in pixels; the outline layout is drawn, and alpha reaches the stroke paint,
     * only when this is above zero.
     */
    private int strokeWidth = 0;

    /**
     * Asset path of the font; the paints do not get this font until setTypeface is called.
     */
    private String typeface = "fonts/bold_1.otf";
    /**
     * Ends of the fill gradient; the shader is only set by setTextColor or setTextGradientColor,
     * so until then the fill paint keeps its own default colour.
     */
    private int color1 = Color.BLACK;
    private int color2 = Color.BLACK;


    /**
     * Font size bounds in pixels, converted from sp; resizeTextMaintainingTheWidthAndHeight
     * shrinks from the max toward the min.
     */
    private float minTextSizePixels;
    private float maxTextSizePixels;
    private float horiSpacing = 0; //letter spacing, applied on api-21 and up
    /**
     * Line spacing multiplier and extra pixels, passed to every StaticLayout built here.
     */
    private float veriSpacing = 1;
    private float veriSpacingExtra = 0;
    private Alignment alignment = Alignment.ALIGN_CENTER;
    private int alpha = 255;


    private Drawable drawable;
    /**
     * realBounds is where the background drawable is drawn; textRect is the text area, its width
     * used as the layout width and its right and bottom edges reported as the sticker's size.
     */
    private Rect realBounds;
    private Rect textRect;

    private TextPaint textPaintText;
    private TextPaint textPaintStroke;
    /**
     * Built only by the two resize methods; draw needs them to exist.
     */
    private StaticLayout staticLayoutText;
    private StaticLayout staticLayoutStroke;

    private static final String mEllipsis = "\u2026"; //horizontal ellipsis (...)
    private Matrix matrix;

    /**
     * Sticker Constructor
     *
     * @param drawable {@link Drawable} drawable
     */
    public FanyTextSticker(@NonNull Context context, @Nullable Drawable drawable) {
        // Starts with the default text from resources.
        text = context.getResources().getString(R.string.defaultText);
        matrix = new Matrix();
        this.context = context;

        this.drawable = drawable;
        // With no drawable given, a transparent background resource is used so the bounds below
        // can read an intrinsic size.
        if (drawable == null) {
            this.drawable = ContextCompat.getDrawable(context, R.drawable.sticker_transparent_background);
        }

        // init paint
        textPaintText = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaintStroke = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        // init bounds
        realBounds = new Rect(0, 0, getFirniDrawableWidth(), getFirniDrawableHeight());
        // Both rectangles start at the drawable's intrinsic size; a 200x100 drawable gives a
        // 200x100 text area at the origin.
        textRect = new Rect(0, 0, getFirniDrawableWidth(), getFirniDrawableHeight());

        // With a scaledDensity of 2, these come to 12 and 30 pixels.
        minTextSizePixels = convertSpToPx(6);
        maxTextSizePixels = convertSpToPx(15);

        alignment = Alignment.ALIGN_CENTER;
        // Both paints start at the maximum size, which is where both resize methods begin.
        textPaintText.setTextSize(maxTextSizePixels);
        textPaintStroke.setTextSize(maxTextSizePixels);
    }

    public int getTextId() {
        return id;
    }

    public FanyTextSticker(Context context, int id) {
        // Runs the main constructor with the default background, then records the id.
        this(context, null);
        this.id = id;
    }

    /**
     * get current drawable of sticker
     *
     * @return {@link Drawable} current drawable
     */
    @Override
    @NonNull
    public Drawable getDrawable() {
        return drawable;
    }

    @Override
    public FanyTextSticker setDrawable(@NonNull Drawable drawable) {
        // Resets both rectangles to the new drawable's intrinsic size, so any earlier text region
        // is lost; the layouts are not rebuilt.
        this.drawable = drawable;
        realBounds.set(0, 0, getFirniDrawableWidth(), getFirniDrawableHeight());
        textRect.set(0, 0, getFirniDrawableWidth(), getFirniDrawableHeight());
        return this;
    }

    private FanyTextSticker setFanyDrawable(int width, int height) {
        // Resizes the sticker to width x height and pushes the bounds to the drawable;
        // fanyResizeText1 uses this to wrap the sticker around the text.
        realBounds.set(0, 0, width, height);
        textRect.set(0, 0, width, height);
        drawable.setBounds(realBounds);

        return this;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {

        // The base class transform, applied to both the background and the text.
        Matrix matrix = getMatrix();


        /** 1. draw element drawable */

        canvas.save();
        canvas.concat(matrix);
        // After release the drawable is null, and the background is then skipped.
        if (drawable != null) {
            drawable.setBounds(realBounds);
            drawable.draw(canvas);
        }
        canvas.restore();

        /** 2. draw text */

        canvas.save();
        canvas.concat(matrix);
        // When the text area spans the full sticker width, the layout is centred vertically in the
        // sticker; otherwise it is moved to textRect and centred in it. A 100 px tall sticker with
        // a 40 px layout is translated by 30.
        if (textRect.width() == getDrawableWidth()) {
            // An exception from this translate is shown as a toast and drawing goes on without the
            // offset.
            try {
                canvas.translate(0, getDrawableHeight() / 2 - staticLayoutText.getHeight() / 2);
            } catch (Exception e) {
                Toast.makeText(context, "draw in FanyTextSticker: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            canvas.translate(textRect.left, textRect.top + textRect.height() / 2 - staticLayoutText.getHeight() / 2);
        }

        staticLayoutText.draw(canvas);
        // The outline is drawn after the fill so the stroke sits on top of it.
        if (strokeWidth > 0) {
            staticLayoutStroke.draw(canvas);
        }

        canvas.restore();
    }

    @Override
    public int getDrawableWidth() {
        // Width and height are textRect's right and bottom edges, not its size, so a region from
        // 10 to 110 reports a width of 110.
        return textRect.right;
    }

    @Override
    public int getDrawableHeight() {
        return textRect.bottom;
    }

    private int getFirniDrawableWidth() {
        return drawable.getIntrinsicWidth();
    }

    private int getFirniDrawableHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public void release() {
        // Drops the drawable reference after the base release; draw then skips the background.
        super.release();
        if (drawable != null) {
            drawable = null;
        }
    }

    /**
     * set current drawable
     *
     * @param drawable {@link Drawable} drawable
     * @return this sticker
     */
    @NonNull
    public FanyTextSticker setDrawable(@NonNull Drawable drawable, @Nullable Rect region) {
        this.drawable = drawable;
        // realBounds takes the current textRect's right and bottom, not the new drawable's
        // intrinsic size.
        realBounds.set(0, 0, getDrawableWidth(), getDrawableHeight());
        // Without a region the text fills the sticker; with one, the text is kept inside it, and
        // draw takes the offset branch when its width differs from the sticker width.
        if (region == null) {
            textRect.set(0, 0, getDrawableWidth(), getDrawableHeight());
        } else {
            textRect.set(region.left, region.top, region.right, region.bottom);
        }

        return this;
    }

    @NonNull
    public FanyTextSticker setTypeface(@Nullable String typeface) {
        this.typeface = typeface;
        // Loads the font from the app assets and gives it to both paints so fill and outline
        // glyphs match.
        Typeface typeFace = Typeface.createFromAsset(context.getAssets(), this.typeface);
        textPaintText.setTypeface(typeFace);
        textPaintStroke.setTypeface(typeFace);
        return this;
    }

    @NonNull
    public FanyTextSticker setTextAlign(@NonNull Alignment alignment) {
        // Only stored; it takes effect when a resize method builds the layouts.
        this.alignment = alignment;
        return this;
    }

    @NonNull
    public FanyTextSticker setMaxTextSize(@Dimension(unit = Dimension.SP) float size) {
        // Applied to both paints at once; 20 sp at a scaledDensity of 3 gives 60 px, which is read
        // back as the new maximum.
        textPaintText.setTextSize(convertSpToPx(size));
        textPaintStroke.setTextSize(convertSpToPx(size));
        maxTextSizePixels = textPaintText.getTextSize();
        return this;
    }

    @NonNull
    public FanyTextSticker setMinTextSize(float minTextSizeScaledPixels) {
        // Only stored, in pixels; it sets the lower bound for
        // resizeTextMaintainingTheWidthAndHeight.
        minTextSizePixels = convertSpToPx(minTextSizeScaledPixels);
        return this;
    }

    @NonNull
    public FanyTextSticker setVertiSpacing(float veriSpacing, float veriSpacingExtra) {
        // Used when the layouts are next built.
        this.veriSpacing = veriSpacing;
        this.veriSpacingExtra = veriSpacingExtra;
        return this;
    }

    @NonNull
    public FanyTextSticker setHoriSpacing(float horiSpacing) {
        this.horiSpacing = horiSpacing;
        // Letter spacing, in ems, only exists from API 21; on older versions the value is stored
        // but has no effect.
        if (Build.VERSION.SDK_INT >= 21) {
            textPaintText.setLetterSpacing(this.horiSpacing);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            textPaintStroke.setLetterSpacing(this.horiSpacing);
        }
        return this;
    }

    @NonNull
    public FanyTextSticker setStrokeWidth(int strokeWidth) {
        // Any call makes the stroke paint a white outline; with a width of 0 the paint is still
        // set up, but draw skips the outline.
        this.strokeWidth = strokeWidth;
        textPaintStroke.setColor(Color.WHITE);
        textPaintStroke.setStrokeWidth(this.strokeWidth);
        textPaintStroke.setStyle(Paint.Style.STROKE);
        return this;
    }

    @NonNull
    public FanyTextSticker setTextGradientColor(int color1, int color2) {
        this.color1 = color1;
        this.color2 = color2;
        // Vertical gradient from y 0 to 60 in layout pixels, clamped past the ends, so text taller
        // than 60 px shows color2 below that.
        textPaintText.setShader(new LinearGradient(0, 0, 0, 60,
                new int[]{this.color1, this.color2},
                new float[]{0.0f, 1.0f},
                Shader.TileMode.CLAMP)
        );
        return this;
    }

    @NonNull
    public FanyTextSticker setTextColor(@ColorInt int color1) {
        this.color1 = color1;
        this.color2 = color1;
        // Same shader with both ends equal, which gives a flat colour.
        textPaintText.setShader(new LinearGradient(0, 0, 0, 60,
                new int[]{this.color1, this.color2},
                new float[]{0.0f, 1.0f},
                Shader.TileMode.CLAMP)
        );
        return this;
    }

    /**
     * set alpha of paint
     *
     * @param alpha integer between 0-255
     */
    @Override
    @NonNull
    public FanyTextSticker setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        this.alpha = alpha;
        textPaintText.setAlpha(alpha);
        // The stroke paint takes the alpha only while an outline is active, so alpha set before
        // setStrokeWidth leaves the outline at its previous alpha.
        if (strokeWidth > 0) {
            textPaintStroke.setAlpha(alpha);
        }
        return this;
    }

    @NonNull
    public FanyTextSticker setText(@Nullable String text) {
        // Only stores the text; the layouts keep the old text until a resize method runs.
        this.text = text;
        return this;
    }

    @Nullable
    public String getText() {
        return text;
    }

    /**
     * Width of the widest line split on newlines, measured at textSize and rounded up.
     */
    private int getFirniTextWidth(@NonNull CharSequence text, int maxWidth, float textSize) {
        // This sets the fill paint's size as a side effect, and layouts built afterwards depend on
        // it; maxWidth is not used. With limit -1, split keeps trailing empty lines, which measure
        // 0.
        textPaintText.setTextSize(textSize);
        if (text.toString().contains("\n")) {
            String[] value = text.toString().split("\n", -1);
            int[] sizes = new int[value.length];
            for (int k = 0; k < value.length; k++) {
                sizes[k] = (int) Math.ceil(textPaintText.measureText(value[k]));
                Log.d("haya_haya", "value: " + sizes[k]);
            }
            return findLargestNumberFromArray(sizes);
        } else {
            return (int) Math.ceil(textPaintText.measureText(text.toString()));
        }
    }

    private int findLargestNumberFromArray(int[] array) {
        // Expects a non-empty array; the split above returns at least two parts whenever a newline
        // is present.
        int theLargestNumber = array[0];   //We want to start the largest number at the first position first

        for (int i = 1; i < array.length; i++) {
            if (array[i] > theLargestNumber)
                theLargestNumber = array[i];
        }

        return theLargestNumber;
    }

    private int getFirniTextHeight(@NonNull CharSequence text, int maxWidth, float textSize) {
        // Height of the text wrapped at maxWidth; both paints take the size so that the outline
        // matches the fill.
        textPaintText.setTextSize(textSize);
        textPaintStroke.setTextSize(textSize);
        StaticLayout staticLayout = new StaticLayout(text,
                textPaintText, maxWidth,
                Alignment.ALIGN_NORMAL, veriSpacing, veriSpacingExtra, true);
        return staticLayout.getHeight();
    }


    @NonNull
    public FanyTextSticker fanyResizeText1() {

        int targetHeightPixels = textRect.height();
        int targetWidthPixels = textRect.width();

        CharSequence text = getText();
        if (text != null) {
            setText(text.toString());
        }

        // Sanity check.
        if (text == null || text.length() <= 0
                || targetHeightPixels <= 0 || targetWidthPixels <= 0
                || maxTextSizePixels <= 0) {

            return this; // Abort.
        }

        // Size the sticker to fit the text at the maximum text size
        float testTextSize = maxTextSizePixels;

        // Measuring sets the fill paint to the test size, and getFirniTextHeight then sets both
        // paints, so the layouts below are drawn at maxTextSizePixels.
        int fanyWidth = getFirniTextWidth(text, targetWidthPixels, testTextSize);
        int fanyHeight = getFirniTextHeight(text, fanyWidth, testTextSize);

        setFanyDrawable(fanyWidth, fanyHeight);

        // includePad is false here but true in the height measurement, so the drawn layout can be
        // slightly shorter than the sticker; draw centres it vertically.
        staticLayoutText = new StaticLayout(this.text,
                textPaintText, textRect.width(),
                alignment, veriSpacing, veriSpacingExtra, false);
        staticLayoutStroke = new StaticLayout(this.text,
                textPaintStroke, textRect.width(),
                alignment, veriSpacing, veriSpacingExtra, false);

        return this;
    }


    @NonNull
    public FanyTextSticker resizeTextMaintainingTheWidthAndHeight() {

        int targetHeightPixels = textRect.height();
        int targetWidthPixels = textRect.width();

        CharSequence text = getText();

        // Sanity check.
        if (text == null || text.length() <= 0
                || targetHeightPixels <= 0 || targetWidthPixels <= 0
                || maxTextSizePixels <= 0) {

            return this; // Abort.
        }

        // Shrink the font step by step, starting at the maximum size, until the text fits the height
        float testTextSize = maxTextSizePixels;
        int textHeight = getTextHeightPixels(text, targetWidthPixels, testTextSize);

        while (textHeight > targetHeightPixels) {
            // Already at the minimum size?
            if (testTextSize <= minTextSizePixels) {
                break;
            }
            // subtract 2 from the max size
            testTextSize = Math.max(testTextSize - 2, minTextSizePixels);

            textHeight = getTextHeightPixels(text, targetWidthPixels, testTextSize);
        }

        // if smallest and text if still too large for the space
        if (testTextSize == minTextSizePixels && textHeight > targetHeightPixels) {
            // Truncate the text with an ellipsis
            TextPaint workingPaint = new TextPaint(textPaintText);
            workingPaint.setTextSize(testTextSize);
            StaticLayout layout = new StaticLayout(text, workingPaint, targetWidthPixels,
                    Alignment.ALIGN_NORMAL, veriSpacing, veriSpacingExtra, false);

            if (layout.getLineCount() > 0) {

                // Get the last line that fits the height
                int lastLine = layout.getLineForVertical(targetHeightPixels) - 1;

                if (lastLine >= 0) {
                    int start = layout.getLineStart(lastLine);
                    int end = layout.getLineEnd(lastLine);
                    float lineWidth = layout.getLineWidth(lastLine);
                    float ellipseWidth = workingPaint.measureText(mEllipsis);

                    // Drop characters until the line plus the ellipsis fits the width
                    while (targetWidthPixels < lineWidth + ellipseWidth) {
                        // Each pass trims one character and measures what is kept.
                        lineWidth = workingPaint.measureText(text.subSequence(start, --end).toString());
                    }
                    // The stored text itself is replaced, so later resizes start from the
                    // shortened text.
                    setText(text.subSequence(0, end) + mEllipsis);
                }
            }
        }

        textPaintText.setTextSize(testTextSize);
        textPaintStroke.setTextSize(testTextSize);
        // Layouts are built from the final text and size at the fixed textRect width.
        staticLayoutText = new StaticLayout(this.text,
                textPaintText, textRect.width(),
                alignment, veriSpacing, veriSpacingExtra, true);
        staticLayoutStroke = new StaticLayout(this.text,
                textPaintStroke, textRect.width(),
                alignment, veriSpacing, veriSpacingExtra, true);

        return this;
    }


    public float getMinTextSizePixels() {
        return minTextSizePixels;
    }

    protected int getTextHeightPixels(@NonNull CharSequence text, int maxWidth, float testTextSizePixels) {
        // Both paints are set to the test size as a side effect.
        textPaintText.setTextSize(testTextSizePixels);
        textPaintStroke.setTextSize(testTextSizePixels);
        StaticLayout staticLayout = new StaticLayout(text,
                textPaintText, maxWidth,
                Alignment.ALIGN_NORMAL, veriSpacing, veriSpacingExtra, true);
        return staticLayout.getHeight();
    }

    protected int getTextWidthPixels(@NonNull CharSequence text, int maxWidth, float testTextSizePixels) {
        textPaintText.setTextSize(testTextSizePixels);
        textPaintStroke.setTextSize(testTextSizePixels);
        StaticLayout staticLayout = new StaticLayout(text,
                textPaintText, maxWidth,
                Alignment.ALIGN_NORMAL, veriSpacing, veriSpacingExtra, true);
        // Returns the layout width, which StaticLayout sets to maxWidth rather than to the width
        // of the text.
        return staticLayout.getWidth();
    }

    private float convertSpToPx(float sp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // scaledDensity includes the user's font scale setting, so sizes follow it.
        return sp * metrics.scaledDensity;
    }

}
