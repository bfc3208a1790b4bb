/*
 * Lets the user pick the app's display language from a set of radio buttons, saves the choice
 * under the "change_language" key in the app's shared preferences, and applies it by switching the
 * default Locale and restarting this activity. On start the saved value checks the matching
 * button, and English is checked when none match. Each button's listener stores its language and
 * calls ChangeLanguage, which also raises an update flag in PreferencesUtility. onBackPressed
 * consults that flag to decide between reopening HomeActivity with the task cleared or simply
 * closing. A banner ad is added only when a network is available, and its pause, resume and
 * destroy follow this activity's lifecycle.
 */
package com.bravivio.mp3alleditor.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.bravivio.mp3alleditor.AudioMp3EditorApplication;
import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;
import com.bravivio.mp3alleditor.utils.PreferencesUtility;
import com.bravivio.mp3alleditor.utils.Prefs;

import java.util.Locale;

public class LangaugeSettingActivity extends AppCompatActivity {
    /**
     * Created once in onCreate and shared by every radio button listener, so all writes go through
     * the same editor.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;
    private Toolbar toolbar;
    private LinearLayout BannerAdFirstAdLayout;
    private AdView adView;
    private RadioButton rd_english;
    private RadioButton rd_arabic;
    private RadioButton rd_german;
    private RadioButton rd_spanish;
    private RadioButton rd_french;
    private RadioButton rd_indonessian;
    private RadioButton rd_italian;
    private RadioButton rd_japanese;
    private RadioButton rd_korean;
    private RadioButton rd_russian;
    private RadioButton rd_turkish;

    /**
     * Restarts the screen so its text is reloaded in the new language. For example, the Spanish
     * button passes "es", which becomes the process-wide default Locale and the resource
     * configuration before the restart.
     */
    private void ChangeLanguage(String languageCode){
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        // Reuses this activity's own launch intent, so the restart opens the same screen;
        // finishing first and suppressing both transitions makes the reload look like an in-place
        // redraw.
        Intent refresh = getIntent();
        refresh.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        startActivity(refresh);
        overridePendingTransition(0,0);
        // Sets the update flag after the restart is queued, so that a later back press knows the
        // language changed.
        PreferencesUtility.getInstance(this);
        PreferencesUtility.SetUpdateScreen(true);
    }

