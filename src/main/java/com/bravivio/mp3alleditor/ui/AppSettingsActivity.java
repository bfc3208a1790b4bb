/*
 * Settings screen that shows the saved language and a set of rows. The rows open the language
 * picker, a sleep-timer dialog, a share chooser, the support screen, the what's-new screen, and an
 * email composer. onCreate shows a full-screen ad, inflates the layout and loads the shared
 * preferences, then calls Initialize and Onclick in that order. Initialize binds the views, sets
 * fonts, the toolbar and a banner ad, and reads the stored language to label it. Onclick attaches
 * one listener per row. Both back and the toolbar's up arrow go to a new HomeActivity and close
 * this task's earlier screens.
 */
package com.bravivio.mp3alleditor.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdView;
import com.bravivio.mp3alleditor.AudioMp3EditorApplication;
import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.fragment.SleepTimerAudioSegment;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;
import com.bravivio.mp3alleditor.utils.Prefs;

import java.util.Locale;

public class AppSettingsActivity extends AudioParentActivity {
    private LinearLayout FirstAdLayout;
    /**
     * Row labels that Initialize gives custom fonts; current_language shows the name of the stored
     * language.
     */
    private TextView change_language, current_language, change_log, send_feedback, share_app, contributerTextView, sleep_timer_textview;
    private SharedPreferences.Editor editor;
    /**
     * Loaded in onCreate before Initialize runs, because Initialize reads the "change_language"
     * key from it.
     */
    private SharedPreferences preferences;
    /**
     * Only onConfigurationChanged reads this, and it does nothing while the value is null.
     */
    Locale myLocale;
    private Toolbar toolbar;
    private LinearLayout change_language_layout, change_log_layout, feedback_layout, share_app_layout, contributer_layout, sleep_timer_layout;
    /**
     * Null when the connectivity check fails or no banner is returned; the lifecycle methods check
     * it before use.
     */
    private AdView adView;

