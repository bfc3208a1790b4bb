/*
 * Dialog that sets or cancels a sleep timer, an alarm that sends MusicService its stop action
 * after a chosen number of minutes. The seek bar picks the minutes into TimeProgress, starting
 * from the last value saved in PreferencesUtility. Create replaces any pending alarm, stores the
 * new deadline in elapsed-realtime milliseconds along with the chosen minutes, then sets the
 * alarm. Cancel removes the alarm if one is pending. While an alarm is pending, a TimerUpdater
 * counts down to the stored deadline and shows the time left on the Cancel button, and dismissing
 * the dialog stops it.
 */
package com.bravivio.mp3alleditor.fragment;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bravivio.mp3alleditor.MusicService;
import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;
import com.bravivio.mp3alleditor.utils.PreferencesUtility;

import java.util.Locale;

@SuppressLint("WrongConstant")
public class SleepTimerAudioSegment extends DialogFragment {

    private SeekBar SleepTimerSeekbar;
    private TextView CancelTextView,sleep_time_textview,CreateTextView,sleep_timer_textview;
    private TimerUpdater timerUpdater;
    /**
     * Minutes chosen on the seek bar; Create uses this value for the alarm and saves it as the
     * last sleep timer.
     */
    private int TimeProgress;

    /**
     * The same service intent is rebuilt each time, so PendingIntent lookups with it match the
     * alarm set by Create.
     */
    private Intent makeTimerIntent() {
        return new Intent(getActivity(), MusicService.class)
                .setAction(MusicService.STOP_ACTION);
    }

    /**
     * Request code 0 and the intent stay fixed and only the flag varies: FLAG_NO_CREATE returns
     * null when no timer is pending, and FLAG_CANCEL_CURRENT replaces the pending one.
     */
    private PendingIntent makeTimerPendingIntent(final int flag) {
        return PendingIntent.getService(getActivity(), 0, makeTimerIntent(), flag);
    }


    private void updateTimeDisplayTime() {
        sleep_time_textview.setText(String.format(Locale.getDefault(), "%d Min", TimeProgress));
    }

    /**
     * Splits milliseconds into whole hours, minutes and seconds, with hours taken modulo 24. For
     * 125000 ms, seconds are 125 % 60 = 5 and minutes 2, giving "02:05"; 3725000 ms gives 1 hour,
     * 2 minutes and 5 seconds, so "01:02:05".
     */
    public String getDuration(Long duration) {
        int seconds = ((int) (duration / 1000)) % 60;
        int minutes = ((int) ((duration / (1000 * 60)) % 60));
        int hours = ((int) ((duration / (1000 * 60 * 60)) % 24));

        if (hours == 0) {
            return String.format("%02d:%02d", minutes, seconds);
        } else if (hours != 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        }
        return "";
    }