    @Override
    public void onBackPressed() {
        // A language change leaves the screens beneath this one in the old language, so in that
        // case HomeActivity is started fresh and finishAffinity closes every activity under this
        // one in the task; otherwise the screen just closes.
        if (PreferencesUtility.getInstance(this).NeedToUpdate()){
            startActivity(new Intent(this, HomeActivity.class));
            overridePendingTransition(0,0);
            finishAffinity();
        }
        else{
            finish();
        }
        // Clears the update flag on every back press, so the next visit to this screen starts with
        // no pending relaunch.
        PreferencesUtility.getInstance(this);
        PreferencesUtility.SetUpdateScreen(false);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_change_language);
        preferences = Prefs.getPrefs(this);
        editor = preferences.edit();
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null){
            toolbar.setTitle(getResources().getString(R.string.change_language));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null){
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                AudioMp3EditorUtility.changeToolbarFont(this, toolbar);
            }
        }

        // The banner container stays empty when there is no network or the app cannot supply a
        // banner view, and adView then stays null, so the lifecycle methods below skip it.
        BannerAdFirstAdLayout=findViewById(R.id.BannerAdFirstAdLayout);

        rd_english = findViewById(R.id.english);
        rd_arabic = findViewById(R.id.arabic);
        rd_german = findViewById(R.id.german);
        rd_spanish = findViewById(R.id.spanish);
        rd_french = findViewById(R.id.french);
        rd_indonessian = findViewById(R.id.indonessian);
        rd_italian = findViewById(R.id.italian);
        rd_japanese = findViewById(R.id.japanese);
        rd_korean = findViewById(R.id.korean);
        rd_russian = findViewById(R.id.russian);
        rd_turkish = findViewById(R.id.turkish);

        if (AudioMp3EditorApplication.isNetworkAvailable(this)) {
            adView = AudioMp3EditorApplication.GetSmartBannerView(this);
            if (adView != null)
                BannerAdFirstAdLayout.addView(adView);
        }

        AudioMp3EditorUtility.setFont(rd_english, "light.ttf");
        AudioMp3EditorUtility.setFont(rd_arabic, "light.ttf");
        AudioMp3EditorUtility.setFont(rd_german, "light.ttf");
        AudioMp3EditorUtility.setFont(rd_spanish, "light.ttf");
        AudioMp3EditorUtility.setFont(rd_french, "light.ttf");
        AudioMp3EditorUtility.setFont(rd_indonessian, "light.ttf");
        AudioMp3EditorUtility.setFont(rd_italian, "light.ttf");
        AudioMp3EditorUtility.setFont(rd_japanese, "light.ttf");
        AudioMp3EditorUtility.setFont(rd_korean, "light.ttf");
        AudioMp3EditorUtility.setFont(rd_russian, "light.ttf");
        AudioMp3EditorUtility.setFont(rd_turkish, "light.ttf");

        // An empty string is the default when nothing has been saved yet, which normally falls
        // through to the English branch at the end.
        String langaugeFromPrefs = preferences.getString("change_language", "");
        // String.matches treats each language constant as a regular expression that must match the
        // whole stored value; the first branch that matches wins.
        if (langaugeFromPrefs.matches(AudioMp3EditorUtility.LANGUAGE_ENGLISH)){
            rd_english.setChecked(true);
        }
        else if (langaugeFromPrefs.matches(AudioMp3EditorUtility.LANGUAGE_ARABIC)){
            rd_arabic.setChecked(true);
        }
        else if (langaugeFromPrefs.matches(AudioMp3EditorUtility.LANGUAGE_GERMAN)){
            rd_german.setChecked(true);
        }
        else if (langaugeFromPrefs.matches(AudioMp3EditorUtility.LANGUAGE_SPANISH)){
            rd_spanish.setChecked(true);
        }
        else if (langaugeFromPrefs.matches(AudioMp3EditorUtility.LANGUAGE_FRENCH)){
            rd_french.setChecked(true);
        }
        else if (langaugeFromPrefs.matches(AudioMp3EditorUtility.LANGUAGE_INDONESSIAN)){
            rd_indonessian.setChecked(true);
        }
        else if (langaugeFromPrefs.matches(AudioMp3EditorUtility.LANGUAGE_ITALIAN)){
            rd_italian.setChecked(true);
        }
        else if (langaugeFromPrefs.matches(AudioMp3EditorUtility.LANGUAGE_JAPANESE)){
            rd_japanese.setChecked(true);
        }
        else if (langaugeFromPrefs.matches(AudioMp3EditorUtility.LANGUAGE_KOREAN)){
            rd_korean.setChecked(true);
        }
        else if (langaugeFromPrefs.matches(AudioMp3EditorUtility.LANGUAGE_RUSSIAN)){
            rd_russian.setChecked(true);
        }
        else if (langaugeFromPrefs.matches(AudioMp3EditorUtility.LANGUAGE_TURKISH)){
            rd_turkish.setChecked(true);
        }
        else{
            // Any stored value that matches no constant shows English as selected.
            rd_english.setChecked(true);
        }

        // Listeners are attached only after the saved selection is restored, so checking a button
        // above does not save the value again or restart the screen in a loop.
        rd_turkish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Passing back the state the button already has changes nothing, so this call does
                // not fire the listener again.
                rd_turkish.setChecked(isChecked);
                // Unchecking a button does nothing here; only the newly checked button writes a
                // value and restarts.
                if (isChecked){
                    // commit writes synchronously, so the restarted activity's onCreate reads the
                    // new value and checks the matching button.
                    editor.putString("change_language", AudioMp3EditorUtility.LANGUAGE_TURKISH).commit();
                    ChangeLanguage("tr");
                }
            }
        });

        rd_russian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same pattern as every listener: store the language constant, then restart with
                // the matching locale code.
                rd_russian.setChecked(isChecked);
                if (isChecked){
                    editor.putString("change_language", AudioMp3EditorUtility.LANGUAGE_RUSSIAN).commit();
                    ChangeLanguage("ru");
                }
            }
        });

        rd_korean.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rd_korean.setChecked(isChecked);
                if (isChecked){
                    editor.putString("change_language", AudioMp3EditorUtility.LANGUAGE_KOREAN).commit();
                    ChangeLanguage("ko");
                }
            }
        });

        rd_japanese.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rd_japanese.setChecked(isChecked);
                if (isChecked){
                    editor.putString("change_language", AudioMp3EditorUtility.LANGUAGE_JAPANESE).commit();
                    ChangeLanguage("ja");
                }
            }
        });

        rd_italian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rd_italian.setChecked(isChecked);
                if (isChecked){
                    editor.putString("change_language", AudioMp3EditorUtility.LANGUAGE_ITALIAN).commit();
                    ChangeLanguage("it");
                }
            }
        });

        rd_indonessian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rd_indonessian.setChecked(isChecked);
                if (isChecked){
                    editor.putString("change_language", AudioMp3EditorUtility.LANGUAGE_INDONESSIAN).commit();
                    // The Indonesian option passes "in" rather than the other listeners' pattern
                    // of a plain language name.
                    ChangeLanguage("in");
                }
            }
        });

        rd_french.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rd_french.setChecked(isChecked);
                if (isChecked){
                    editor.putString("change_language", AudioMp3EditorUtility.LANGUAGE_FRENCH).commit();
                    ChangeLanguage("fr");
                }
            }
        });

        rd_spanish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rd_spanish.setChecked(isChecked);
                if (isChecked){
                    editor.putString("change_language", AudioMp3EditorUtility.LANGUAGE_SPANISH).commit();
                    ChangeLanguage("es");
                }
            }
        });

        rd_german.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rd_german.setChecked(isChecked);
                if (isChecked){
                    editor.putString("change_language", AudioMp3EditorUtility.LANGUAGE_GERMAN).commit();
                    ChangeLanguage("de");
                }
            }
        });

        rd_arabic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rd_arabic.setChecked(isChecked);
                if (isChecked){
                    editor.putString("change_language", AudioMp3EditorUtility.LANGUAGE_ARABIC).commit();
                    ChangeLanguage("ar");
                }
            }
        });

        rd_english.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rd_english.setChecked(isChecked);
                if (isChecked){
                    editor.putString("change_language", AudioMp3EditorUtility.LANGUAGE_ENGLISH).commit();
                    ChangeLanguage("en");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Destroying the banner releases the ad view's resources along with the activity.
        super.onDestroy();

        // Destroy the AdView.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected (final MenuItem item) {
        // Sends the toolbar's up arrow through onBackPressed, so it follows the same
        // relaunch-or-close rule as the system back button.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner while the screen is not in the foreground.
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the banner that onPause stopped.
        if (adView != null) {
            adView.resume();
        }
    }

}
