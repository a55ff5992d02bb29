/*
 * Plays a movie trailer fullscreen. onCreate reads the API server and removes the title bar and
 * sets fullscreen before inflating the layout. It then takes the movie_youtubeid extra: na or NA
 * shows a No Trailer toast and finishes. Any other id is handed to a RequestTask with the argument
 * 8, along with two one-element arrays.
 */
package com.melvizo.tvapp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bgnung.android.R;

import app.tvui.RequestTask;

public class TrailerActivity extends Activity {
    public static String apiServer = "";
    public VideoViewCustom videoView;
    public ProgressBar progressBar;



    @Override
    public final void onCreate(Bundle savedInstanceState) {
        SharedPreferences settings = getSharedPreferences("ihdfiveUserInfo", MODE_PRIVATE);
        apiServer = settings.getString("api_server", "nope");
        String staticServer = settings.getString("static_server", "nope");

        super.onCreate(savedInstanceState);

        // Must come before setContentView; requesting a window feature after content is added
        // throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);




        setContentView(R.layout.activity_trailer);

        videoView =  findViewById(R.id.videoView);
        progressBar = findViewById(R.id.progressBar3);



        String youtubeid = getIntent().getStringExtra("movie_youtubeid");
        // Only these two exact spellings count, so Na would go to the request.
        if (youtubeid.equals("na") || youtubeid.equals("NA")) {

            Toast.makeText(TrailerActivity.this, "No Trailer", Toast.LENGTH_LONG).show();
            this.finish();
        } else {
            // get trailer
            String stream[] = new String[1];
            String data[] = new String[1];
            RequestTask request = new RequestTask(TrailerActivity.this, youtubeid, data, stream, 8);
            request.execute();
        }

    }
}
