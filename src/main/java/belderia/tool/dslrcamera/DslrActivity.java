/*
 * Runs a photo-effects screen over the gallery bitmap held in Glob, with four tabs: a Blur panel
 * and a Pixelate panel where a brush view sits over a blurred or mosaic copy, and Radial and
 * Linear tabs that lay a chosen effect over the photo with a soft clear hole or band at the
 * touched point. onCreate binds the top bar, the tab bar and the three panels, and a tab click
 * hides all panels through manageViews before showing one. The focus tabs share an AsyncTask that
 * builds five effect bitmaps, and loadBitmapForFocusEffectForSeek composites the selected one
 * using the last touch point and radius. The selected focus effect lives in SharedPreferences
 * flags that onClick writes and onTouch and the task read. Next hides the controls, captures
 * rl_Container, trims its transparent edges into Glob.finalBitmap and starts MainActivity for a
 * result.
 */
package belderia.tool.dslrcamera;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter;
import jp.wasabeef.blurry.Blurry;

import belderia.tool.dslrcamera.GpuImage.GPUImageFilterTools;
import belderia.tool.dslrcamera.Image.ExifUtils;
import belderia.tool.dslrcamera.blurEffects.RadialBlur;

/**
 * Serves as the click, seek-bar and touch listener for many views. onClick tells them apart by
 * view id. onProgressChanged acts only for the two radial seek bars that are registered with this.
 * onTouch is attached only to overlay_image.
 */
public class DslrActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener {
    /**
     * Request code for MainActivity; when that activity returns RESULT_OK, this one also sets
     * RESULT_OK and finishes, so the OK result passes back to whichever screen started this one.
     */
    private static final int EXIT_FLAG = 111;

    private RelativeLayout dslr_View;
    private FrameLayout blur_fl_Main, blur_fl_Draw_View, blur_fl_ListPanel;
    private ImageView blur_iv_CompareImage, blur_iv_Compare, blur_iv_Original_Image, blur_iv_Brush, blur_iv_Blur, blur_iv_Reset;
    private LinearLayout blur_ll_Footer, blur_iiv_Brush, blur_iiv_Blur, blur_iiv_Reset, blur_ll_Blur_Image_Panel, blur_ll_Brush_Size_Panel;
    private TextView blur_tv_Brush, blur_tv_Blur, blur_tv_Reset;
    private EraseImageView blur_eraseImageView;
    private SeekBar blur_seek_Blur_Radious, blur_seek_Brush_Size;
    /**
     * blurBitmap is the gallery image that generateBlur hands to Blurry; the blurred output goes
     * into blur_iv_Original_Image.
     */
    private Bitmap blurBitmap, blurBitmap2;

    private RelativeLayout pixelate_View;
    private FrameLayout pixelate_fl_Main, pixelate_fl_Draw_View, pixelate_fl_ListPanel;
    private ImageView pixelate_iv_CompareImage, pixelate_iv_Compare, pixelate_iv_Original_Image, pixelate_iv_Brush, pixelate_iv_Pixelate, pixelate_iv_Reset;
    private LinearLayout pixelate_ll_Footer, pixelate_iiv_Brush, pixelate_iiv_Pixelate, pixelate_iiv_Reset, pixelate_ll_Pixel_Panel, pixelate_ll_Brush_Size_Panel;
    private TextView pixelate_tv_Brush, pixelate_tv_Pixelate, pixelate_tv_Reset;
    private EraseImageView pixelate_eraseImageView;
    private SeekBar pixelate_seek_Brush_Size, pixelate_seek_Pixel_Size;
    /**
     * Source for generateMosaic, which writes its result into pixelateBitmap2.
     */
    private Bitmap pixelateBitmap;

    private RelativeLayout radial_view;
    private RelativeLayout rl_Container;

    private RelativeLayout completePicture;
    private LinearLayout lll_Blur;
    private LinearLayout lll_Pixelate;
    private LinearLayout lll_Linear;
    private LinearLayout lll_Radial;
    private ImageView ll_Blur;
    private ImageView ll_Pixelate;
    private ImageView ll_Linear;
    private ImageView ll_Radial;
    private TextView ttv_Blur;
    private TextView ttv_Pixelate;
    private TextView ttv_Linear;
    private TextView ttv_Radial;
    private ImageView dslr_back, dslr_next;

    ImageView imageView;
    ImageView overlay_image;
    SeekBar overlay_transparency;
    /**
     * Static: bitmap is the screen-fitted photo from resizeSelectedImage, and every overlay is
     * scaled to its size so it lines up with imageView.
     */
    static Bitmap bitmap, ovSrcTemporary;
    static Bitmap originalBitmap;
    Bitmap ovSrc;
    Bitmap ovSrcFinal;
    SeekBar radial_seekbar;
    private ImageView radial_img_Radial_Type;
    private ImageView radial_iv_CompareImage;
    private ImageView radial_iv_Compare;
    LinearLayout radial_Seek_Panel, radial_footer;
    /**
     * Filled by getScreenDimens; resizeSelectedImage needs them before it can fit the photo, and
     * loadBitmapForFocusEffectForSeek derives its feather radius from screenWidth.
     */
    static float screenHeight, screenWidth;
    /**
     * bitMap is the unscaled photo the effect builders read. bitmap1 to bitmap5 hold, in thumbnail
     * order, the fastblur, radial, Gaussian, box and pixelation results made by LongOperation.
     */
    Bitmap bitMap, bitmap1, bitmap2, bitmap3, bitmap4, bitmap5;
    private Paint blurPaintLine, blurPaintLine2;
    /**
     * blurRadius is the Blurry radius for the first blur and for Reset; mosaicValue is the cell
     * count per side for the first mosaic and for Reset.
     */
    private int blurRadius = 15, mosaicValue = 50;
    Boolean alreadyExecuted = false;
    float br = 60; //blurriness
    int cornerBlur = 4; //corner Radius determines the focus portion. higher the corner smaller will be focused portion... Window heght/corner
    /**
     * Centre of the focus area in overlay_image coordinates. Both start at 0 until the first task
     * result moves them to the overlay centre, and onTouch overwrites them on each touch.
     */
    float finalX = 0, finalY = 0;
    /**
     * firstResult gates the one-time setup in onPostExecute; firstBuild gates the building of the
     * four non-selected effects in doInBackground.
     */
    boolean firstResult = true;
    boolean firstBuild = true;
    int bitmapHeight = 0;
    /**
     * Offset added to the transparency progress, and also the base of cornerBlur (min + 1).
     */
    int min = 1;
    int newAlpha = 0;
    /**
     * Radius of the focus circle in pixels, kept equal to the radial seek bar's progress; the
     * band's half-height is derived from it.
     */
    int newRadius = 250;
    /**
     * True while no LongOperation is running; callers check it and clear it before starting a
     * task.
     */
    boolean taskIdle = true;

    /**
     * The five effect option views, which setSelected walks to move the highlight; the order is
     * line, simple, glass, box, pixl.
     */
    private View[] up_setArr = new View[5];
    private TextView[] up_setTextArr = new TextView[5];
    ImageView img1, img2, img3, img4, img5;
    InterstitialAd interstitialAd;

