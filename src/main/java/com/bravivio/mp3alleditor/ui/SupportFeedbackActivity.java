/*
 * Shows one page of text under a toolbar whose back arrow acts like the system back key. onCreate
 * reads the title and body from titleRes and textRes, so a subclass reuses the page just by
 * overriding those two hooks.
 */
package com.bravivio.mp3alleditor.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bravivio.mp3alleditor.R;

/**
 * Settings' support row: says what the app is and where to turn with a problem.
 */
public class SupportFeedbackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_page);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(titleRes()));
        setSupportActionBar(toolbar);
        // The navigation icon is set after setSupportActionBar. The click listener below routes it
        // through onBackPressed, so it behaves the same as the hardware back key.
        toolbar.setNavigationIcon(R.drawable.ic_backdefault);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.page_text)).setText(textRes());
    }

    /**
     * Overridable hook returning a string resource id. It is read once, during onCreate, so
     * changing the value later has no effect on a page already shown.
     */
    protected int titleRes() {
        return R.string.settings_support;
    }

    protected int textRes() {
        return R.string.support_text;
    }
}
