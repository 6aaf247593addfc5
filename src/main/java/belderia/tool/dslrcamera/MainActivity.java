package belderia.tool.dslrcamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shows the edited picture (Glob.finalBitmap). Save writes it as a PNG, opens ShareingActivity
 * with its path and reports RESULT_OK, so the editor and the screens before it close too.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView iv_Final_Image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        iv_Final_Image = findViewById(R.id.iv_Final_Image);
        iv_Final_Image.setImageBitmap(Glob.finalBitmap);
        findViewById(R.id.main_back).setOnClickListener(this);
        findViewById(R.id.main_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_back:
                finish();
                break;
            case R.id.main_save:
                try {
                    String path = saveImage(Glob.finalBitmap);
                    Intent i = new Intent(this, ShareingActivity.class);
                    i.putExtra("IMAGE_PATH", path);
                    startActivity(i);
                    setResult(RESULT_OK);
                    finish();
                } catch (Exception e) {
                    Toast.makeText(this, "Image not saved", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Writes the picture into a folder named after the app in the pictures directory, under a
     * new name each time, and returns the file's path.
     */
    private String saveImage(Bitmap bitmap) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                getString(R.string.app_name));
        dir.mkdirs();
        File file = File.createTempFile("DSLR_", ".png", dir);
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }
}