    private int width;
    int bitmapWidth = 0;
    /**
     * Either "circle" or "linear"; picks whether the clear area is a circle or a full-width
     * horizontal band.
     */
    private String radialMode = "circle";
    /**
     * Both point at the "MY_PREFS_NAME" file, whose keys simple, line, glass, box and pixl record
     * the chosen effect. Each write in this class sets exactly one of them to "yes".
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    private Bitmap pixelateBitmap2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        blurBitmap = Glob.GalleryBitmap;
        setContentView(R.layout.activity_dslr);
        // Starts loading the interstitial early so it has a chance to be ready when Next is
        // pressed.
        LoadFBInterestial();
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        // Builds every panel at once; all later code assumes these views and bitmaps exist.
        bindViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The only request code handled is EXIT_FLAG, and only when the result is RESULT_OK; other
        // results leave this screen open.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case EXIT_FLAG:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    /**
     * Returns false when there is no active network, because getActiveNetworkInfo then gives null;
     * otherwise true when that network is connected or connecting.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Next hides the editing controls and clears the guide lines before starting MainActivity,
        // so they must be restored each time this screen comes back into view.
        handleResumeVisibilities();
    }

    /**
     * Restores the controls that handleSaveVisibilities hid and shows the Blur panel with the Blur
     * tab highlighted. Returning from MainActivity therefore always lands on the Blur tab,
     * whichever tab was open before.
     */
    private void handleResumeVisibilities() {
        dslr_View.setVisibility(View.VISIBLE);
        blur_fl_ListPanel.setVisibility(View.VISIBLE);
        blur_ll_Brush_Size_Panel.setVisibility(View.INVISIBLE);

        blur_iv_Compare.setVisibility(View.VISIBLE);
        blur_ll_Footer.setVisibility(View.VISIBLE);

        pixelate_View.setVisibility(View.GONE);
        pixelate_fl_ListPanel.setVisibility(View.VISIBLE);
        pixelate_ll_Brush_Size_Panel.setVisibility(View.INVISIBLE);
        pixelate_iv_Compare.setVisibility(View.VISIBLE);
        pixelate_ll_Footer.setVisibility(View.VISIBLE);

        radial_view.setVisibility(View.GONE);
        radial_iv_Compare.setVisibility(View.VISIBLE);
        radial_Seek_Panel.setVisibility(View.VISIBLE);
        radial_footer.setVisibility(View.VISIBLE);

        // Opaque white, the colour setUpPaints gives the guide lines.
        blurPaintLine.setColor(Color.WHITE);
        blurPaintLine2.setColor(Color.WHITE);
        // Turns all four tabs white first, so only the Blur tab ends up coloured by the next two
        // lines.
        manageSelection();
        ll_Blur.setColorFilter(this.getResources().getColor(R.color.custom_main));
        ttv_Blur.setTextColor(this.getResources().getColor(R.color.custom_main));
    }

    private void bindViews() {

        // The bottom bar must be bound before the middle views, because bindMiddleViews calls
        // manageSelection, which tints the tab icons and labels found in bindBottomBar.
        bindTopBar();
        bindBottomBar();
        bindMiddleViews();
    }

    private void bindBottomBar() {
        lll_Blur = findViewById(R.id.lll_Blur);
        lll_Blur.setOnClickListener(this);

        lll_Radial = findViewById(R.id.lll_Radial);
        lll_Radial.setOnClickListener(this);

        lll_Linear = findViewById(R.id.lll_Linear);
        lll_Linear.setOnClickListener(this);

        lll_Pixelate = findViewById(R.id.lll_Pixelate);
        lll_Pixelate.setOnClickListener(this);

        ll_Blur = findViewById(R.id.ll_Blur);
        ll_Radial = findViewById(R.id.ll_Radial);
        ll_Linear = findViewById(R.id.ll_Linear);
        ll_Pixelate = findViewById(R.id.ll_Pixelate);

        ttv_Blur = findViewById(R.id.ttv_Blur);
        ttv_Radial = findViewById(R.id.ttv_Radial);
        ttv_Linear = findViewById(R.id.ttv_Linear);
        ttv_Pixelate = findViewById(R.id.ttv_Pixelate);

    }

    private void bindTopBar() {

        dslr_back = findViewById(R.id.dslr_back);
        dslr_back.setOnClickListener(this);
        dslr_next = findViewById(R.id.dslr_next);
        dslr_next.setOnClickListener(this);
    }

    private void bindMiddleViews() {
        rl_Container = findViewById(R.id.rl_Container);
        // Binding order matters: bindRadialView creates the guide paints through setUpPaints, and
        // handleResumeVisibilities later recolours those paints.
        bindDslrView(); // blur view
        bindPixelateView();
        bindRadialView();
        dslr_View.setVisibility(RelativeLayout.VISIBLE);
        manageSelection();
        ll_Blur.setColorFilter(this.getResources().getColor(R.color.custom_main));
        ttv_Blur.setTextColor(this.getResources().getColor(R.color.custom_main));
    }

    @SuppressWarnings("deprecation")
    private void bindRadialView() {

        radial_view = findViewById(R.id.radial_view);
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Screen width in pixels; in linear mode the focus band and its guide lines run from x = 0
        // to this width.
        width = metrics.widthPixels;
        setUpPaints();
        imageView = findViewById(R.id.radial_imageView);
        completePicture = findViewById(R.id.radial_complete_image);
        // Sizes the radial composition to the gallery dimensions stored in Glob, the same size the
        // blur and pixelate frames get.
        completePicture.setLayoutParams(new FrameLayout.LayoutParams(Glob.GalleryBitmapWidth,
                Glob.GalleryBitmapHeigt, Gravity.CENTER));
        overlay_image = findViewById(R.id.radial_overlay_image);
        radial_Seek_Panel = findViewById(R.id.radial_Seek_Panel);
        radial_img_Radial_Type = findViewById(R.id.radial_img_Radial_Type);
        // radialMode still holds its initial "circle" here, so the radial icon is shown; the tab
        // clicks swap the icon later.
        if (radialMode.equals("linear")) {
            radial_img_Radial_Type.setImageResource(R.drawable.blur_linear);
        } else {
            radial_img_Radial_Type.setImageResource(R.drawable.blur_radial);
        }
        radial_seekbar = findViewById(R.id.radial_seekbar);
        radial_footer = findViewById(R.id.radial_footer);

        this.img1 = findViewById(R.id.img1);
        this.img2 = findViewById(R.id.img2);
        this.img3 = findViewById(R.id.img3);
        this.img4 = findViewById(R.id.img4);
        this.img5 = findViewById(R.id.img5);
        this.up_setArr[0] = findViewById(R.id.imag_blur_line);
        this.up_setArr[1] = findViewById(R.id.imag_blur_simple);
        this.up_setArr[2] = findViewById(R.id.imag_blur_glassrine);
        this.up_setArr[3] = findViewById(R.id.imag_blur_box);
        this.up_setArr[4] = findViewById(R.id.imag_blur_pixl);
        this.up_setTextArr[0] = findViewById(R.id.txtx2);
        this.up_setTextArr[1] = findViewById(R.id.txtx1);
        this.up_setTextArr[2] = findViewById(R.id.txtx3);
        this.up_setTextArr[3] = findViewById(R.id.txtx4);
        this.up_setTextArr[4] = findViewById(R.id.txtx5);
        // Every effect option sends its click to onClick, which writes the flags and applies the
        // matching bitmap.
        this.up_setArr[0].setOnClickListener(this);
        this.up_setArr[1].setOnClickListener(this);
        this.up_setArr[2].setOnClickListener(this);
        this.up_setArr[3].setOnClickListener(this);
        this.up_setArr[4].setOnClickListener(this);
        // Must run before resizeSelectedImage below, which fits the photo to screenWidth and
        // screenHeight.
        getScreenDimens();
        overlay_transparency = findViewById(R.id.radial_overlay_transparency);
        // With max 254, min 1 gives alpha values from 1 to 255; progress 170 maps to 171, the
        // alpha set on overlay_image a few lines down.
        overlay_transparency.setMax(254);
        overlay_transparency.setProgress(170);
        originalBitmap = Glob.GalleryBitmap;
        // cornerBlur becomes 2, so getValueOfFocusRadius gives half the shorter side of the static
        // bitmap. If that bitmap is still null, it gives bitmapHeight / 2, which is 0 on a fresh
        // field. loadBitmapForFocusEffectForSeek replaces br with screenWidth / 10 before it
        // draws.
        cornerBlur = (min) + 1; /* not allow to reduce beyond min */
        br = getValueOfFocusRadius();
        overlay_transparency.setOnSeekBarChangeListener(this);
        overlay_image.setAlpha(171);

        // Fills the static bitmap that overlays are scaled to, while bitMap keeps the full-size
        // photo for the effect builders.
        resizeSelectedImage(Glob.GalleryBitmap);
        bitMap = Glob.GalleryBitmap;
        // Resets the flags to the simple blur on each creation, so the first LongOperation treats
        // fastblur as the selected effect.
        editor = this.getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
        editor.putString("simple", "yes");
        editor.putString("line", "no");
        editor.putString("glass", "no");
        editor.putString("box", "no");
        editor.putString("pixl", "no");
        editor.commit();
        prefs = this.getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);