    /**
     * Returns a new dialog with no arguments; its starting values are read from preferences in
     * onViewCreated.
     */
    public SleepTimerAudioSegment newInstance() {
        return new SleepTimerAudioSegment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog's content is set, so it is done
        // before the view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.sleep_timer_dialog, container, false);
        sleep_time_textview = view.findViewById(R.id.sleep_time_textview);
        SleepTimerSeekbar = view.findViewById(R.id.SleepTimerSeekbar);
        CancelTextView = view.findViewById(R.id.CancelTextView);
        CreateTextView = view.findViewById(R.id.CreateTextView);
        sleep_timer_textview = view.findViewById(R.id.sleep_timer_textview);
        AudioMp3EditorUtility.setFont(sleep_time_textview, "default.ttf");
        AudioMp3EditorUtility.setFont(sleep_timer_textview, "light.ttf");
        AudioMp3EditorUtility.setFont(CancelTextView, "default.ttf");
        AudioMp3EditorUtility.setFont(CreateTextView, "default.ttf");
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stops the countdown so its ticks no longer update the Cancel button of a dismissed
        // dialog.
        timerUpdater.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only count down while a sleep timer is pending. Each resume counts from the stored
        // deadline again, and the countdown of an earlier resume stops.
        final boolean timerSet = makeTimerPendingIntent(PendingIntent.FLAG_NO_CREATE) != null;
        if (timerSet) {
            timerUpdater.cancel();
            timerUpdater = new TimerUpdater();
            timerUpdater.start();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        final Dialog dialog = getDialog();

        if (dialog != null) {
            // Widens the dialog window to the full width; the height follows the content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restores the minutes of the last timer created, so the seek bar opens at that value.
        TimeProgress = PreferencesUtility.getInstance(getActivity()).getLastSleepTimer();
        SleepTimerSeekbar.setProgress(TimeProgress);
        // The countdown length is fixed when the updater is made: the stored deadline minus the
        // current elapsed time.
        timerUpdater = new TimerUpdater();
        updateTimeDisplayTime();
        SleepTimerSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the minutes; programmatic progress changes leave
                // TimeProgress as it is.
                if (fromUser) {
                    TimeProgress = progress;
                    updateTimeDisplayTime();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        /**
         * Cancel a sleep timer
         */
        CancelTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() == null) return;

                final PendingIntent pendingIntent = makeTimerPendingIntent(
                        PendingIntent.FLAG_NO_CREATE);
                // A null result means no timer is pending, so nothing is cancelled and no toast is
                // shown; the dialog is dismissed either way.
                if (pendingIntent != null) {
                    AlarmManager alarmManager = (AlarmManager) getActivity()
                            .getSystemService(Context.ALARM_SERVICE);
                    if (alarmManager != null) {
                        alarmManager.cancel(pendingIntent);
                    }
                    // Cancelling the PendingIntent itself makes later FLAG_NO_CREATE lookups
                    // return null, which is how onResume tells that no timer is set.
                    pendingIntent.cancel();
                    Toast toast = Toast.makeText(getActivity(), getActivity().getResources()
                                            .getString(R.string.sleep_timer_canceled),
                                    Toast.LENGTH_SHORT);
                    toast.show();
                }
                dismiss();
            }
        });

        /**
         * Create a sleep timer and start it
         */
        CreateTextView.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StringFormatInvalid")
            @Override
            public void onClick(View v) {
                if (getActivity() == null) return;

                // The minutes are read once, so the alarm, the saved value and the toast all use
                // the same number.
                final int time = TimeProgress;
                // Cancel a previous sleep timer, if there is one.
                final PendingIntent pendingIntent = makeTimerPendingIntent(
                        PendingIntent.FLAG_CANCEL_CURRENT);
                // Minutes become a deadline on the elapsed-realtime clock, for example 15 minutes
                // is 15 * 60 * 1000 = 900000 ms after now. This clock keeps counting in deep sleep
                // and ignores wall-clock changes, matching ELAPSED_REALTIME_WAKEUP.
                final long nextSleepTimerElapsedTime = SystemClock.elapsedRealtime()
                        + (time * 60 * 1000);
                // The deadline is stored so that a later TimerUpdater can compute the time left
                // from it.
                PreferencesUtility.getInstance(getActivity())
                        .setNextSleepTimer(nextSleepTimerElapsedTime);
                PreferencesUtility.getInstance(getActivity()).setLastSleepTimer(time);
                AlarmManager alarmManager = (AlarmManager) getActivity()
                        .getSystemService(Context.ALARM_SERVICE);
                if (alarmManager != null) {
                    // The wakeup alarm fires the stop intent at the deadline even if the device is
                    // asleep.
                    alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                            nextSleepTimerElapsedTime, pendingIntent);
                }
                dismiss();
                Toast toast = Toast
                        .makeText(getActivity(), getActivity().getResources()
                                .getString(R.string.sleep_timer_set, time), Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /**
     * Counts down in one-second ticks, writing the time left into the Cancel button's label.
     */
    private class TimerUpdater extends CountDownTimer {

        TimerUpdater() {
            // A deadline already past gives a length of zero or less, and CountDownTimer then
            // calls onFinish as soon as it starts.
            super(
                    PreferencesUtility.getInstance(getActivity()).getNextSleepTimer() - SystemClock
                            .elapsedRealtime(),
                    1000);
        }

        @Override
        public void onFinish() {
            // Once the timer has run out there is nothing to cancel, so the Cancel button is
            // hidden.
            CancelTextView.setText(null);
            CancelTextView.setVisibility(View.GONE);
        }

        @Override
        public void onTick(final long millisUntilFinished) {
            // Shows the cancel label followed by the remaining time in parentheses, formatted by
            // getDuration.
            CancelTextView.setText(String.format("%s (%s)",
                    getString(R.string.file_save_button_cancel),
                    getDuration(millisUntilFinished)));
        }
    }
}
