package belderia.tool.dslrcamera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

/**
 * Crops Glob.GalleryBitmap to a frame of a chosen ratio, fits the result to the screen and opens
 * DslrActivity with it. When DslrActivity returns OK, this screen also finishes with RESULT_OK.
 */
public class Crope extends AppCompatActivity {

    /**
     * Request code for DslrActivity, matching the one Choose_option uses for this screen.
     */
    private static final int EXIT_FLAG = 111;

    CropView cropView;
    MoveGestureDetector moveDetector;

    /**
     * The picked picture, kept here because Done replaces Glob.GalleryBitmap with the result.
     */
    Bitmap picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crope);

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        picture = Glob.GalleryBitmap;
        cropView = findViewById(R.id.crop_view);
        cropView.picture = picture;
        cropView.setRatio(0, 0);

        moveDetector = new MoveGestureDetector(this, new MoveGestureDetector.OnMoveGestureListener() {
            public void onMove(float dx, float dy) {
                cropView.moveFrame(dx, dy);
            }
        });
        cropView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return moveDetector.onTouchEvent(event);
            }
        });

        findViewById(R.id.crop_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.crop_done).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cropAndEdit();
            }
        });
        View.OnClickListener ratioListener = new View.OnClickListener() {
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.crop_1_1:
                        cropView.setRatio(1, 1);
                        break;
                    case R.id.crop_4_3:
                        cropView.setRatio(4, 3);
                        break;
                    case R.id.crop_16_9:
                        cropView.setRatio(16, 9);
                        break;
                    default:
                        cropView.setRatio(0, 0);
                        break;
                }
            }
        };
        findViewById(R.id.crop_original).setOnClickListener(ratioListener);
        findViewById(R.id.crop_1_1).setOnClickListener(ratioListener);
        findViewById(R.id.crop_4_3).setOnClickListener(ratioListener);
        findViewById(R.id.crop_16_9).setOnClickListener(ratioListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // DslrActivity finished with OK, so success is passed back and this screen closes.
                case EXIT_FLAG:
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Cuts the frame out of the picture in its own pixels, fits it to the screen, hands it and its
     * size on through Glob and opens the editor.
     */
    private void cropAndEdit() {
        RectF frame = cropView.frame;
        Bitmap cropped = Bitmap.createBitmap(picture, Math.round(frame.left), Math.round(frame.top),
                Math.round(frame.width()), Math.round(frame.height()));
        Bitmap fitted = fitToScreen(cropped);
        Glob.GalleryBitmap = fitted;
        Glob.GalleryBitmapWidth = fitted.getWidth();
        Glob.GalleryBitmapHeigt = fitted.getHeight();
        startActivityForResult(new Intent(this, DslrActivity.class), EXIT_FLAG);
    }

    /**
     * The size rule of DslrActivity.resizeSelectedImage, so the editor's own resize keeps this
     * size: landscape and square take the screen width; portrait takes the screen height unless
     * that makes it wider than the screen.
     */
    private Bitmap fitToScreen(Bitmap source) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float screenWidth = dm.widthPixels;
        float screenHeight = dm.heightPixels;
        float fitWidth = source.getWidth();
        float fitHeight = source.getHeight();
        float ratio1 = fitWidth / fitHeight;
        float ratio2 = fitHeight / fitWidth;
        if (fitHeight > fitWidth) {
            fitHeight = screenHeight;
            fitWidth = fitHeight * ratio1;
            if (fitWidth > screenWidth) {
                fitWidth = screenWidth;
                fitHeight = fitWidth * ratio2;
            }
        } else {
            fitWidth = screenWidth;
            fitHeight = fitWidth * ratio2;
        }
        return Bitmap.createScaledBitmap(source, (int) fitWidth, (int) fitHeight, true);
    }

    /**
     * Shows the picture fitted to the view and the crop frame over it. The frame is kept in the
     * picture's own pixels; scale, left and top map them to the view.
     */
    public static class CropView extends View {
        Bitmap picture;
        final RectF frame = new RectF();
        float scale, left, top;
        private final Paint picturePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Paint framePaint = new Paint();
        private final Paint dimPaint = new Paint();

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(3);
            framePaint.setColor(getResources().getColor(R.color.white));
            dimPaint.setColor(getResources().getColor(R.color.black_trans));
        }

        /**
         * Sets the largest centred frame of ratio w:h that fits the picture; 0:0 takes the whole
         * picture.
         */
        void setRatio(int w, int h) {
            int pictureWidth = picture.getWidth();
            int pictureHeight = picture.getHeight();
            int frameWidth = pictureWidth;
            int frameHeight = pictureHeight;
            if (w > 0 && h > 0) {
                if (pictureWidth * h > pictureHeight * w) {
                    frameWidth = pictureHeight * w / h;
                } else {
                    frameHeight = pictureWidth * h / w;
                }
            }
            int x = (pictureWidth - frameWidth) / 2;
            int y = (pictureHeight - frameHeight) / 2;
            frame.set(x, y, x + frameWidth, y + frameHeight);
            invalidate();
        }

        /**
         * Moves the frame by a distance in view pixels, keeping it within the picture.
         */
        void moveFrame(float dx, float dy) {
            float x = frame.left + dx / scale;
            float y = frame.top + dy / scale;
            x = Math.max(0, Math.min(x, picture.getWidth() - frame.width()));
            y = Math.max(0, Math.min(y, picture.getHeight() - frame.height()));
            frame.offsetTo(x, y);
            invalidate();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            scale = Math.min((float) w / picture.getWidth(), (float) h / picture.getHeight());
            left = (w - picture.getWidth() * scale) / 2;
            top = (h - picture.getHeight() * scale) / 2;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.translate(left, top);
            float width = picture.getWidth() * scale;
            float height = picture.getHeight() * scale;
            canvas.drawBitmap(picture, null, new RectF(0, 0, width, height), picturePaint);
            // Dims the picture around the frame, then outlines the frame.
            float l = frame.left * scale, t = frame.top * scale;
            float r = frame.right * scale, b = frame.bottom * scale;
            canvas.drawRect(0, 0, width, t, dimPaint);
            canvas.drawRect(0, b, width, height, dimPaint);
            canvas.drawRect(0, t, l, b, dimPaint);
            canvas.drawRect(r, t, width, b, dimPaint);
            canvas.drawRect(l, t, r, b, framePaint);
        }
    }
}
