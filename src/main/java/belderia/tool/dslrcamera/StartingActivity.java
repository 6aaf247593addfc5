package belderia.tool.dslrcamera;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * Start screen: Start opens the picker screen; back goes to the exit screen.
 */
public class StartingActivity extends AppCompatActivity {

    private Button btnStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starting);

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        btnStart = findViewById(R.id.btnStart);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartingActivity.this, Choose_option.class));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // This screen finishes, so Exit on the exit screen leaves the app.
        startActivity(new Intent(StartingActivity.this, CloseActivity.class));
        finish();
    }
}
