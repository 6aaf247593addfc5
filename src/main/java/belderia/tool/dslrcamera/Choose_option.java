/*
 * Lets the user pick a gallery image for one of two blur modes and sends it on to the Crope
 * screen. Each mode button stores its mode number in the static flag and starts a picker request
 * that uses the same number as its request code. onActivityResult then resamples the picked file
 * to a fixed external-storage PNG, decodes it into Glob.GalleryBitmap and starts Crope with
 * EXIT_FLAG. When Crope answers RESULT_OK, this activity finishes with RESULT_OK too. An
 * interstitial ad loads on create; after a crop screen is launched it is shown and then reloaded.
 */
package belderia.tool.dslrcamera;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import belderia.tool.dslrcamera.Image.ImageUtils;

public class Choose_option extends AppCompatActivity {

    /**
     * Set to 1 or 2 by the mode buttons before the picker opens. It is static and public, so it
     * outlives this instance.
     */
    public static int flag;
    LinearLayout shapeBlurButton, simpleBlurButton;

    Uri cameraImage;
    private Uri selectedImage;

    ImageView backButton;
    InterstitialAd interstitialAd;

    /**
     * Request code for the crop screen. It is kept apart from 1 and 2, which are the picker
     * requests.
     */
    private static final int EXIT_FLAG = 111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_option);
        // Loading starts here so that showFBInterestial, called after a pick, can find an ad
        // ready.
        LoadFBInterestial();

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new BackClickListener(this));


        simpleBlurButton = findViewById(R.id.simple_blur);
        simpleBlurButton.setOnClickListener(new SimpleBlurClickListener(this));

        shapeBlurButton = findViewById(R.id.shape_blur);
        shapeBlurButton.setOnClickListener(new ShapeBlurClickListener(this));

    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results of any request are ignored, so a cancelled crop leaves this
        // screen open.
        if (resultCode == RESULT_OK) {


            switch (requestCode) {


                case 1:
                    // gallery
                    selectedImage = data.getData();
                    // The picked content URI is turned into a file path because the resampler
                    // takes a path string.
                    String filepath = getRealPathFromURI(selectedImage);
                    // Every pick overwrites the same fixed file, so only the latest picture is
                    // kept there.
                    String new_loc = Environment.getExternalStorageDirectory() + "/" + "MUS" + ".png";

                    // A failed resample is logged and reported, and the crop screen is not
                    // opened, so no earlier picture or null bitmap reaches it.
                    try {
                        ImageUtils.resampleImageAndSaveToNewLocation(filepath, new_loc);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Image not loaded", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The picture reaches Crope through the static Glob.GalleryBitmap, not through
                    // the intent.
                    Glob.GalleryBitmap = BitmapFactory.decodeFile(new_loc);
                    Intent crop = new Intent(this, Crope.class);
                    // Using EXIT_FLAG as the request code routes the crop result to the EXIT_FLAG
                    // case below.
                    startActivityForResult(crop, EXIT_FLAG);
                    showFBInterestial();
                    break;


                // Same steps as the simple-blur case; the two requests differ only in the flag set
                // before picking.
                case 2:
                    // gallery
                    selectedImage = data.getData();
                    String filepath1 = getRealPathFromURI(selectedImage);
                    String new_loc1 = Environment.getExternalStorageDirectory() + "/" + "MUS" + ".png";

                    try {
                        ImageUtils.resampleImageAndSaveToNewLocation(filepath1, new_loc1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Image not loaded", Toast.LENGTH_LONG).show();
                        return;
                    }
                    Glob.GalleryBitmap = BitmapFactory.decodeFile(new_loc1);
                    Intent crop1 = new Intent(this, Crope.class);
                    startActivityForResult(crop1, EXIT_FLAG);
                    showFBInterestial();
                    break;


                // A confirmed crop closes this screen as well and passes RESULT_OK up to the
                // activity that started it.
                case EXIT_FLAG:
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;


            }
        }
    }


    class BackClickListener implements View.OnClickListener {
        final Choose_option activity;

        BackClickListener(Choose_option activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            activity.onBackPressed();
        }
    }

    class SimpleBlurClickListener implements View.OnClickListener {
        final Choose_option activity;

        SimpleBlurClickListener(Choose_option activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            Choose_option.flag = 1;
            Intent pictureActionIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // The request code equals the flag value, which selects the matching case in
            // onActivityResult.
            activity.startActivityForResult(pictureActionIntent, 1);
        }
    }



    class ShapeBlurClickListener implements View.OnClickListener {
        final Choose_option activity;

        ShapeBlurClickListener(Choose_option activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            Choose_option.flag = 2;
            Intent pictureActionIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activity.startActivityForResult(pictureActionIntent, 2);
        }
    }

    private void LoadFBInterestial() {
        interstitialAd = new InterstitialAd(this, getString(R.string.interstitial_fb));

        interstitialAd.setAdListener(new InterstitialAdListener() {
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
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        interstitialAd.loadAd();
    }

    private void showFBInterestial() {
        // The ad is shown only if one has already loaded; nothing waits for one. After showing, a
        // new ad object is created and loaded for the next pick.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
            LoadFBInterestial();
        }
    }

    /**
     * Maps a content URI to a file path through the DATA column of its first row. With no cursor,
     * no row or no DATA column, the URI's own path is returned.
     */
    private String getRealPathFromURI(Uri contentURI) {
        Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) {
            return contentURI.getPath();
        } else {
            try {
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                if (!cursor.moveToFirst() || idx < 0) {
                    return contentURI.getPath();
                }
                return cursor.getString(idx);
            } finally {
                cursor.close();
            }

        }
    }
}
