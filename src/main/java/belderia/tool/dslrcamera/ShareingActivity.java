/*
 * Shows a saved picture and shares it to a chosen app. The file path arrives as the IMAGE_PATH
 * extra. onClick builds one ACTION_SEND intent carrying the file as a FileProvider content URI,
 * then sends it to a fixed package or through a system chooser. The home icon and the back key
 * both restart the app in a fresh task, going to StartingActivity and MainActivity respectively.
 */
package belderia.tool.dslrcamera;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;

public class ShareingActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView iv_whatsapp;
    private ImageView iv_facebook;
    private ImageView iv_instagram;
    private ImageView iv_Share_More;
    private ImageView iv_Show_Image;
    private ImageView ivHomeIcon;
    private String image_path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shareing);

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        ivHomeIcon = findViewById(R.id.ivHomeIcon);
        iv_whatsapp = findViewById(R.id.iv_whatsapp);
        iv_facebook = findViewById(R.id.iv_facebook);
        iv_instagram = findViewById(R.id.iv_instagram);
        iv_Share_More = findViewById(R.id.iv_Share_More);
        iv_Show_Image = findViewById(R.id.iv_Show_Image);

        image_path = getIntent().getStringExtra("IMAGE_PATH");
        if (image_path != null) {
            // The file is decoded at full size; a file that cannot be decoded yields null, which
            // leaves the view empty.
            iv_Show_Image.setImageBitmap(BitmapFactory.decodeFile(image_path));
        }

        ivHomeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ShareingActivity.this, StartingActivity.class);
                // The clear-task flag drops this screen and every activity below it; finish is
                // called as well.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
            }
        });

        iv_whatsapp.setOnClickListener(this);
        iv_facebook.setOnClickListener(this);
        iv_instagram.setOnClickListener(this);
        iv_Share_More.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen first. MainActivity then starts in a new,
        // cleared task, so back cannot return here.
        super.onBackPressed();
        Intent i = new Intent(ShareingActivity.this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    @Override
    public void onClick(View view) {
        // Without the extra there is no picture to share.
        if (image_path == null) {
            return;
        }
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        // One intent serves every button; the file goes out as a content URI that the receiver
        // may read, and each case only adds its target.
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,
                getPackageName() + ".fileprovider", new File(image_path)));
        // The read grant lets the receiving app open the content URI. getUriForFile throws if the
        // file lies outside the paths configured for the provider with this authority.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        switch (view.getId()) {

            case R.id.iv_whatsapp:
                try {
                    // setPackage sends the intent straight to one app. If that app is not
                    // installed, startActivity throws ActivityNotFoundException, which is caught
                    // here and reported with a toast.
                    shareIntent.setPackage("com.whatsapp");
                    startActivity(shareIntent);
                } catch (Exception ex) {
                    Toast.makeText(ShareingActivity.this, "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_facebook:
                try {

                    shareIntent.setPackage("com.facebook.katana");
                    startActivity(shareIntent);
                } catch (Exception ex) {
                    Toast.makeText(ShareingActivity.this, "Facebook doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_instagram:
                try {
                    shareIntent.setPackage("com.instagram.android");
                    startActivity(shareIntent);
                } catch (Exception ex) {
                    Toast.makeText(ShareingActivity.this, "Instagram doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_Share_More:
                // No package is set here, so the chooser lists every app that accepts image sends.
                startActivity(Intent.createChooser(shareIntent, "Share Image using"));
                break;
        }
    }

}
