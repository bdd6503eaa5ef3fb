package com.garrador.solutions.classess;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.Log;

import com.garrador.solutions.R;
import com.garrador.solutions.camera.GraphicOverlay;
import com.google.android.gms.vision.face.Face;

/**
 * Graphic instance that draws a helmet bitmap over a detected face within an associated
 * graphic overlay view.
 */
public class FaceGraphic extends GraphicOverlay.Graphic {
    private static final float FACE_POSITION_RADIUS = 10.0f;
    private static final float ID_TEXT_SIZE = 40.0f;
    private static final float ID_Y_OFFSET = 50.0f;
    private static final float ID_X_OFFSET = -50.0f;
    private static final float BOX_STROKE_WIDTH = 5.0f;
    private static final float GENERIC_POS_OFFSET = 20.0f;
    private static final float GENERIC_NEG_OFFSET = -20.0f;

    private static final int COLOR_CHOICES[] = {
        Color.BLUE,
        Color.CYAN,
        Color.GREEN,
        Color.MAGENTA,
        Color.RED,
        Color.WHITE,
        Color.YELLOW
    };
    /**
     * Static, so successive graphics cycle through the colors. The first one built gets index 1.
     */
    private static int mCurrentColorIndex = 0;

    //==============================================================================================
    // Variables
    //==============================================================================================

    private  Paint mFacePositionPaint;
    private  Paint mIdPaint;

    private volatile Face mFace;
    private int mFaceId;
    private float mFaceHappiness;

    private Bitmap helmet;
    float factorFany = 1.5f;
    //==============================================================================================
    // Constructor
    //==============================================================================================

    /**
     * Initializes a graphic for a single face representation.
     */
    public FaceGraphic(GraphicOverlay overlay) {
        super(overlay);

        mCurrentColorIndex = (mCurrentColorIndex + 1) % COLOR_CHOICES.length;
        final int selectedColor = COLOR_CHOICES[mCurrentColorIndex];

        mFacePositionPaint = new Paint();
        mFacePositionPaint.setColor(selectedColor);

        mIdPaint = new Paint();
        mIdPaint.setColor(selectedColor);
        mIdPaint.setTextSize(ID_TEXT_SIZE);

        // Decodes the shared source bitmap on every construction. updateFace always scales from
        // this source, so repeated updates never compound the size.
        PUBLIC.HELMET_BITMAP = BitmapFactory.decodeResource(getOverlay().getContext().getResources(), R.drawable.helmet1);
        helmet = PUBLIC.HELMET_BITMAP;

    }

    public void setId(int id) {
        mFaceId = id;
    }


    /**
     * Updates the face instance from the detection of the most recent frame, rescales the helmet
     * to the face width and triggers a redraw of the overlay.
     */
    public void updateFace(Face face) {
        mFace = face;
        // Width is face width times (HELMET_SIZE + 1), and height keeps the source aspect. For
        // example, a face 200 wide, a 400x300 source and HELMET_SIZE 0.4 give 280 by 210 before
        // view scaling. Both must be at least 1 after the int cast or createScaledBitmap throws.
        helmet=Bitmap.createScaledBitmap(PUBLIC.HELMET_BITMAP, (int) scaleX(face.getWidth()*(PUBLIC.HELMET_SIZE+1)), (int) scaleY(((PUBLIC.HELMET_BITMAP.getHeight()*face.getWidth())/PUBLIC.HELMET_BITMAP.getWidth())*(PUBLIC.HELMET_SIZE+1)), false);
        postInvalidate();
    }


    @Override
    public void draw(Canvas canvas) {


        // Reads the volatile field once so the null check and the position use the same frame.
        Face face = mFace;
        if (face == null) {
            Log.d("fanyUpdate", "------------------------------face = null----------------------------------");
            return;
        }

        float x = translateX(face.getPosition().x+face.getWidth()/2) ;
        float y = translateY(face.getPosition().y+face.getHeight()/2);
        // Centers the helmet on the face centre in view coordinates.
        float x1 = x - ((helmet.getWidth())/2.0f);
        float y1 = y - ((helmet.getHeight())/2.0f);

        // save/restore keeps the rotation from affecting later drawing on this canvas.
        canvas.save();

        // rotate around the face centre by the face's roll angle
        canvas.rotate(getEulerz_Function(mFace.getEulerZ()), x, y);
        canvas.drawBitmap(helmet, x1,y1, new Paint());

        canvas.restore();


    }

    /**
     * Returns the distance between the two given points.
     */
    private float getNoseAndMouthDistance(PointF position1, PointF position2) {

        // For example, points (0,0) and (3,4) give 5.
        return (float)Math.hypot(position2.x - position1.x, position2.y - position1.y);

    }

    private float getEulerz_Function(float a)
    {
        // Rolls within plus or minus 8 degrees return 0, so the helmet stays upright for small
        // tilts.
        if((a>=-8) && (a<=8))
        {
            Log.d("fanyUpdate", "ghoom : zerooooooooooo");
            return 0;

        }

        else
        {
            Log.d("fanyUpdate", "ghoom : "+a);
            return a;
        }
    }


}
