/*
 * Turns audio-becoming-noisy broadcasts and media key presses into command strings sent to
 * MusicService. Most keys send their command on the first key-down, but headset-hook clicks are
 * counted and the count is posted to a static Handler, which after an 800 ms pause sends toggle,
 * next or previous. Holding play or toggle down can also post a message that opens HomeActivity.
 * All click state, the handler and a partial wake lock are static, so they persist across
 * broadcasts, and the lock is meant to be held only while a handler message is pending.
 */
package com.bravivio.mp3alleditor.mp3allinonehelper;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.bravivio.mp3alleditor.MusicService;
import com.bravivio.mp3alleditor.ui.HomeActivity;
import com.bravivio.mp3alleditor.utils.PreferencesUtils;

public class MediaButtonIntentReceiver extends WakefulBroadcastReceiver {

    private static final boolean DEBUG = false;

    /**
     * Window in ms: a hook click this close to the previous one joins the same series, and the
     * series count is dispatched this long after the latest click.
     */
    private static final int DOUBLE_CLICK = 800;
    /**
     * A held key-down arriving more than this many ms after the last recorded click opens
     * HomeActivity.
     */
    private static final int LONG_PRESS_DELAY = 1000;

    private static final int MSG_HEADSET_DOUBLE_CLICK_TIMEOUT = 2;
    private static final int MSG_LONGPRESS_TIMEOUT = 1;
    private static final String TAG = "ButtonIntentReceiver";
    private static int mClickCounter = 0;
    /**
     * True from a counted key-down until the next key-up; further downs in between are treated as
     * a held key.
     */
    private static boolean mDown = false;
    /**
     * Only headset-hook clicks set this, so the long-press test, which needs it non-zero, cannot
     * fire before the first hook click.
     */
    private static long mLastClickTime = 0;
    /**
     * Stops HomeActivity from being started twice during one hold; cleared on each counted
     * key-down.
     */
    private static boolean mLaunched = false;
    private static PowerManager.WakeLock mWakeLock = null;
    /**
     * The no-argument Handler binds to the looper of the thread that first loads this class.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            String command = null;
            switch (msg.what) {
                case MSG_LONGPRESS_TIMEOUT:
                    if (!MediaButtonIntentReceiver.mLaunched) {
                        final Context context = (Context) msg.obj;
                        final Intent i = new Intent();
                        i.setClass(context, HomeActivity.class);
                        // NEW_TASK is required when starting an activity from a non-activity
                        // context such as a receiver's.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(i);
                        MediaButtonIntentReceiver.mLaunched = true;
                        break;
                    }
                    break;
                case MSG_HEADSET_DOUBLE_CLICK_TIMEOUT:
                    // Headset hook: one click toggles, two skip forward, three go back.
                    final int clickcount = msg.arg1;
                    if (clickcount == 1) {
                        command = "togglepause";
                    } else if (clickcount == 2) {
                        command = "next";
                    } else if (clickcount == 3) {
                        command = "previous";
                    }
                    if (command != null) {
                        startMusicService((Context) msg.obj, command);
                        break;
                    }
                    break;
            }
            // Runs after every message so the wake lock is dropped once nothing else is queued.
            releaseWakeLockIfHandlerIdle();
        }
    };

    private static void acquireWakeLockAndSendMessage(final Context context, final Message msg, final long delay) {
        if (MediaButtonIntentReceiver.mWakeLock == null) {
            MediaButtonIntentReceiver.mWakeLock = ((PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "myapp:AppInone_headset_button");
            // Not reference counted, so repeated acquire calls do not stack and a single release
            // frees it.
            MediaButtonIntentReceiver.mWakeLock.setReferenceCounted(false);
        }
        // The 10 s timeout bounds the hold even if release never runs.
        MediaButtonIntentReceiver.mWakeLock.acquire(10000L);
        mHandler.sendMessageDelayed(msg, delay);
    }

    private static void releaseWakeLockIfHandlerIdle() {
        try {
            // If release throws, the exception is ignored and the field keeps the old lock.
            if (!mHandler.hasMessages(MSG_LONGPRESS_TIMEOUT) && !mHandler.hasMessages(MSG_HEADSET_DOUBLE_CLICK_TIMEOUT) && MediaButtonIntentReceiver.mWakeLock != null) {
                MediaButtonIntentReceiver.mWakeLock.release();
                MediaButtonIntentReceiver.mWakeLock = null;
            }
        } catch (final Exception e) {
        }
    }

    private static void startMusicService(final Context context, final String command) {
        final Intent i = new Intent(context, MusicService.class);
        i.setAction(MusicService.SERVICECMD);
        i.putExtra("command", command);
        i.putExtra("frommediabutton", true);
        // From API 26 the start goes through startForegroundService, which obliges the service to
        // call startForeground soon after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(i);
        } else {
            context.startService(i);
        }
    }

    public void onReceive(final Context context, final Intent intent) {
        final String intentAction = intent.getAction();
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intentAction)) {
            // The pause is sent only when the stored preference enables it.
            if (PreferencesUtils.getInstance(context).pauseEnabledOnDetach()) {
                startMusicService(context, "pause");
            }
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            final KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null) {
                return;
            }
            final int keycode = event.getKeyCode();
            final int action = event.getAction();
            final long eventtime = event.getEventTime();
            String command = null;
            // Keys not listed leave command null, so the event is ignored and the broadcast is not
            // aborted.
            switch (keycode) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    command = "togglepause";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    command = "togglepause";
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    command = "stop";
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    command = "next";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    command = "previous";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    command = "play";
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    command = "pause";
                    break;
            }
            if (command != null) {
                // Any other action is treated as key-up.
                if (action == KeyEvent.ACTION_DOWN) {
                    if (MediaButtonIntentReceiver.mDown) {
                        // Example: the last hook click was at 5000 ms and a held down arrives at
                        // 6100 ms; 1100 > 1000, so a long-press message is posted with no delay.
                        if (("togglepause".equals(command) || "play".equals(command)) && MediaButtonIntentReceiver.mLastClickTime != 0L && eventtime - MediaButtonIntentReceiver.mLastClickTime > LONG_PRESS_DELAY) {
                            acquireWakeLockAndSendMessage(context, MediaButtonIntentReceiver.mHandler.obtainMessage(MSG_LONGPRESS_TIMEOUT, context), 0L);
                        }
                    } else if (event.getRepeatCount() == 0) {
                        // A gap of 800 ms or more starts a new click series.
                        if (keycode == KeyEvent.KEYCODE_HEADSETHOOK) {
                            // Example: clicks at 1000 and 1500 ms are 500 apart, so the count goes
                            // to 2; a click at 2400 ms is 900 after the last, so the count resets
                            // and becomes 1.
                            if (eventtime - MediaButtonIntentReceiver.mLastClickTime >= DOUBLE_CLICK) {
                                mClickCounter = 0;
                            }
                            MediaButtonIntentReceiver.mClickCounter++;
                            // Dropping the pending count message leaves only the newest count to
                            // be dispatched.
                            mHandler.removeMessages(MSG_HEADSET_DOUBLE_CLICK_TIMEOUT);
                            final Message msg = MediaButtonIntentReceiver.mHandler.obtainMessage(MSG_HEADSET_DOUBLE_CLICK_TIMEOUT, MediaButtonIntentReceiver.mClickCounter, 0, context);
                            long delay = DOUBLE_CLICK;
                            // A third click dispatches at once, and resetting the counter makes a
                            // fourth click start a new series.
                            if (MediaButtonIntentReceiver.mClickCounter >= 3) {
                                delay = 0L;
                            }
                            if (MediaButtonIntentReceiver.mClickCounter >= 3) {
                                mClickCounter = 0;
                            }
                            MediaButtonIntentReceiver.mLastClickTime = eventtime;
                            acquireWakeLockAndSendMessage(context, msg, delay);
                        } else {
                            // Non-hook keys act at once on their first key-down.
                            startMusicService(context, command);
                        }
                        MediaButtonIntentReceiver.mLaunched = false;
                        MediaButtonIntentReceiver.mDown = true;
                    }
                } else {
                    // Key-up cancels any long-press message not yet handled.
                    mHandler.removeMessages(MSG_LONGPRESS_TIMEOUT);
                    MediaButtonIntentReceiver.mDown = false;
                }
                // Aborting an ordered broadcast keeps lower-priority receivers from also handling
                // the key.
                if (isOrderedBroadcast()) {
                    abortBroadcast();
                }
                releaseWakeLockIfHandlerIdle();
            }
        }
    }
}
