/*
 * Drives the settings screens through Robolectric as a user would: a view is clicked, the intent
 * recorded as started is checked, and that intent is built into the next activity, so each screen
 * is reached only through the one before it. The language test follows one choice from the
 * language screen into the stored preference, then back through home and settings. It ends with a
 * fresh start from the starter screen under an English device locale, showing that the stored
 * choice wins. The second test checks that the sleep timer row shows its dialog fragment.
 */
package com.bravivio.mp3alleditor.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.fragment.SleepTimerAudioSegment;
import com.bravivio.mp3alleditor.utils.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsActivityTest {

    /* Clicks the view and opens the activity it starts */
    static <T extends Activity> T open(Activity from, int viewId, Class<T> expected) {
        from.findViewById(viewId).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        // If the click started nothing, next is null and this line throws. If the click started a
        // different screen, the names differ and the test fails here rather than later.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // setup() runs create, start, resume and visible, so the returned activity has its layout
        // inflated and its views can be clicked.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    @Test
    public void choosingALanguageStoresItsCodeAndTheScreensShowIt() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppSettingsActivity settings = open(home, R.id.settings_entry, AppSettingsActivity.class);
        assertEquals(settings.getString(R.string.english), ((TextView) settings.findViewById(R.id.current_language)).getText());

        LangaugeSettingActivity language = open(settings, R.id.change_language_layout, LangaugeSettingActivity.class);
        assertTrue(((RadioButton) language.findViewById(R.id.english)).isChecked());
        // Picking German starts the language screen again, so the intent started by the click is
        // built into a new instance. The stored code "2" is read through the old instance's
        // context.
        LangaugeSettingActivity restarted = open(language, R.id.german, LangaugeSettingActivity.class);
        assertEquals("2", Prefs.getPrefs(language).getString("change_language", ""));
        assertTrue(((RadioButton) restarted.findViewById(R.id.german)).isChecked());

        // Back from the restarted language screen starts home rather than only finishing, so home
        // is rebuilt from that started intent and shows the German label.
        restarted.onBackPressed();
        home = Robolectric.buildActivity(HomeActivity.class, shadowOf(restarted).getNextStartedActivity()).setup().get();
        assertEquals("Einstellungen", ((TextView) home.findViewById(R.id.settings_entry)).getText().toString());
        settings = open(home, R.id.settings_entry, AppSettingsActivity.class);
        assertEquals("Deutsch", ((TextView) settings.findViewById(R.id.current_language)).getText().toString());
        assertEquals("Sprache", ((TextView) settings.findViewById(R.id.change_language)).getText().toString());

        // The app starts again on a phone set to English.
        RuntimeEnvironment.setQualifiers("en");
        StarterActivity starter = Robolectric.buildActivity(StarterActivity.class).setup().get();
        // Advances two seconds of main looper time so whatever the starter posts before starting
        // home runs. Without it, getNextStartedActivity could still be empty.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        home = Robolectric.buildActivity(HomeActivity.class, shadowOf(starter).getNextStartedActivity()).setup().get();
        // The device locale was just set to English, yet home shows German, so the stored choice
        // is applied at start.
        assertEquals("Schneiden", ((TextView) home.findViewById(R.id.cutter_entry)).getText().toString());
    }

    @Test
    public void sleepTimerRowOpensItsDialog() {
        AppSettingsActivity settings = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        settings.findViewById(R.id.sleep_timer_layout).performClick();
        // Showing a DialogFragment commits a fragment transaction that runs on the looper, so the
        // looper is idled before the fragment is looked up by its tag.
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("dialog_sleeptimer_fragment");
        assertTrue(dialog instanceof SleepTimerAudioSegment);
        assertTrue(dialog.getDialog().isShowing());
    }
}
