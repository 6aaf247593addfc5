/*
 * Lets the user erase or restore parts of a bitmap with finger strokes. The constructor copies the
 * source into workingBitmap through maskCanvas. onTouch grows the current Path and draws it onto
 * that copy with one shared paint, whose transfer mode decides whether stroked pixels are cleared
 * or painted back from the source. onDraw then draws the copy at the view origin.
 */
package belderia.tool.dslrcamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Shows a working copy of sourceBitmap that touch strokes clear. sourceBitmap itself is never
 * drawn on, so Reset can paint it back over the copy.
 */
public class EraseImageView extends View implements View.OnTouchListener {

    /**
     * Stroke width in pixels, applied to the paint at every touch event.
     */
    private float POINTSIZE = 50.0f;
    Bitmap sourceBitmap, workingBitmap;
    Canvas maskCanvas;
    Paint paint;
    Path drawPath;
    private final PorterDuffXfermode srcPorterDuff;
    private final PorterDuffXfermode clearPorterDuff;
    private ArrayList<Path> paths = new ArrayList<Path>();
    private ArrayList<Path> undonePaths = new ArrayList<Path>();
    int X, Y;

    public EraseImageView(Context context, Bitmap sourceBitmap) {
        super(context);

        setFocusable(true);
        setFocusableInTouchMode(true);

        setOnTouchListener(this);

        // setBrush switches strokes to SRC, which paints sourceBitmap back; setEraser switches back
        // to CLEAR, which makes stroked pixels transparent.
        srcPorterDuff = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        clearPorterDuff = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);


        // ARGB_8888 keeps an alpha channel, so cleared pixels become transparent rather than
        // black.
        workingBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        this.sourceBitmap = sourceBitmap;
        maskCanvas = new Canvas();
        maskCanvas.setBitmap(workingBitmap);
        maskCanvas.drawBitmap(this.sourceBitmap, 0.0f, 0.0f, null);

        // stroke paint that clears pixels by default
        paint = new Paint();
        paint.setAlpha(0);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setXfermode(clearPorterDuff);
        paint.setAntiAlias(true);
        drawPath = new Path();
        paths.add(drawPath);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(workingBitmap, 0.0f, 0.0f, null);
    }

    public float getPOINTSIZE() {
        return POINTSIZE;
    }

    public void setPOINTSIZE(float POINTSIZE) {
        this.POINTSIZE = POINTSIZE;
    }

    public boolean onTouch(View view, MotionEvent event) {
        X = (int) event.getX();
        Y = (int) event.getY();
        // The whole path is redrawn on each event, so a width change in the middle of a stroke
        // repaints the full stroke at the new width.
        paint.setStrokeWidth(POINTSIZE);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                drawPath.moveTo(X, Y);
                maskCanvas.drawPath(drawPath, paint);
                break;
            case MotionEvent.ACTION_MOVE:
                drawPath.lineTo(X, Y);
                // The path keeps all its points, so each move redraws the whole stroke. With CLEAR
                // this is harmless, because clearing a pixel twice gives the same result.
                maskCanvas.drawPath(drawPath, paint);
                break;
            case MotionEvent.ACTION_UP:
                drawPath.lineTo(X, Y);
                maskCanvas.drawPath(drawPath, paint);
                // The finished path is stored in paths and a new one is started, so the next down
                // does not join onto this stroke.
                paths.add(drawPath);
                drawPath = new Path();
                break;

            default:
                // Other actions, such as ACTION_CANCEL or pointer codes carrying index bits, are
                // not consumed and cause no redraw.
                return false;
        }

        invalidate();

        return true;
    }

    public void setBrush() {
        // The shader maps sourceBitmap pixel for pixel from the origin, so a SRC stroke copies
        // back exactly the source pixels under it. The shader stays set after setEraser, which has
        // no effect because CLEAR ignores the paint colour.
        paint.setShader(new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAlpha(255);
        paint.setXfermode(srcPorterDuff);
    }

    public void setEraser() {
        paint.setXfermode(clearPorterDuff);
    }

    /**
     * Draws the source back over the copy, restoring every cleared pixel; the stored paths are
     * kept.
     */
    public void Reset() {
        maskCanvas.drawBitmap(sourceBitmap, 0.0f, 0.0f, null);
        invalidate();
    }

    /**
     * A blur radius of 8 softens the stroke edges. Nothing removes the mask filter, so it stays on
     * for all later strokes.
     */
    public void setBlurMask() {
        paint.setMaskFilter(new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL));
    }
}