        prefs.getString("line", null);
        prefs.getString("simple", null);
        prefs.getString("glass", null);
        prefs.getString("box", null);
        prefs.getString("pixl", null);
        setSelected(R.id.imag_blur_simple);
        // taskIdle lets only one LongOperation run at a time; onPostExecute sets it back to true.
        if (taskIdle) {
            new LongOperation().execute("");
            taskIdle = false;
        }

        // Touches on the overlay move the focus centre; see onTouch.
        overlay_image.setOnTouchListener(this);
        radial_iv_CompareImage = findViewById(R.id.radial_iv_CompareImage);
        radial_iv_CompareImage.setImageBitmap(originalBitmap);
        radial_iv_Compare = findViewById(R.id.radial_iv_Compare);
        // Holding the compare button shows the unedited photo and releasing it hides it again.
        // ACTION_UP falls out of the switch to the hide step, and other actions return false.
        radial_iv_Compare.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    default:
                        return false;
                    case MotionEvent.ACTION_DOWN:
                        radial_iv_CompareImage.setVisibility(View.VISIBLE);
                        return true;
                    case MotionEvent.ACTION_UP:
                }
                radial_iv_CompareImage.setVisibility(View.GONE);
                return true;
            }
        });
    }

    /**
     * Two stroke paints for the focus guides: a solid 10 px inner line and a dashed 7 px outer
     * line (20 px drawn, 25 px gap). handleSaveVisibilities makes both transparent so the guides
     * are left out of the saved capture.
     */
    private void setUpPaints() {
        blurPaintLine = new Paint();
        blurPaintLine.setStrokeWidth(10);
        blurPaintLine.setStyle(Paint.Style.STROKE);
        blurPaintLine.setColor(Color.WHITE);

        blurPaintLine2 = new Paint();
        blurPaintLine2.setStrokeWidth(7);
        blurPaintLine2.setStyle(Paint.Style.STROKE);
        blurPaintLine2.setColor(Color.WHITE);
        blurPaintLine2.setPathEffect(new DashPathEffect(new float[]{20, 25}, 0));
    }

    /**
     * Reads the default display's pixel size into the static screen fields.
     */
    public void getScreenDimens() {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * Divides the shorter side of the static bitmap by cornerBlur using integer division; for
     * example, 1080x720 with cornerBlur 2 gives 360. A square uses its width. With no bitmap, it
     * falls back to the bitmapHeight field, which is 0 until a bitmap has been measured.
     */
    private float getValueOfFocusRadius() {
        if (bitmap != null) {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();

            if (bitmapWidth > bitmapHeight) {
                br = bitmapHeight / cornerBlur;
            } else if (bitmapHeight > bitmapWidth) {
                br = bitmapWidth / cornerBlur;
            } else if (bitmapHeight == bitmapWidth) {
                br = bitmapWidth / cornerBlur;
            }
        } else {
            br = bitmapHeight / cornerBlur;
        }
        return br;
    }

    @SuppressWarnings("deprecation")
    private void bindPixelateView() {
        pixelate_View = findViewById(R.id.pixelate_View);
        // The mosaic is built from the untouched gallery image and shown in
        // pixelate_iv_Original_Image, while the EraseImageView below is built on the same
        // untouched pixelateBitmap.
        pixelateBitmap = Glob.GalleryBitmap;
        generateMosaic(mosaicValue);
        pixelate_eraseImageView = new EraseImageView(this, pixelateBitmap);

        pixelate_fl_Main = findViewById(R.id.pixelate_fl_Main);
        // The main frame and draw frame take the gallery dimensions from Glob and are centred.
        pixelate_fl_Main.setLayoutParams(new FrameLayout.LayoutParams(Glob.GalleryBitmapWidth, Glob.GalleryBitmapHeigt, Gravity.CENTER));

        pixelate_fl_Draw_View = findViewById(R.id.pixelate_fl_Main);
        pixelate_fl_Draw_View.setLayoutParams(new FrameLayout.LayoutParams(Glob.GalleryBitmapWidth, Glob.GalleryBitmapHeigt, Gravity.CENTER));
        pixelate_fl_Draw_View.addView(pixelate_eraseImageView);


        pixelate_iv_Original_Image = findViewById(R.id.pixelate_iv_Original_Image);
        pixelate_iv_Original_Image.setImageBitmap(this.pixelateBitmap2);
        pixelate_iv_Original_Image.setOnClickListener(this);

        pixelate_iv_CompareImage = findViewById(R.id.pixelate_iv_CompareImage);
        pixelate_iv_CompareImage.setImageBitmap(Glob.GalleryBitmap);
        pixelate_iv_Compare = findViewById(R.id.pixelate_iv_Compare);
        pixelate_iv_Compare.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    default:
                        return false;
                    case MotionEvent.ACTION_DOWN:
                        pixelate_iv_CompareImage.setVisibility(View.VISIBLE);
                        return true;
                    case MotionEvent.ACTION_UP:
                }
                pixelate_iv_CompareImage.setVisibility(View.GONE);
                return true;
            }
        });

        pixelate_fl_ListPanel = findViewById(R.id.pixelate_fl_ListPanel);
        pixelate_ll_Brush_Size_Panel = findViewById(R.id.pixelate_ll_Brush_Size_Panel);
        pixelate_ll_Pixel_Panel = findViewById(R.id.pixelate_ll_Pixel_Panel);

        pixelate_seek_Brush_Size = findViewById(R.id.pixelate_seek_Brush_Size);
        pixelate_seek_Brush_Size.setMax(100);
        // Set before the listener is attached, so no setPOINTSIZE call happens at start. Once
        // attached, a drag maps progress 0 to 100 onto point sizes 30 to 130.
        pixelate_seek_Brush_Size.setProgress(20);
        pixelate_seek_Brush_Size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                pixelate_eraseImageView.setPOINTSIZE(i + 30);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        pixelate_seek_Pixel_Size = findViewById(R.id.pixelate_seek_Pixel_Size);
        pixelate_seek_Pixel_Size.setMax(100);
        // Set before the listener is attached, so the first mosaic is the one
        // generateMosaic(mosaicValue) made above.
        pixelate_seek_Pixel_Size.setProgress(50);
        pixelate_seek_Pixel_Size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only a drag regenerates: Reset makes its own mosaic before it moves the bar.
                if (!b) {
                    return;
                }
                // Turns progress 0 to 100 into a cell count from 120 down to 20, so dragging right
                // gives larger cells; for example, progress 50 gives 70 cells per side.
                i = (Math.abs(i - 100)) + 20;
                generateMosaic(i);
                pixelate_iv_Original_Image.setImageBitmap(pixelateBitmap2);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        pixelate_ll_Footer = findViewById(R.id.pixelate_ll_Footer);

        pixelate_iiv_Brush = findViewById(R.id.pixelate_iiv_Brush);
        pixelate_iiv_Brush.setOnClickListener(this);
        pixelate_iiv_Pixelate = findViewById(R.id.pixelate_iiv_Pixelate);
        pixelate_iiv_Pixelate.setOnClickListener(this);
        pixelate_iiv_Reset = findViewById(R.id.pixelate_iiv_Reset);
        pixelate_iiv_Reset.setOnClickListener(this);

        pixelate_iv_Brush = findViewById(R.id.pixelate_iv_Brush);
        pixelate_iv_Pixelate = findViewById(R.id.pixelate_iv_Pixelate);
        pixelate_iv_Reset = findViewById(R.id.pixelate_iv_Reset);

        pixelate_tv_Brush = findViewById(R.id.pixelate_tv_Brush);
        pixelate_tv_Pixelate = findViewById(R.id.pixelate_tv_Pixelate);
        pixelate_tv_Reset = findViewById(R.id.pixelate_tv_Reset);

    }

    /**
     * Scales the source down to i by i without filtering, then back to full size, which leaves i
     * by i flat blocks whatever the aspect. For example, 1000x500 with i = 50 gives cells 20 px
     * wide and 10 px tall. i must be positive, and the slider never gives less than 20.
     */
    private void generateMosaic(int i) {
        Bitmap available = Bitmap.createScaledBitmap(this.pixelateBitmap, i, i, false);
        pixelateBitmap2 = Bitmap.createScaledBitmap(available, this.pixelateBitmap.getWidth(), this.pixelateBitmap.getHeight(), false);
    }

    @SuppressWarnings("deprecation")
    private void bindDslrView() {
        dslr_View = findViewById(R.id.dslr_View);
        blurBitmap = Glob.GalleryBitmap;
        // The brush view is built on the original gallery bitmap, while the blurred copy goes into
        // blur_iv_Original_Image through generateBlur.
        blur_eraseImageView = new EraseImageView(this, blurBitmap);

        blur_fl_Main = findViewById(R.id.blur_fl_Main);
        blur_fl_Main.setLayoutParams(new FrameLayout.LayoutParams(Glob.GalleryBitmapWidth, Glob.GalleryBitmapHeigt, Gravity.CENTER));

        blur_fl_Draw_View = findViewById(R.id.blur_fl_Draw_View);
        blur_fl_Draw_View.setLayoutParams(new FrameLayout.LayoutParams(Glob.GalleryBitmapWidth, Glob.GalleryBitmapHeigt, Gravity.CENTER));
        // Makes the brush view fill the draw frame, which itself is sized to the gallery
        // dimensions.
        blur_eraseImageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        blur_fl_Draw_View.addView(blur_eraseImageView);

        blur_iv_Original_Image = findViewById(R.id.blur_iv_Original_Image);
        blur_iv_Original_Image.setImageBitmap(this.blurBitmap2);
        blur_iv_Original_Image.setOnClickListener(this);

        blur_iv_CompareImage = findViewById(R.id.blur_iv_CompareImage);
        blur_iv_CompareImage.setImageBitmap(Glob.GalleryBitmap);
        blur_iv_Compare = findViewById(R.id.blur_iv_Compare);
        blur_iv_Compare.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    default:
                        return false;
                    case MotionEvent.ACTION_DOWN:
                        blur_iv_CompareImage.setVisibility(View.VISIBLE);
                        return true;
                    case MotionEvent.ACTION_UP:
                }
                blur_iv_CompareImage.setVisibility(View.GONE);
                return true;
            }
        });

        blur_fl_ListPanel = findViewById(R.id.blur_fl_ListPanel);
        blur_ll_Brush_Size_Panel = findViewById(R.id.blur_ll_Brush_Size_Panel);
        blur_ll_Blur_Image_Panel = findViewById(R.id.blur_ll_Blur_Image_Panel);

        blur_seek_Brush_Size = findViewById(R.id.blur_seek_Brush_Size);
        blur_seek_Brush_Size.setMax(100);
        // Set before the listener is attached; after that, a drag maps progress 0 to 100 onto
        // point sizes 30 to 130, as on the pixelate panel.
        blur_seek_Brush_Size.setProgress(20);
        blur_seek_Brush_Size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                blur_eraseImageView.setPOINTSIZE(i + 30);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        blur_seek_Blur_Radious = findViewById(R.id.blur_seek_Blur_Radious);
        blur_seek_Blur_Radious.setMax(25);
        // Set before the listener is attached; the first blur comes from generateBlur(blurRadius)
        // at the end of this method.
        blur_seek_Blur_Radious.setProgress(14);
        blur_seek_Blur_Radious.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only a drag reblurs: Reset blurs at its own radius before it moves the bar.
                if (!b) {
                    return;
                }
                // Adds 1 so the radius passed to Blurry runs from 1 to 26 and is never 0.
                generateBlur(blur_seek_Blur_Radious.getProgress() + 1);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        blur_ll_Footer = findViewById(R.id.blur_ll_Footer);
        blur_iiv_Brush = findViewById(R.id.blur_iiv_Brush);
        blur_iiv_Brush.setOnClickListener(this);
        blur_iiv_Blur = findViewById(R.id.blur_iiv_Blur);
        blur_iiv_Blur.setOnClickListener(this);
        blur_iiv_Reset = findViewById(R.id.blur_iiv_Reset);
        blur_iiv_Reset.setOnClickListener(this);

        blur_iv_Brush = findViewById(R.id.blur_iv_Brush);
        blur_iv_Blur = findViewById(R.id.blur_iv_Blur);
        blur_iv_Reset = findViewById(R.id.blur_iv_Reset);

        blur_tv_Brush = findViewById(R.id.blur_tv_Brush);
        blur_tv_Blur = findViewById(R.id.blur_tv_Blur);
        blur_tv_Reset = findViewById(R.id.blur_tv_Reset);

        // Makes the initial blurred copy at blurRadius 15.
        generateBlur(blurRadius);
    }

    /**
     * Blurry blurs blurBitmap at the given radius and puts the result into blur_iv_Original_Image;
     * each call replaces the previous image.
     */
    private void generateBlur(final int finalI) {
        Blurry.with(DslrActivity.this)
                .radius(finalI)
                .from(this.blurBitmap)
                .into(this.blur_iv_Original_Image);
    }

    public void onClick(View view) {
        TranslateAnimation localTranslateAnimation;
        // Prepared on every click but used only by the four tab cases, which fade rl_Container in
        // over 500 ms.
        AlphaAnimation localAlphaAnimation = new AlphaAnimation(0.0F, 1.0F);
        localAlphaAnimation.setDuration(500L);
        localAlphaAnimation.setFillAfter(true);
        switch (view.getId()) {
            case R.id.dslr_back:
                finish();
                break;

            case R.id.dslr_next:
                // Order matters: controls are hidden and the guides cleared and redrawn before the
                // container is drawn to a bitmap, so they stay out of the capture.
                // CropBitmapTransparency returns null if every captured pixel is fully
                // transparent.
                handleSaveVisibilities();
                Glob.finalBitmap = getLayoutBitmap(this.rl_Container);
                Glob.finalBitmap = CropBitmapTransparency(Glob.finalBitmap);
                startActivityForResult(new Intent(this, MainActivity.class), EXIT_FLAG);
                // Shown after MainActivity is started, and only if an ad has already loaded.
                showFBInterestial();

                break;
            case R.id.blur_iiv_Brush:
                // Slides the option panel up from 200 px below its place; setFillAfter keeps it at
                // the end position.
                localTranslateAnimation = new TranslateAnimation(0.0F, 0.0F, 200.0F, 0.0F);
                manageBlurColorFilters();
                blur_iv_Brush.setColorFilter(getResources().getColor(R.color.custom_main));
                blur_tv_Brush.setTextColor(getResources().getColor(R.color.custom_main));

                blur_ll_Brush_Size_Panel.setVisibility(View.VISIBLE);
                blur_ll_Blur_Image_Panel.setVisibility(View.GONE);
                localTranslateAnimation.setDuration(500L);
                localTranslateAnimation.setFillAfter(true);
                blur_fl_ListPanel.setBackgroundColor(this.getResources().getColor(R.color.black_trans));
                blur_fl_ListPanel.startAnimation(localTranslateAnimation);
                break;

            case R.id.blur_iiv_Blur:
                localTranslateAnimation = new TranslateAnimation(0.0F, 0.0F, 200.0F, 0.0F);
                manageBlurColorFilters();
                blur_iv_Blur.setColorFilter(getResources().getColor(R.color.custom_main));
                blur_tv_Blur.setTextColor(getResources().getColor(R.color.custom_main));

                blur_ll_Brush_Size_Panel.setVisibility(View.GONE);
                blur_ll_Blur_Image_Panel.setVisibility(View.VISIBLE);
                localTranslateAnimation.setDuration(500L);
                localTranslateAnimation.setFillAfter(true);
                blur_fl_ListPanel.setBackgroundColor(this.getResources().getColor(R.color.black_trans));
                blur_fl_ListPanel.startAnimation(localTranslateAnimation);
                break;

            case R.id.blur_iiv_Reset:
                manageBlurColorFilters();
                blur_iv_Reset.setColorFilter(getResources().getColor(R.color.custom_main));
                blur_tv_Reset.setTextColor(getResources().getColor(R.color.custom_main));
                blur_fl_ListPanel.setBackgroundColor(Color.TRANSPARENT);
                blur_ll_Brush_Size_Panel.setVisibility(View.INVISIBLE);
                blur_ll_Blur_Image_Panel.setVisibility(View.GONE);
                // The blur is remade at radius 15 before the bars move. The radius bar's listener
                // ignores the non-drag change, while the brush bar's listener has no such check,
                // so it sets point size 50 if the bar was elsewhere.
                generateBlur(blurRadius);
                blur_seek_Brush_Size.setProgress(20);
                blur_seek_Blur_Radious.setProgress(20);
                // Reset is called on the brush view after the bars are moved.
                blur_eraseImageView.Reset();
                break;


            case R.id.pixelate_iiv_Brush:
                localTranslateAnimation = new TranslateAnimation(0.0F, 0.0F, 200.0F, 0.0F);
                managePixelateColorFilters();
                pixelate_iv_Brush.setColorFilter(getResources().getColor(R.color.custom_main));
                pixelate_tv_Brush.setTextColor(getResources().getColor(R.color.custom_main));

                pixelate_ll_Brush_Size_Panel.setVisibility(View.VISIBLE);
                pixelate_ll_Pixel_Panel.setVisibility(View.GONE);
                localTranslateAnimation.setDuration(500L);
                localTranslateAnimation.setFillAfter(true);
                pixelate_fl_ListPanel.setBackgroundColor(this.getResources().getColor(R.color.black_trans));
                pixelate_fl_ListPanel.startAnimation(localTranslateAnimation);
                break;

            case R.id.pixelate_iiv_Pixelate:
                localTranslateAnimation = new TranslateAnimation(0.0F, 0.0F, 200.0F, 0.0F);
                managePixelateColorFilters();
                pixelate_iv_Pixelate.setColorFilter(getResources().getColor(R.color.custom_main));
                pixelate_tv_Pixelate.setTextColor(getResources().getColor(R.color.custom_main));

                pixelate_ll_Brush_Size_Panel.setVisibility(View.GONE);
                pixelate_ll_Pixel_Panel.setVisibility(View.VISIBLE);
                localTranslateAnimation.setDuration(500L);
                localTranslateAnimation.setFillAfter(true);
                pixelate_fl_ListPanel.setBackgroundColor(this.getResources().getColor(R.color.black_trans));
                pixelate_fl_ListPanel.startAnimation(localTranslateAnimation);
                break;

            case R.id.pixelate_iiv_Reset:
                managePixelateColorFilters();
                pixelate_iv_Reset.setColorFilter(getResources().getColor(R.color.custom_main));
                pixelate_tv_Reset.setTextColor(getResources().getColor(R.color.custom_main));
                pixelate_fl_ListPanel.setBackgroundColor(Color.TRANSPARENT);
                pixelate_ll_Brush_Size_Panel.setVisibility(View.INVISIBLE);
                pixelate_ll_Pixel_Panel.setVisibility(View.GONE);
                // The mosaic is remade at 50 cells before the bars move; the pixel bar's listener
                // ignores non-drag changes, while the brush bar sets point size 50 if its value
                // changed.
                generateMosaic(mosaicValue);
                pixelate_iv_Original_Image.setImageBitmap(this.pixelateBitmap2);
                pixelate_seek_Brush_Size.setProgress(20);
                pixelate_seek_Pixel_Size.setProgress(20);
                pixelate_eraseImageView.Reset();
                break;

            // Each effect option writes the flags so that onTouch and LongOperation see the
            // choice, then lays the matching precomputed bitmap from LongOperation over the photo.
            case R.id.imag_blur_simple:
                // for simple blur

                setSelected(R.id.imag_blur_simple);

                editor.putString("simple", "yes");
                editor.putString("line", "no");
                editor.putString("glass", "no");
                editor.putString("box", "no");
                editor.putString("pixl", "no");
                editor.commit();
                applyEffect(bitmap1);
                break;
            // The "line" key marks the radial blur; it is the one effect that onTouch rebuilds on
            // each touch, because its result depends on the centre point.
            case R.id.imag_blur_line:
                // for radial blur
                setSelected(R.id.imag_blur_line);

                editor.putString("simple", "no");
                editor.putString("line", "yes");
                editor.putString("glass", "no");
                editor.putString("box", "no");
                editor.putString("pixl", "no");
                editor.commit();
                applyEffect(bitmap2);
                break;
            case R.id.imag_blur_box:
                // for box blur
                setSelected(R.id.imag_blur_box);

                editor.putString("simple", "no");
                editor.putString("line", "no");
                editor.putString("glass", "no");
                editor.putString("box", "yes");
                editor.putString("pixl", "no");
                editor.commit();
                applyEffect(bitmap4);
                break;
            case R.id.imag_blur_pixl:
                // for pixelation
                setSelected(R.id.imag_blur_pixl);
                editor.putString("simple", "no");
                editor.putString("line", "no");
                editor.putString("glass", "no");
                editor.putString("box", "no");
                editor.putString("pixl", "yes");
                editor.commit();
                applyEffect(bitmap5);
                break;
            case R.id.imag_blur_glassrine:
                // for gaussian blur
                setSelected(R.id.imag_blur_glassrine);
                editor.putString("simple", "no");
                editor.putString("line", "no");
                editor.putString("glass", "yes");
                editor.putString("box", "no");
                editor.putString("pixl", "no");
                editor.commit();
                applyEffect(bitmap3);
                break;

            case R.id.lll_Blur:
                manageSelection();
                ll_Blur.setColorFilter(this.getResources().getColor(R.color.custom_main));
                ttv_Blur.setTextColor(this.getResources().getColor(R.color.custom_main));
                manageViews();
                dslr_View.setVisibility(RelativeLayout.VISIBLE);
                rl_Container.startAnimation(localAlphaAnimation);
                break;

            // Switches to circle mode and redraws at the current radius and centre, so the clear
            // area keeps its place when the user moves between the two focus tabs.
            case R.id.lll_Radial:
                manageSelection();
                ll_Radial.setColorFilter(this.getResources().getColor(R.color.custom_main));
                ttv_Radial.setTextColor(this.getResources().getColor(R.color.custom_main));
                manageViews();
                radial_view.setVisibility(View.VISIBLE);
                radialMode = "circle";
                loadBitmapForFocusEffectForSeek(newRadius, finalX, finalY);
                radial_img_Radial_Type.setImageResource(R.drawable.blur_radial);
                rl_Container.startAnimation(localAlphaAnimation);
                break;

            case R.id.lll_Linear:
                manageSelection();
                ll_Linear.setColorFilter(this.getResources().getColor(R.color.custom_main));
                ttv_Linear.setTextColor(this.getResources().getColor(R.color.custom_main));
                manageViews();
                radial_view.setVisibility(View.VISIBLE);
                // Linear mode uses the same centre; only finalY matters for the band, whose
                // half-height comes from newRadius.
                radialMode = "linear";
                loadBitmapForFocusEffectForSeek(newRadius, finalX, finalY);
                radial_img_Radial_Type.setImageResource(R.drawable.blur_linear);
                rl_Container.startAnimation(localAlphaAnimation);
                break;

            case R.id.lll_Pixelate:
                manageSelection();
                ll_Pixelate.setColorFilter(this.getResources().getColor(R.color.custom_main));
                ttv_Pixelate.setTextColor(this.getResources().getColor(R.color.custom_main));
                manageViews();
                // The pixelate panel keeps whatever mosaic and brush state it had when it was last
                // shown.
                pixelate_View.setVisibility(RelativeLayout.VISIBLE);
                rl_Container.startAnimation(localAlphaAnimation);
                break;

        }

    }

    /**
     * Creates a fresh interstitial with the placement id from the string resources and starts
     * loading it without blocking. Each listener callback is empty, so load errors are silently
     * dropped.
     */
    private void LoadFBInterestial() {
        interstitialAd = new InterstitialAd(this, getString(R.string.interstitial_fb));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAd.loadAd();
    }

    private void showFBInterestial() {
        if (interstitialAd != null) {
            // Does nothing until an ad has loaded; after showing one, it starts loading the next
            // so a later Next press can show another.
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
                LoadFBInterestial();
            }
        }
    }


    /**
     * Hides every editing control on all three panels so only the photo and effect are left in
     * rl_Container for the capture.
     */
    private void handleSaveVisibilities() {
        blur_iv_Compare.setVisibility(LinearLayout.GONE);
        blur_fl_ListPanel.setVisibility(FrameLayout.GONE);
        blur_fl_ListPanel.setBackgroundColor(Color.TRANSPARENT);
        blur_ll_Brush_Size_Panel.setVisibility(LinearLayout.GONE);
        blur_ll_Blur_Image_Panel.setVisibility(LinearLayout.GONE);
        blur_ll_Footer.setVisibility(LinearLayout.GONE);

        pixelate_iv_Compare.setVisibility(LinearLayout.GONE);
        pixelate_fl_ListPanel.setVisibility(FrameLayout.GONE);
        pixelate_fl_ListPanel.setBackgroundColor(Color.TRANSPARENT);
        pixelate_ll_Brush_Size_Panel.setVisibility(LinearLayout.GONE);
        pixelate_ll_Pixel_Panel.setVisibility(LinearLayout.GONE);
        pixelate_ll_Footer.setVisibility(LinearLayout.GONE);

        radial_iv_Compare.setVisibility(LinearLayout.GONE);
        radial_Seek_Panel.setVisibility(LinearLayout.GONE);
        radial_footer.setVisibility(LinearLayout.GONE);

        // Transparent paints draw nothing, so the redraw below rebuilds the overlay with no guide
        // lines.
        blurPaintLine.setColor(Color.TRANSPARENT);
        blurPaintLine2.setColor(Color.TRANSPARENT);
        loadBitmapForFocusEffectForSeek(newRadius, finalX, finalY);
    }


    /**
     * Draws the view's current look into a new ARGB_8888 bitmap of the same size. The view must
     * already be laid out, because createBitmap rejects a width or height of 0.
     */
    private Bitmap getLayoutBitmap(View view) {
        Bitmap layoutBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(layoutBitmap));
        return layoutBitmap;
    }

    /**
     * Scans every pixel with getPixel to find the bounding box of pixels whose alpha is above 0,
     * then crops to it. For example, visible pixels only in x 10 to 19 and y 5 to 9 give a 10x5
     * crop starting at (10, 5). It returns null when no pixel is visible, because max then stays
     * below min.
     */
    Bitmap CropBitmapTransparency(Bitmap sourceBitmap) {
        int minX, minY, maxX, maxY;
        minX = sourceBitmap.getWidth();
        minY = sourceBitmap.getHeight();
        maxX = maxY = -1;
        for (int y = 0; y < sourceBitmap.getHeight(); ++y) {
            for (int x = 0; x < sourceBitmap.getWidth(); ++x) {
                // Takes the alpha byte from the top 8 bits of the ARGB colour int.
                int alpha = (sourceBitmap.getPixel(x, y) >> 24) & 255;
                if (alpha > 0)   // pixel is not 100% transparent
                {
                    if (x < minX)
                        minX = x;
                    if (x > maxX)
                        maxX = x;
                    if (y < minY)
                        minY = y;
                    if (y > maxY)
                        maxY = y;
                }
            }
        }
        return (maxX < minX || maxY < minY) ? null : Bitmap.createBitmap(sourceBitmap, minX, minY, (maxX - minX) + 1, (maxY - minY) + 1);
    }

    /**
     * Gives the rect_shape background to the option whose id matches and removes the background
     * from the others, so at most one option is highlighted.
     */
    public void setSelected(int id) {
        for (int i = 0; i < this.up_setArr.length; i++) {
            if (this.up_setArr[i].getId() == id) {
                this.up_setArr[i].setBackgroundResource(R.drawable.rect_shape);
            } else {
                this.up_setArr[i].setBackgroundResource(0);
            }
        }
    }

    /**
     * Keeps the unscaled effect in ovSrcFinal and the static ovSrcTemporary, and scales ovSrc to
     * the static bitmap's size so it lines up with imageView. It then redraws the focus hole at
     * the current radius and centre.
     */
    private void applyEffect(Bitmap effectBitmap) {
        ovSrc = effectBitmap;
        ovSrcFinal = effectBitmap;
        ovSrcTemporary = effectBitmap;
        ovSrc = Bitmap.createScaledBitmap(effectBitmap, bitmap.getWidth(), bitmap.getHeight(), false);
        overlay_image.setImageBitmap(this.ovSrc);
        loadBitmapForFocusEffectForSeek(newRadius, finalX, finalY);
    }

    /**
     * Turns the three pixelate footer items white so that the caller can colour just the chosen
     * one.
     */
    private void managePixelateColorFilters() {
        pixelate_iv_Brush.setColorFilter(getResources().getColor(R.color.white));
        pixelate_iv_Pixelate.setColorFilter(getResources().getColor(R.color.white));
        pixelate_iv_Reset.setColorFilter(getResources().getColor(R.color.white));

        pixelate_tv_Brush.setTextColor(getResources().getColor(R.color.white));
        pixelate_tv_Pixelate.setTextColor(getResources().getColor(R.color.white));
        pixelate_tv_Reset.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Turns the three blur footer items white so that the caller can colour just the chosen one.
     */
    private void manageBlurColorFilters() {
        blur_iv_Brush.setColorFilter(getResources().getColor(R.color.white));
        blur_iv_Blur.setColorFilter(getResources().getColor(R.color.white));
        blur_iv_Reset.setColorFilter(getResources().getColor(R.color.white));

        blur_tv_Brush.setTextColor(getResources().getColor(R.color.white));
        blur_tv_Blur.setTextColor(getResources().getColor(R.color.white));
        blur_tv_Reset.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Hides all three panels; each tab case then shows its own panel.
     */
    private void manageViews() {
        dslr_View.setVisibility(RelativeLayout.GONE);
        radial_view.setVisibility(RelativeLayout.GONE);
        pixelate_View.setVisibility(RelativeLayout.GONE);
    }

    /**
     * Turns the four tab icons and labels white; callers then colour the selected tab.
     */
    private void manageSelection() {
        ll_Blur.setColorFilter(this.getResources().getColor(R.color.white));
        ll_Radial.setColorFilter(this.getResources().getColor(R.color.white));
        ll_Linear.setColorFilter(this.getResources().getColor(R.color.white));
        ll_Pixelate.setColorFilter(this.getResources().getColor(R.color.white));

        ttv_Blur.setTextColor(this.getResources().getColor(R.color.white));
        ttv_Radial.setTextColor(this.getResources().getColor(R.color.white));
        ttv_Linear.setTextColor(this.getResources().getColor(R.color.white));
        ttv_Pixelate.setTextColor(this.getResources().getColor(R.color.white));
    }


    /* (non-Javadoc)
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar, int, boolean)
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the radial size bar and the transparency bar reach this method. The size bar
        // redraws the focus at the new radius; the transparency bar sets the overlay alpha to 1 +
        // progress, for a range of 1 to 255.
        switch (seekBar.getId()) {
            case R.id.radial_seekbar:
                newRadius = progress;
                loadBitmapForFocusEffectForSeek(newRadius, finalX, finalY);
                break;
            case R.id.radial_overlay_transparency:
                newAlpha = min + progress;
                overlay_image.setAlpha(newAlpha);
                Log.e("overlay_transparency", newRadius + "");

                break;
            default:
                break;
        }
    }

    /* (non-Javadoc)
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android.widget.SeekBar)
     */
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Builds the focus overlay. It fills the focus shape with a feathered paint, then draws ovSrc
     * with SRC_OUT, so the effect stays outside the shape and fades to transparent inside it,
     * letting imageView show through. It returns ovSrc unchanged.
     */
    private Bitmap loadBitmapForFocusEffectForSeek(int radius, float touchedX, float touchedY) {
        /* clear the focus area of image */
        newRadius = radius;
        // Half-height of the linear band: for radius 250, rr = 125 + 30 = 155, so the band is 310
        // px tall.
        int rr = newRadius / 2;
        rr = rr + 30;
        // Feather width for the mask filter: on a screen 1080 px wide it is 108 px. This replaces
        // any earlier value of br.
        br = screenWidth / 10;

        // Builds the overlay in a fresh ARGB_8888 bitmap the size of ovSrc, so ovSrc must already
        // hold an effect bitmap when this runs. applyEffect and LongOperation.onPostExecute are
        // what set it.
        Bitmap tempBitmap = Bitmap.createBitmap(ovSrc.getWidth(), ovSrc.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(tempBitmap);


        Paint blurPaintOuter = new Paint();
        blurPaintOuter.setStyle(Paint.Style.FILL);
        blurPaintOuter.setMaskFilter(new BlurMaskFilter(br, BlurMaskFilter.Blur.NORMAL));

        blurPaintOuter.setAntiAlias(true);
        Path path = new Path();
        if (radialMode.equals("linear")) {
            // The band spans the full screen width and is centred on touchedY; touchedX is ignored
            // in linear mode.
            path.addRect(0, touchedY - rr, width, rr + touchedY, Path.Direction.CW);
        } else {
            path.addCircle(touchedX, touchedY, newRadius, Path.Direction.CW);
        }
        tempCanvas.drawPath(path, blurPaintOuter);

        /*
         * Draw focus area & bitmap image is clipped from clear area through
         * Xfermode.
         */

        // SRC_OUT keeps the source only where the destination is empty,
        // so the bitmap is drawn outside the focus path
        blurPaintOuter.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        // The mask filter is removed so that the effect bitmap is drawn with sharp edges; only the
        // hole keeps its feathered edge.
        blurPaintOuter.setMaskFilter(null);

        tempCanvas.drawBitmap(ovSrc, 0, 0, blurPaintOuter);

        if (radialMode.equals("linear")) {
            // Solid guides sit 15 px inside the band edges and dashed guides 30 px outside them,
            // mirroring the circle case.
            tempCanvas.drawLine(0f, touchedY - rr + 15f, width, touchedY - rr + 15f, blurPaintLine);
            tempCanvas.drawLine(0f, touchedY + rr - 15f, width, touchedY + rr - 15f, blurPaintLine);
            tempCanvas.drawLine(0f, touchedY - rr - 30f, width, touchedY - rr - 30f, blurPaintLine2);
            tempCanvas.drawLine(0f, touchedY + rr + 30f, width, touchedY + rr + 30f, blurPaintLine2);
        } else {
            // In circle mode the solid guide is drawn 30 px inside the focus radius and the dashed
            // guide 30 px outside it.
            tempCanvas.drawCircle(touchedX, touchedY, newRadius - 30, blurPaintLine);
            tempCanvas.drawCircle(touchedX, touchedY, newRadius + 30, blurPaintLine2);
        }

        // The alpha set by the transparency bar stays on overlay_image, so the new overlay is
        // shown at that opacity.
        overlay_image.setImageBitmap(tempBitmap);
        return ovSrc;
    }

    /**
     * Fits the image to the screen keeping its aspect ratio and stores it in the static bitmap.
     * applyEffect and onPostExecute scale overlays to that size. screenWidth and screenHeight must
     * be filled by getScreenDimens first.
     */
    private Bitmap resizeSelectedImage(Bitmap source) {
        float fitWidth = source.getWidth();
        float fitHeight = source.getHeight();
        float ratio1 = fitWidth / fitHeight;
        float ratio2 = fitHeight / fitWidth;
        Log.e("Original Width  " + fitWidth, "Original Height " + fitHeight);
        Log.e("Original Screen Width  " + screenWidth, "Original Screen Height " + screenHeight);
        Log.e(" Original ratio1  " + ratio1, " Originalratio2" + ratio2);
        // Landscape fits to screen width; for example, 4000x3000 on a 1080x1920 screen becomes
        // 1080x810.
        if (fitWidth > fitHeight) {
            fitWidth = screenWidth;
            fitHeight = fitWidth * ratio2;
            Log.e("ratio1  " + ratio1, "ratio2 " + ratio2);
        } else if (fitHeight > fitWidth) {
            fitHeight = screenHeight;
            fitWidth = fitHeight * ratio1;
            if (fitWidth > screenWidth) {
                fitWidth = screenWidth;
                fitHeight = fitWidth * ratio2;
            }
            Log.e("ratio1  " + ratio1, "ratio2 " + ratio2);
        } else {
            // A square image takes the screen width on both sides.
            fitWidth = screenWidth;
            fitHeight = fitWidth * ratio2;
            Log.e("ratio1  " + ratio1, "ratio2 " + ratio2);
        }

        // Widths and heights are cut down to whole pixels; the scale matrix then draws the whole
        // source into the new bitmap with bitmap filtering.
        Bitmap fitted = Bitmap.createBitmap((int) fitWidth, (int) fitHeight, Bitmap.Config.ARGB_8888);
        float scaleX = fitWidth / source.getWidth();
        float scaleY = fitHeight / source.getHeight();
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, 0.0F, 0.0F);
        Canvas canvas = new Canvas(fitted);
        canvas.setMatrix(matrix);
        canvas.drawBitmap(source, 0.0F, 0.0F, new Paint(Paint.FILTER_BITMAP_FLAG));
        bitmap = fitted;
        return bitmap;
    }

    /* (non-Javadoc)
     * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
     */
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Each touch event, including moves, sets the focus centre in overlay_image coordinates.
        // Returning true keeps the later events of the gesture coming, so a drag moves the focus.
        finalX = motionEvent.getX();
        finalY = motionEvent.getY();
        String line = prefs.getString("line", "No name defined");//"No name defined" is the default value.
        String simple = prefs.getString("simple", "No name defined");//"No name defined" is the default value.
        String glass = prefs.getString("glass", "No name defined");//"No name defined" is the default value.
        String box = prefs.getString("box", "No name defined");//"No name defined" is the default value.

        // Only the radial blur needs a new effect bitmap for a new centre; every other choice,
        // including pixelation through the final else, just redraws the hole.
        if (simple.equals("yes")) {
            loadBitmapForFocusEffectForSeek(newRadius, finalX, finalY);
        } else if (line.equals("yes")) {
            // While a task is running, touches only update finalX and finalY; the next
            // onPostExecute draws at whichever point was stored last.
            if (taskIdle) {
                new LongOperation().execute("");
                taskIdle = false;
            }
        } else if (glass.equals("yes")) {
            loadBitmapForFocusEffectForSeek(newRadius, finalX, finalY);
        } else if (box.equals("yes")) {
            loadBitmapForFocusEffectForSeek(newRadius, finalX, finalY);
        } else {
            loadBitmapForFocusEffectForSeek(newRadius, finalX, finalY);
        }
        alreadyExecuted = true;
        return true;
    }

    /**
     * Runs a GPUImage Gaussian blur filter, adjusted to 100 through the filter tools, on the
     * full-size bitMap and returns a new bitmap. It is called from doInBackground.
     */
    private Bitmap gaussinBlur() {
        GPUImage mGPUImage = new GPUImage(this);
        GPUImageGaussianBlurFilter filter = new GPUImageGaussianBlurFilter();
        mGPUImage.setFilter(filter);
        GPUImageFilterTools.FilterAdjuster adjuster = new GPUImageFilterTools.FilterAdjuster(filter);
        adjuster.adjust(100);
        mGPUImage.requestRender();
        return mGPUImage.getBitmapWithFilterApplied(bitMap);

    }

    /**
     * Same steps as gaussinBlur, but with a box blur filter adjusted to 100.
     */
    private Bitmap boxBlur() {
        GPUImage mGPUImage = new GPUImage(this);
        GPUImageBoxBlurFilter filter = new GPUImageBoxBlurFilter();
        mGPUImage.setFilter(filter);
        GPUImageFilterTools.FilterAdjuster adjuster = new GPUImageFilterTools.FilterAdjuster(filter);
        adjuster.adjust(100);
        mGPUImage.requestRender();
        return mGPUImage.getBitmapWithFilterApplied(bitMap);

    }

    /**
     * Same steps as gaussinBlur, but with a pixelation filter adjusted to 10.
     */
    private Bitmap pxlrBlur() {
        GPUImage mGPUImage = new GPUImage(this);
        GPUImagePixelationFilter filter = new GPUImagePixelationFilter();
        mGPUImage.setFilter(filter);
        GPUImageFilterTools.FilterAdjuster adjuster = new GPUImageFilterTools.FilterAdjuster(filter);
        adjuster.adjust(10);
        mGPUImage.requestRender();
        return mGPUImage.getBitmapWithFilterApplied(bitMap);

    }

    /**
     * Builds effect bitmaps off the main thread while a progress dialog shows. The selected effect
     * is rebuilt on every run. The other four are built only on the first run, guarded by
     * firstBuild, to fill the thumbnails.
     */
    private class LongOperation extends AsyncTask<String, Void, Bitmap> {
        /**
         * pd blocks the screen for the whole run; btmp carries the selected effect back to
         * onPostExecute.
         */
        ProgressDialog pd;
        Bitmap btmp;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog is showing throughout the
            // work.
            pd = new ProgressDialog(DslrActivity.this);
            pd.setMessage(getResources().getString(R.string.plzwait));
            Log.e("22", "22");
            pd.show();
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            // The flags are read on the worker thread; whichever key is "yes" picks the effect
            // rebuilt on this run, checked in the order pixl, line, glass, box, then fastblur as
            // the fallback.
            String line = prefs.getString("line", "No name defined");//"No name defined" is the default value.
            prefs.getString("simple", "No name defined");
            String glass = prefs.getString("glass", "No name defined");//"No name defined" is the default value.
            String box = prefs.getString("box", "No name defined");//"No name defined" is the default value.
            String pxl = prefs.getString("pixl", "No name defined");//"No name defined" is the default value.

            if (pxl.equals("yes")) {
                bitmap5 = pxlrBlur();
                btmp = bitmap5;
                if (firstBuild) {
                    bitmap1 = ExifUtils.fastblur(bitMap, 1, 60);
                    // The first build runs before onPostExecute has set a centre, so the radial
                    // result made here uses finalX and finalY as they are at that moment.
                    bitmap2 = RadialBlur.doRadialBlur(bitMap, finalX, finalY, 0.02f);
                    bitmap3 = gaussinBlur();
                    bitmap4 = boxBlur();
                    firstBuild = false;
                }
            } else if (line.equals("yes")) {
                // If either coordinate is 0, the radial blur is centred on the photo instead; for
                // example, a 4000x3000 photo is centred at (2000, 1500).
                if (finalX != 0f && finalY != 0f) {
                    bitmap2 = RadialBlur.doRadialBlur(bitMap, finalX, finalY, 0.02f);
                } else {
                    bitmap2 = RadialBlur.doRadialBlur(bitMap, bitMap.getWidth() / 2, bitMap.getHeight() / 2, 0.02f);
                }
                btmp = bitmap2;
                if (firstBuild) {
                    bitmap1 = ExifUtils.fastblur(bitMap, 1, 60);
                    bitmap3 = gaussinBlur();
                    bitmap4 = boxBlur();
                    bitmap5 = pxlrBlur();
                    firstBuild = false;
                }
            } else if (glass.equals("yes")) {
                bitmap3 = gaussinBlur();
                btmp = bitmap3;
                if (firstBuild) {
                    bitmap1 = ExifUtils.fastblur(bitMap, 1, 60);
                    bitmap2 = RadialBlur.doRadialBlur(bitMap, finalX, finalY, 0.02f);
                    bitmap4 = boxBlur();
                    bitmap5 = pxlrBlur();
                    firstBuild = false;
                }
            } else if (box.equals("yes")) {
                bitmap4 = boxBlur();
                btmp = bitmap4;
                if (firstBuild) {
                    bitmap1 = ExifUtils.fastblur(bitMap, 1, 60);
                    bitmap2 = RadialBlur.doRadialBlur(bitMap, finalX, finalY, 0.02f);
                    bitmap3 = gaussinBlur();
                    bitmap5 = pxlrBlur();
                    firstBuild = false;
                }
            } else {

                bitmap1 = ExifUtils.fastblur(bitMap, 1, 60);
                btmp = bitmap1;
                if (firstBuild) {
                    bitmap2 = RadialBlur.doRadialBlur(bitMap, finalX, finalY, 0.02f);
                    bitmap3 = gaussinBlur();
                    bitmap4 = boxBlur();
                    bitmap5 = pxlrBlur();
                    firstBuild = false;
                }
            }

            // btmp is the selected effect at the full size of bitMap; onPostExecute scales it.
            return btmp;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread, so it may touch views; ovSrc is scaled to the static bitmap's
            // size as in applyEffect.
            pd.dismiss();
            ovSrc = result;
            ovSrcFinal = result;
            ovSrcTemporary = result;
            ovSrc = Bitmap.createScaledBitmap(result, bitmap.getWidth(), bitmap.getHeight(), false);
            overlay_image.setImageBitmap(DslrActivity.this.ovSrc);

            if (firstResult) {
                imageView.setImageBitmap(bitmap);
                // Both halves come from the height, so the seek bar max is half the overlay
                // height. For example, 810 gives max 405 and a starting radius of 202.
                float widthBy2 = ovSrc.getHeight() / 2;
                float heightBy2 = ovSrc.getHeight() / 2;
                float max;
                if (widthBy2 > heightBy2) {
                    max = widthBy2;
                } else {
                    max = heightBy2;
                }
                radial_seekbar.setMax((int) max);
                newRadius = (int) (max / 2);
                radial_seekbar.setProgress(newRadius);
                // The listener is attached after setProgress, so setting the start radius does not
                // trigger a redraw; the explicit call below draws it.
                radial_seekbar.setOnSeekBarChangeListener(DslrActivity.this);
                // The first focus centre is the middle of the overlay.
                finalX = ovSrc.getWidth() / 2;
                finalY = ovSrc.getHeight() / 2;
                loadBitmapForFocusEffectForSeek(newRadius, finalX, finalY);
                // Each thumbnail shows its effect; this happens only once, since later runs
                // rebuild just the selected effect.
                img1.setImageBitmap(bitmap1);
                img2.setImageBitmap(bitmap2);
                img3.setImageBitmap(bitmap3);
                img4.setImageBitmap(bitmap4);
                img5.setImageBitmap(bitmap5);
                radial_footer.setVisibility(View.VISIBLE);
                if (Choose_option.flag == 2) lll_Radial.performClick(); // shape blur opens on the Radial tab
                firstResult = false;
            } else {
                // Later runs redraw the hole over the rebuilt effect at the current radius and
                // centre.
                loadBitmapForFocusEffectForSeek(newRadius, finalX, finalY);
            }
            // Cleared only here, so a new task can start only after this result has been drawn.
            taskIdle = true;
        }
    }
}
