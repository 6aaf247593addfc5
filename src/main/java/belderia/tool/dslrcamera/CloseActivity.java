/*
 * Exit screen that offers to leave, rate the app or start over, and lists other apps fetched from
 * a server. onCreate wires the three text buttons and starts getMoreApps. Its asynchronous
 * callback fills the shared static lists Apis.apps_trend and Apis.apps_like, attaches adapters to
 * the two grids and sizes the second grid to its item count. A grid tap opens the URL of the item
 * at the same position in that grid's list. Back presses show a rating dialog instead of leaving.
 */
package belderia.tool.dslrcamera;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import org.json.JSONArray;
import org.json.JSONObject;

import belderia.tool.dslrcamera.moreapps.Apis;
import belderia.tool.dslrcamera.moreapps.LikeAdapter;
import belderia.tool.dslrcamera.moreapps.MoreHolder;
import belderia.tool.dslrcamera.moreapps.TrendAdapter;
import belderia.tool.dslrcamera.ratingdialog.FiveStarsDialog;
import belderia.tool.dslrcamera.ratingdialog.ReviewListener;

public class CloseActivity extends AppCompatActivity {

    GridView gvTrenApp, gvLikeApp;
    ScrollView svmoreapps;

    private TextView tvExit;
    private TextView tvRate;
    private TextView tvCancal;

    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close);

        gvTrenApp = findViewById(R.id.gvTrenApp);
        gvLikeApp = findViewById(R.id.gvLikeApp);
        svmoreapps = findViewById(R.id.svmoreapps);

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        tvExit = findViewById(R.id.tvExit);
        tvRate = findViewById(R.id.tvRate);
        tvCancal = findViewById(R.id.tvCancal);


        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes only this activity; other activities in the task stay as they are.
                finish();
            }
        });

        tvRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchMarket();
            }
        });

        tvCancal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts from StartingActivity in a fresh task. The clear-task flag, which needs
                // the new-task flag with it, removes this screen and everything below it.
                Intent i = new Intent(CloseActivity.this, StartingActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });

        // The grid listeners can be attached after the request starts, because the adapters only
        // arrive later in the callback.
        getMoreApps();

        gvTrenApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Position indexes the same list handed to TrendAdapter, so grid order and list
                // order must stay in step.
                intent.setData(Uri.parse(Apis.apps_trend.get(position).getUrl()));
                startActivity(intent);
            }
        });

        gvLikeApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Position indexes Apis.apps_like, the list handed to LikeAdapter.
                intent.setData(Uri.parse(Apis.apps_like.get(position).getUrl()));
                startActivity(intent);
            }
        });
    }

    private void getMoreApps() {
        try {
            // The URL ends with the app id from Apis. Ion runs the fetch and its callback
            // asynchronously, so this method returns before any data arrives.
            String URL = Apis.Host + "smart_mobile_aadhar_app_exit_1/" + Apis.GLOB_ID;
            Ion.with(this)
                    .load("GET", URL)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            // A failed request only logs; the grids keep whatever adapters they
                            // already had, or none.
                            if (e != null) {
                                e.printStackTrace();
                            } else {
                                try {
                                    Log.d("app", result);
                                    JSONObject jsonObject = new JSONObject(result);
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    // Both shared lists are emptied before refilling, so repeated
                                    // fetches do not duplicate entries.
                                    Apis.apps_trend.clear();
                                    Apis.apps_like.clear();

                                    // An empty data array hides the whole more-apps section.
                                    if (jsonArray.length() <= 0) {
                                        svmoreapps.setVisibility(View.GONE);
                                    } else {
                                        svmoreapps.setVisibility(View.VISIBLE);
                                    }
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);

                                        // Items 0 to 5 go to the trend grid and the rest go to the
                                        // like grid; for 10 entries that is 6 trend and 4 like.
                                        if (i <= 5) {
                                            String name = object.getString("application_name");
                                            String link = object.getString("application_link");
                                            // Only the icon file name comes from the server; it is
                                            // appended to a fixed image base URL.
                                            String icon = "http://apps.example/diversity/images/" + object.getString("icon");

                                            Apis.apps_trend.add(new MoreHolder(name, link, icon));
                                        } else {
                                            String name = object.getString("application_name");
                                            String link = object.getString("application_link");
                                            String icon = "http://apps.example/diversity/images/" + object.getString("icon");

                                            Apis.apps_like.add(new MoreHolder(name, link, icon));
                                        }
                                    }

                                    TrendAdapter trendAdapter = new TrendAdapter(CloseActivity.this, Apis.apps_trend);
                                    gvTrenApp.setAdapter(trendAdapter);
                                    LikeAdapter likeAdapter = new LikeAdapter(CloseActivity.this, Apis.apps_like);
                                    gvLikeApp.setAdapter(likeAdapter);

                                    // The like grid's height is set to items times a per-density
                                    // pixel height, so all its rows are laid out at full size
                                    // inside the scroll view.
                                    ViewGroup.LayoutParams gvlayoutParams = gvLikeApp.getLayoutParams();
                                    // Each branch below is 110 dp times the density factor: at
                                    // density 2.0, four items give 4 × 220 = 880 px. The
                                    // comparisons are exact, so any density outside the six
                                    // listed, such as 2.625, leaves the height as it was.
                                    float size = CloseActivity.this.getResources().getDisplayMetrics().density;

                                    /*
                                    ldpi - 0.75
                                    mdpi - 1.0
                                    hdpi - 1.5
                                    xhdpi - 2.0
                                    xxhdpi - 3.0
                                    xxxhdpi - 4.0
                                    */
                                    if (size == 0.75) {
                                        gvlayoutParams.height = Apis.apps_like.size() * 83;
                                    } else if (size == 1.0) {
                                        gvlayoutParams.height = Apis.apps_like.size() * 110;
                                    } else if (size == 1.5) {
                                        gvlayoutParams.height = Apis.apps_like.size() * 165;
                                    } else if (size == 2.0) {
                                        gvlayoutParams.height = Apis.apps_like.size() * 220;
                                    } else if (size == 3.0) {
                                        gvlayoutParams.height = Apis.apps_like.size() * 330;
                                    } else if (size == 4.0) {
                                        gvlayoutParams.height = Apis.apps_like.size() * 440;
                                    }
                                    // Setting the params again is what makes the new height take
                                    // effect.
                                    gvLikeApp.setLayoutParams(gvlayoutParams);
                                } catch (Exception ex) {

                                }
                            }
                        }
                    });
        } catch (Exception ex) {

        }
    }

    private void launchMarket() {
        // Opens the store page for this app's own package. If no app handles market links, the
        // user gets a toast.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave this screen: it builds and shows a rating dialog each time. Only a
        // five-star rating opens the store; other ratings do nothing here.
        FiveStarsDialog fiveStarsDialog = new FiveStarsDialog(this, "");
        fiveStarsDialog.
                setRateText("Review")
                .setTitle("Apply Rating")
                .setForceMode(false)
                .setReviewListener(new ReviewListener() {
                    @Override
                    public void onReview(int rating) {
                        if (rating == 5) {
                            openMarket();
                        }
                    }
                }).setUpperBound(2)
                .showAfter(0);
    }

    /**
     * Tries the store app first and falls back to the web store page when no activity handles
     * market links.
     */
    private void openMarket() {
        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }
}
