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
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsActivityTest {

    /* Clicks the view and opens the activity it starts */
    static <T extends Activity> T open(Activity from, int viewId, Class<T> expected) {
        from.findViewById(viewId).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    @Test
    public void choosingALanguageStoresItsCodeAndSettingsNamesIt() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppSettingsActivity settings = open(home, R.id.settings_entry, AppSettingsActivity.class);
        assertEquals(settings.getString(R.string.english), ((TextView) settings.findViewById(R.id.current_language)).getText());

        LangaugeSettingActivity language = open(settings, R.id.change_language_layout, LangaugeSettingActivity.class);
        assertTrue(((RadioButton) language.findViewById(R.id.english)).isChecked());
        LangaugeSettingActivity restarted = open(language, R.id.russian, LangaugeSettingActivity.class);
        assertEquals("9", Prefs.getPrefs(language).getString("change_language", ""));
        assertTrue(((RadioButton) restarted.findViewById(R.id.russian)).isChecked());

        restarted.onBackPressed();
        assertEquals(HomeActivity.class.getName(), shadowOf(restarted).getNextStartedActivity().getComponent().getClassName());
        settings = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        assertEquals(settings.getString(R.string.russian), ((TextView) settings.findViewById(R.id.current_language)).getText());
    }

    @Test
    public void sleepTimerRowOpensItsDialog() {
        AppSettingsActivity settings = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        settings.findViewById(R.id.sleep_timer_layout).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("dialog_sleeptimer_fragment");
        assertTrue(dialog instanceof SleepTimerAudioSegment);
        assertTrue(dialog.getDialog().isShowing());
    }
}
