/*
 * Waits for a tap on one of two rows. Contact opens Contact_us at once. Watch live, only when
 * CheckNetwork reports a network, fetches the video list through Retrofit with Gson. When the
 * answer holds at least one URL, that URL goes into the shared Global with the position reset
 * before Advideo opens; any other outcome opens Main2Activity.
 */
package com.quadara.quadara;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Menu screen and launcher. "Watch live" asks the server for the ad list and plays its first video
 * in Advideo before the stream; with no ad it opens Main2Activity directly.
 */
public class after_splash extends AppCompatActivity {
    private LinearLayout ll_live, ll_contact;
    private Global global;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_splash);
        // The cast holds only while the application object is a Global, which AfterSplashTest
        // checks; otherwise it throws ClassCastException.
        global = (Global) getApplicationContext();
        ll_live = findViewById(R.id.ll_live);
        ll_contact = findViewById(R.id.ll_contact);

        ll_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), Contact_us.class));
            }
        });

        ll_live.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CheckNetwork.isNetworkAvailable(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(), "You are NOT connected to internet!", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A new Retrofit is built on each tap, and Gson fills Videolist's videos field by
                // name from the JSON body.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(getString(R.string.server_url))
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                // enqueue runs the request on a background thread, and Retrofit on Android
                // delivers both callbacks on the main thread.
                retrofit.create(Interface.class).getvideos().enqueue(new Callback<Videolist>() {
                    @Override
                    public void onResponse(Call<Videolist> call, Response<Videolist> response) {
                        // body() is null for a non-2xx status, so a 500 answer also falls through
                        // to Main2Activity.
                        Videolist videolist = response.body();
                        if (videolist != null && videolist.getVideos() != null && !videolist.getVideos().isEmpty()) {
                            // Only the first URL is used: for [a.mp4, b.mp4] Global holds a.mp4.
                            global.setVideouri(videolist.getVideos().get(0));
                            // A new ad starts from the beginning, not where the last one stopped.
                            global.setCurrentPosition(0);
                            startActivity(new Intent(getApplicationContext(), Advideo.class));
                        } else {
                            startActivity(new Intent(getApplicationContext(), Main2Activity.class));
                        }
                    }

                    @Override
                    public void onFailure(Call<Videolist> call, Throwable t) {
                        // Reached when no answer arrives or the body can't be parsed, for example
                        // with no server listening.
                        startActivity(new Intent(getApplicationContext(), Main2Activity.class));
                    }
                });
            }
        });
    }
}
