/*
 * Shows the about layout in a screen whose context is wrapped by Calligraphy, so text views it
 * inflates can take the fonts that library sets.
 */
package com.quavalia.shelaah.ui.activity.about;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.quavalia.shelaah.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows the app's about text.
 */
public class AboutUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrap happens before onCreate, so the layout set there is inflated through it.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
