/*
 * Contact screen whose rows hand off to other apps: the email row opens an app chooser for a
 * mailto message, and each phone row opens the dialer with its number filled in. The back arrow,
 * its surrounding layout and the system back key all start after_splash without finishing this
 * activity, so it stays on the back stack beneath.
 */
package com.quadara.quadara;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class Contact_us extends AppCompatActivity {
    private LinearLayout ll_phone1, ll_phone2, ll_email,ll_back_btn;
    private ImageView backbtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        ll_phone1 = findViewById(R.id.ll_phone1);
        ll_phone2 = findViewById(R.id.ll_phone2);
        ll_email = findViewById(R.id.ll_email);
        backbtn = findViewById(R.id.backbtn);
        ll_back_btn = findViewById(R.id.ll_back_btn);
        ll_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(),after_splash.class));

            }
        });

        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(),after_splash.class));

            }
        });

        ll_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = "contact@mail.example";
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
                startActivity(Intent.createChooser(emailIntent, "Chooser Title"));
            }
        });

        ll_phone1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phoneNumber = "5550100001";
                // ACTION_DIAL only fills in the dialer and places no call, so no calling
                // permission is needed. Uri.encode escapes the number before the tel: scheme is
                // added.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + Uri.encode(phoneNumber)));
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(callIntent);

            }
        });

        ll_phone2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phoneNumber = "00-000-5550102";
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + Uri.encode(phoneNumber)));
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(callIntent);

            }
        });
    }
    /**
     * super is not called, so back never closes this screen; it opens after_splash on top instead.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(),after_splash.class));
    }
}