    /**
     * Builds a Locale from a language code such as "de", makes it the JVM default, and pushes it
     * into this activity's resources so later string lookups use it; text already shown in views
     * stays until it is set again.
     */
    private void ChangeLanguage(String Language) {
        Locale locale = new Locale(Language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
    /**
     * Needs setContentView and preferences to be done first, since it looks up views and reads the
     * stored language.
     */
    public void Initialize() {
        toolbar = findViewById(R.id.toolbarSettting);
        change_language = findViewById(R.id.change_language);
        change_log = findViewById(R.id.change_log);
        send_feedback = findViewById(R.id.send_feedback);
        current_language = findViewById(R.id.current_language);
        FirstAdLayout = findViewById(R.id.BannerAdLayout);
        share_app_layout = findViewById(R.id.share_app_layout);
        contributer_layout = findViewById(R.id.contributer_layout);
        sleep_timer_layout = findViewById(R.id.sleep_timer_layout);
        contributerTextView = findViewById(R.id.contributerTextView);
        sleep_timer_textview = findViewById(R.id.sleep_timer_textview);
        share_app = findViewById(R.id.share_app);
        change_language_layout = findViewById(R.id.change_language_layout);
        change_log_layout = findViewById(R.id.change_log_layout);
        feedback_layout = findViewById(R.id.send_feedback_layout);
        AudioMp3EditorUtility.setFont(change_language, "default.ttf");
        AudioMp3EditorUtility.setFont(change_log, "default.ttf");
        AudioMp3EditorUtility.setFont(send_feedback, "default.ttf");
        AudioMp3EditorUtility.setFont(current_language, "light.ttf");
        AudioMp3EditorUtility.setFont(contributerTextView, "default.ttf");
        AudioMp3EditorUtility.setFont(sleep_timer_textview, "default.ttf");
        AudioMp3EditorUtility.setFont(share_app, "default.ttf");
        if (toolbar != null) {
            // The title is set before setSupportActionBar so that the action bar picks it up.
            toolbar.setTitle(getResources().getString(R.string.setting));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                AudioMp3EditorUtility.changeToolbarFont(this, toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }
        // The banner is added only when the connectivity check passes and the factory returns a
        // view.
        if (AudioMp3EditorUtility.CheckInternet(AppSettingsActivity.this)) {
            adView = AudioMp3EditorApplication.GetSmartBannerView(AppSettingsActivity.this);
            if (adView != null) {
                FirstAdLayout.addView(adView);
            }
        }
        // Falls back to an empty string when no language has been stored.
        String language = preferences.getString("change_language", "");
        // String.matches needs the whole stored value to match each constant as a regex; the first
        // matching branch wins, and any value that matches none of them shows English.
        if (language.matches(AudioMp3EditorUtility.LANGUAGE_ENGLISH)) {
            current_language.setText(R.string.english);
        }else if (language.matches(AudioMp3EditorUtility.LANGUAGE_ARABIC)) {
            current_language.setText(R.string.arabic);
        }else if (language.matches(AudioMp3EditorUtility.LANGUAGE_GERMAN)) {
            current_language.setText(R.string.german);
        }else if (language.matches(AudioMp3EditorUtility.LANGUAGE_SPANISH)) {
            current_language.setText(R.string.spanish);
        }else if (language.matches(AudioMp3EditorUtility.LANGUAGE_FRENCH)) {
            current_language.setText(R.string.french);
        }else if (language.matches(AudioMp3EditorUtility.LANGUAGE_INDONESSIAN)) {
            current_language.setText(R.string.indonesian);
        }else if (language.matches(AudioMp3EditorUtility.LANGUAGE_ITALIAN)) {
            current_language.setText(R.string.italian);
        }else if (language.matches(AudioMp3EditorUtility.LANGUAGE_JAPANESE)) {
            current_language.setText(R.string.japanese);
        }else if (language.matches(AudioMp3EditorUtility.LANGUAGE_KOREAN)) {
            current_language.setText(R.string.korean);
        }else if (language.matches(AudioMp3EditorUtility.LANGUAGE_RUSSIAN)) {
            current_language.setText(R.string.russian);
        }else if (language.matches(AudioMp3EditorUtility.LANGUAGE_TURKISH)) {
            current_language.setText(R.string.turkish);
        }else {
            current_language.setText(R.string.english);
        }
    }
    /**
     * Must run after Initialize, because the layouts it attaches listeners to are looked up there.
     */
    public void Onclick() {
        change_language_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The language label here is set only in Initialize, so it reflects a new choice
                // only once this activity is created again.
                startActivity(new Intent(AppSettingsActivity.this, LangaugeSettingActivity.class));
            }
        });
        sleep_timer_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from building or showing the dialog is logged under "LOG_TAG" and
                // swallowed, so a failed tap leaves the screen running.
                try {
                    final FragmentManager fragmentManager = getSupportFragmentManager();
                    // show(transaction, tag) commits the transaction itself; the tag identifies
                    // the dialog in the fragment manager.
                    new SleepTimerAudioSegment().newInstance().show(fragmentManager.beginTransaction(), "dialog_sleeptimer_fragment");
                } catch (Exception e) {
                    Log.e("LOG_TAG", "exception",e);
                }
            }
        });
        share_app_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The shared text is the localized message followed by a store-page address built
                // from this app's package name.
                shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_share_message) + "https://play.google.com/store/apps/details?id=" + getApplication().getPackageName());
                // createChooser always shows the app picker, titled with the app's name.
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.app_name)));
            }
        });
        contributer_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent Supportactivity = new Intent(AppSettingsActivity.this, SupportFeedbackActivity.class);
                startActivity(Supportactivity);
            }
        });
        change_log_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent whatsnewactivity = new Intent(AppSettingsActivity.this, WhatsNewActivity.class);
                startActivity(whatsnewactivity);
            }
        });
        feedback_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a mailto Uri limits the choice to email apps, and the subject
                // is pre-filled.
                Intent Email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@app.example", null));
                Email.putExtra(Intent.EXTRA_SUBJECT, "Mp3 Editor Feedback");
                startActivity(Intent.createChooser(Email, "Choose an Email client :"));
            }
        });
    }
    @Override
    public void onBackPressed() {
        this.startActivity(new Intent(AppSettingsActivity.this, HomeActivity.class));
        this.overridePendingTransition(0, 0);
        this.finishAffinity();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (myLocale != null) {
            newConfig.locale = myLocale;
            Locale.setDefault(myLocale);
            getBaseContext().getResources()
                    .updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen ad is requested before the layout is inflated.
        AudioMp3EditorApplication.ShowFullScreenAdd();
        setContentView(R.layout.activity_setting);
        preferences = Prefs.getPrefs(AppSettingsActivity.this);
        editor = preferences.edit();
        // Initialize must follow the preferences lookup, and Onclick must follow Initialize.
        Initialize();
        Onclick();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow goes through onBackPressed, so it too goes to a new HomeActivity.
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner along with the activity and resumes it in onResume.
        if (adView != null) {
            adView.pause();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
