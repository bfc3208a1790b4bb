/*
 * Gathers static helpers for media files, time formatting, fonts, dialogs and device checks. Media
 * helpers go through the MediaStore content resolver: deleting a video removes the file, then its
 * media row, and when a row matched it rescans the path; playlist helpers count or remove member
 * rows. Duration helpers turn millisecond or second counts into clock strings. The gap helpers
 * read one stored preference index that picks both a display label and a millisecond step. Dialog
 * helpers show an AlertDialog and then restyle its views through setFont, which loads typefaces
 * through FontManager's cache. EQUALIZER_UUID is set once by the static block and read by
 * hasEqualizer.
 */
package com.bravivio.mp3alleditor.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.media.audiofx.AudioEffect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.bravivio.mp3alleditor.MusicPlayer;
import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.models.Video;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class AudioMp3EditorUtility {
    /**
     * Type UUID of the equalizer effect, assigned once in the static block below and compared
     * against each installed effect by hasEqualizer.
     */
    private static UUID EQUALIZER_UUID;
    /**
     * These hold asset file names that setFont passes to FontManager; HELVETICA and
     * HELVETICA_LIGHT both map to light.ttf, and HELVETICA_MEDIUM maps to bold.ttf, so the names
     * do not match the files one to one.
     */
    public static final String HELVETICA = "light.ttf";
    public static final String HELVETICA_BOLD = "default.ttf";
    public static final String HELVETICA_LIGHT = "light.ttf";
    public static final String HELVETICA_MEDIUM = "bold.ttf";
    /**
     * Language codes are kept as numeric strings, from "0" for English up to "10" for Turkish.
     */
    public static String LANGUAGE_ARABIC = "1";
    public static String LANGUAGE_ENGLISH = "0";
    public static String LANGUAGE_FRENCH = "4";
    public static String LANGUAGE_GERMAN = "2";
    public static String LANGUAGE_INDONESSIAN = "5";
    public static String LANGUAGE_ITALIAN = "6";
    public static String LANGUAGE_JAPANESE = "7";
    public static String LANGUAGE_KOREAN = "8";
    public static String LANGUAGE_RUSSIAN = "9";
    public static String LANGUAGE_SPANISH = "3";
    public static String LANGUAGE_TURKISH = "10";
    /**
     * SQL selection that keeps only MediaStore rows flagged as music with a non-empty title;
     * getSongCountForPlaylist passes it with no selection arguments.
     */
    public static final String MUSIC_ONLY_SELECTION = "is_music=1 AND title != ''";
    public static final String PREFERENCE_TAG = "userPref";
    public static String HELP_TAG = "help_screen";
    public static String ADD_SHOW = "mp3cutter_ad_show";
    public static String ADD_SHOW_SAVE = "mp3cutter_ad_show_save";

    /**
     * Each constant carries a fixed int id, so a type can be stored as a number and restored with
     * getTypeById.
     */
    public enum IdType {

        NA(0),

        Artist(1),

        Album(2),

        Playlist(3);
        public final int mId;

        IdType(int id) {
            this.mId = id;
        }

        /**
         * @param id id
         * @return IdType
         */
        public static IdType getTypeById(int id) {
            // Linear search over the four constants; an id outside 0 to 3 throws instead of
            // returning null.
            for (IdType type : values()) {
                if (type.mId == id) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Unrecognized id: " + id);
        }
    }

    static {
        // AudioEffect exposes the equalizer type constant from API 18; older versions parse a
        // fixed UUID string instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            AudioMp3EditorUtility.EQUALIZER_UUID = AudioEffect.EFFECT_TYPE_EQUALIZER;
        } else {
            AudioMp3EditorUtility.EQUALIZER_UUID = UUID.fromString("0bed4300-ddd6-11db-8f34-0002a5d5c51b");
        }
    }


    /**
     * Wi-Fi is checked before mobile. A network that is still CONNECTING counts as online. A
     * device without one of the two radios is judged by the other. Any exception gives false.
     */
    public static  final boolean CheckInternet(Activity activity){
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo.State state = mobile == null ? null : mobile.getState();
            NetworkInfo.State wifiState = wifi == null ? null : wifi.getState();

            if (wifiState == NetworkInfo.State.CONNECTED || wifiState==NetworkInfo.State.CONNECTING)
                return true;

            if (state == NetworkInfo.State.CONNECTED || state==NetworkInfo.State.CONNECTING)
                return true;

        } catch (Exception ignored) {
        }

        return false;
    }



    /**
     * Finds the MediaStore video row whose DATA column equals the given path, deletes it by id,
     * then rescans the path so the media index catches up. Only the first matching row is deleted;
     * with no match nothing is deleted or scanned.
     */
    private static void DeleteFile(String deleteFile, Context context) {
        String where = MediaStore.Video.Media.DATA + " = ?";
        String[] selectionArgs = new String[]{deleteFile};

        ContentResolver contentResolver = context.getContentResolver();
        Uri filesUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        Cursor c = contentResolver.query(filesUri, new String[]{MediaStore.Images.Media._ID}, where, selectionArgs, null);

        if (c.moveToFirst()) {
            long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
            contentResolver.delete(deleteUri, null, null);
            callBroadCast(deleteFile, context);
        }
        c.close();
    }

    /**
     * The file is removed from disk first and the return value of File.delete is ignored, so the
     * media row lookup by absolute path runs either way.
     */
    public static void DeleteVideoFile(String deleteFile, Context context) {
        File fdelete = new File(deleteFile);
        fdelete.delete();
        DeleteFile(fdelete.getAbsolutePath(), context);
    }

    /**
     * On API 14 and later the path is scanned with MediaScannerConnection and the listener only
     * logs; older versions broadcast ACTION_MEDIA_MOUNTED for the file URI instead. The early
     * return keeps the two branches exclusive.
     */
    public static void callBroadCast(String filePath, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Log.e("-->", " >= 14");
            MediaScannerConnection.scanFile(context, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    Log.e("ExternalStorage", "Scanned " + path + ":");
                    Log.e("ExternalStorage==", "-> uri=" + uri);
                }
            });
            return;
        }
        Log.e("-->", " < 14");
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + filePath)));
    }

    /**
     * Walks the toolbar's direct children for the TextView whose text equals the toolbar title,
     * gives it medium.ttf and stops at the first match; a toolbar with no such child is left as it
     * is. Any exception, such as a missing asset, is printed and swallowed.
     */
    public static void changeToolbarFont(Activity mcontext, Toolbar toolbar) {
        try {
            for (int i = 0; i < toolbar.getChildCount(); i++) {

                View view = toolbar.getChildAt(i);

                if (view instanceof TextView) {
                    TextView txtView = (TextView) view;
                    Typeface tf = Typeface.createFromAsset(mcontext.getAssets(), "medium.ttf");

                    if (txtView.getText().equals(toolbar.getTitle())) {
                        txtView.setTypeface(tf);
                        break;
                    }

                }


            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Produces a blurred, half-size copy: the bitmap is encoded as JPEG at quality 100 and decoded
     * with inSampleSize 2, so a 1000x800 input becomes 500x400. ScriptIntrinsicBlur with radius 2
     * then writes into a second allocation, which is copied back over the decoded bitmap. The
     * input bitmap is only read.
     */
    public static Drawable createBlurredImageFromBitmap(Bitmap bitmap, Context context, int inSampleSize) {
        RenderScript rs = RenderScript.create(context);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        final byte[] byteArray = stream.toByteArray();
        Bitmap downsampledBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(byteArray), null, options);

        Allocation overlayAlloc = Allocation.createFromBitmap(rs, downsampledBitmap);

        // The output allocation reuses the input's type, so size and element format match for the
        // later copyTo into downsampledBitmap.
        Allocation output = Allocation.createTyped(rs, overlayAlloc.getType());

        // U8_4 matches the four 8-bit channels of the bitmap decoded with the default ARGB_8888
        // config.
        ScriptIntrinsicBlur scriptIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        scriptIntrinsic.setRadius(2f);

        scriptIntrinsic.setInput(overlayAlloc);

        scriptIntrinsic.forEach(output);

        output.copyTo(downsampledBitmap);
        // The pixels are copied out, so the context and its allocations are freed.
        rs.destroy();

        return new BitmapDrawable(context.getResources(), downsampledBitmap);
    }

    /**
     * @return intent opening the audio effects control panel
     */
    public static Intent createEffectsIntent() {
        // The session id from MusicPlayer tells the effects panel which playback session its
        // settings apply to.
        Intent i = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        i.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, MusicPlayer.getAudioSessionId());

        return i;
    }

    /**
     * @param albumId id used to create an album artwork Uri
     */
    public static Uri getAlbumArtUri(long albumId) {
        // The album id is appended as the last path segment of the album art content URI, so each
        // album gets its own artwork URI.
        return ContentUris.withAppendedId(
                Uri.parse("content://media/external/audio/albumart"),
                albumId
        );
    }

    /**
     * The getInstance call runs first and its result is discarded; the stored gap index then picks
     * a label from adjust_duration_gap, and an index past the array's end throws.
     */
    public static String getChangeDuratioGap(Context context) {
        PreferencesUtility.getInstance(context);
        int position = PreferencesUtility.GetGapDuration();
        String[] mDurationList = context.getResources().getStringArray(R.array.adjust_duration_gap);
        return mDurationList[position];
    }

    /**
     * @return default file name
     */
    public static String getDefaultFilename(String extra) {
        // The timestamp has one-second resolution, so two calls within the same second with the
        // same extra give identical names.
        SimpleDateFormat DateFor = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String currentDateandTime = DateFor.format(new Date());

        return "Audio Editor " + extra + "_" + currentDateandTime;
    }

    /**
     * @return duration value formated in HH:mm:ss
     */
    public static String getDuration(Long duration) {
        // For example, 3723000 ms gives 1 hour, 2 minutes and 3 seconds, shown as "01:02:03".
        long sec = (int) (duration / 1000) % 60;
        long min = duration / (60 * 1000) % 60;
        long hour = duration / (60 * 60 * 1000) % 24;
        return String.format("%02d:%02d:%02d", new Object[]{Integer.valueOf((int) hour), Integer.valueOf((int) min), Integer.valueOf((int) sec)});
    }

    /**
     * @return duration value formated in HH:mm:ss:SSS
     */
    public static String getDurationInMili(Long duration) {
        // For example, 3723045 ms gives "01:02:03:045"; the milliseconds are padded to three
        // digits and follow a colon.
        long millisec = duration % 1000;
        long sec = (int) (duration / 1000) % 60;
        long min = duration / (60 * 1000) % 60;
        long hour = duration / (60 * 60 * 1000) % 24;
        return String.format("%02d:%02d:%02d:%03d", new Object[]{Integer.valueOf((int) hour), Integer.valueOf((int) min), Integer.valueOf((int) sec), Integer.valueOf((int) millisec)});
    }

    /**
     * Counts playlist members that pass MUSIC_ONLY_SELECTION; a null or empty cursor gives 0.
     */
    public static final int getSongCountForPlaylist(Context context, long playlistId) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        Cursor cursor = cr.query(uri, new String[]{MediaStore.Audio.Playlists.Members._ID}, MUSIC_ONLY_SELECTION, null, null);
        int count = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getCount();
            }
            cursor.close();
        }
        return count;
    }

    /**
     * Parses a time-of-day string with the given pattern by prefixing the epoch date and parsing
     * in UTC, so the result is milliseconds since midnight. For example, pattern HH:mm:ss with
     * "00:01:30" gives 90000. A parse failure is printed and returns -1.
     */
    public static long getTimeFromPattern(String intialpattern, String Refringtimedate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd " + intialpattern);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        long millis = -1;
        try {
            Date mDate = sdf.parse("1970-01-01 " + Refringtimedate);
            millis = mDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }


    /**
     * @return duration value formated in HH:mm:ss.SSS
     */
    public static String getfinaldurationforProcess(Long duration) {
        // The last field holds the milliseconds. For example, 1234 ms gives "00:00:01.234".
        long millisec = duration % 1000;
        long sec = (int) (duration / 1000) % 60;
        long min = duration / (60 * 1000) % 60;
        long hour = duration / (60 * 60 * 1000) % 24;
        // Differs from getDurationInMili only in using a dot before the milliseconds.
        return String.format("%02d:%02d:%02d.%03d", new Object[]{Integer.valueOf((int) hour), Integer.valueOf((int) min), Integer.valueOf((int) sec), Integer.valueOf((int) millisec)});
    }

    /**
     * Maps the stored gap index to milliseconds: 0 gives 100, 1 gives 1000, 2 gives 5000 and 3
     * gives 60000; any other index falls back to 100.
     */
    public static int getgapdurationFormated(Context context) {
        PreferencesUtility.getInstance(context);
        int position = PreferencesUtility.GetGapDuration();
        int gapduration = 100;
        if (position == 0) {
            gapduration = 100;
        } else if (position == 1) {
            gapduration = 1000;
        } else if (position == 2) {
            gapduration = 5000;
        } else if (position == 3) {
            gapduration = 60000;
        }
        return gapduration;
    }

    /**
     * Lists the installed audio effects and returns true at the first whose type equals
     * EQUALIZER_UUID; an empty list or any exception gives false.
     */
    public static boolean hasEqualizer() {
        try {
            for (AudioEffect.Descriptor effect : AudioEffect.queryEffects()) {
                if (AudioMp3EditorUtility.EQUALIZER_UUID.equals(effect.type)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @return whether the Jelly Bean MR1 is supported.
     */
    public static boolean isJellyBeanMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * @return whether the Jelly Bean MR2 is supported.
     */
    public static boolean isJellyBeanMR2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * @return whether the Lollipop is supported.
     */
    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }


    /**
     * True on API 26 and later.
     */
    public static boolean isOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * @return whether the Marshmallows is supported.
     */
    public static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * @return file path with proper extension
     */
    public static String makeFilepath(String path, String name, String extension) {
        // Creates the target directory and any missing parents before the path is built.
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        String filteredName = "";
        // Keeps only letters and digits, so spaces and punctuation are dropped: "My Song-1" with
        // ".mp3" yields "MySong1.mp3" in that directory. The extension is appended as given, so it
        // must include its dot.
        for (int i = 0; i < name.length(); i++) {
            if (Character.isLetterOrDigit(name.charAt(i))) {
                filteredName = filteredName + name.charAt(i);
            }
        }
        String replaceStr = filteredName.replaceAll(" ", "_");
        return new File(file, replaceStr + extension).getAbsolutePath();
    }

    /**
     * @return duration in seconds formatted as a short time string
     */
    public static final String makeShortTimeString(Context context, long secs) {
        // For example, 3725 seconds gives h 1, m 2 and sec 5; since h is not zero the long format
        // is used. Both format strings receive all three values.
        long h = secs / 3600;
        long rest = secs % 3600;
        long m = rest / 60;
        long sec = rest % 60;
        String durationformat = context.getResources().getString(h == 0 ? R.string.durationformatshort : R.string.durationformatlong);
        return String.format(durationformat, Long.valueOf(h), Long.valueOf(m), Long.valueOf(sec));
    }

    public static void removeFromPlaylist(Context context, long audioId, long playlistId) {
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        ContentResolver resolver = context.getContentResolver();
        // Deletes every member row of the playlist with that audio id, so a track listed twice
        // loses both entries.
        resolver.delete(uri, "audio_id = ? ", new String[]{Long.toString(audioId)});
    }

    /**
     * FontManager returns a cached typeface, or null when the asset cannot be loaded.
     */
    public static void setFont(View view, String fontName) {
        if (view instanceof TextView)
            ((TextView) view).setTypeface(FontManager.get(fontName, view.getContext().getApplicationContext()));
        if (view instanceof EditText)
            ((EditText) view).setTypeface(FontManager.get(fontName, view.getContext().getApplicationContext()));
        if (view instanceof Button)
            ((Button) view).setTypeface(FontManager.get(fontName, view.getContext().getApplicationContext()));
    }


    /**
     * Looks up the track's file path by media id and offers it through a share chooser. On API 24
     * and later the file is wrapped by the FileProvider whose authority is the package name plus
     * ".fileprovider", since plain file URIs cannot be shared there; older versions share the file
     * URI directly.
     */
    public static void shareTrack(Context context, long id) {
        String[] PROJECTIONOne = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID};
        Cursor mCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTIONOne, MediaStore.Audio.Media._ID + " IN (" + id + ")", null, null);
        if (mCursor == null) {
            return;
        }
        mCursor.moveToFirst();
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("audio/*");
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Column 1 is DATA in PROJECTIONOne, the track's file path.
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(mCursor.getString(1)));
            } else {
                uri = Uri.fromFile(new File(mCursor.getString(1)));
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            context.startActivity(Intent.createChooser(shareIntent, "Share"));
            // The cursor is closed on the success path here and on the exception path below.
            mCursor.close();
        } catch (Exception ex) {
            mCursor.close();
            ex.printStackTrace();
        }
    }

    /**
     * Builds a non-cancelable dialog, so it closes only through its buttons; each button is added
     * only when its text is non-empty.
     */
    public static void showAlertDialog(Context context, String title, String message, String positive, String negative, DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        builder.setTitle("" + title);
        builder.setMessage("" + message);
        builder.setCancelable(false);
        if (!positive.isEmpty()) {
            builder.setPositiveButton("" + positive, positiveListener);
        }
        if (!"".equals(negative)) {
            builder.setNegativeButton("" + negative, negativeListener);
        }
        AlertDialog dialog = builder.show();
        // The title, message and button views exist only once the dialog is shown, so all styling
        // must follow builder.show().
        TextView messageText = dialog.findViewById(android.R.id.message);
        TextView title_alert = dialog.findViewById(R.id.alertTitle);

        Button positiveButton = dialog.getWindow().findViewById(android.R.id.button1);
        Button negativeButton = dialog.getWindow().findViewById(android.R.id.button2);

        // Positive text is colored red and negative text green; the buttons then get the bold font
        // and the title and message the light font.
        positiveButton.setTextColor(context.getResources().getColor(R.color.red));
        negativeButton.setTextColor(context.getResources().getColor(R.color.green));


        AudioMp3EditorUtility.setFont(positiveButton, AudioMp3EditorUtility.HELVETICA_MEDIUM);
        AudioMp3EditorUtility.setFont(negativeButton, AudioMp3EditorUtility.HELVETICA_MEDIUM);
        AudioMp3EditorUtility.setFont(title_alert, AudioMp3EditorUtility.HELVETICA_LIGHT);
        AudioMp3EditorUtility.setFont(messageText, AudioMp3EditorUtility.HELVETICA_LIGHT);
    }

    /**
     * The confirm action deletes the video at pos from disk and from the media index, removes it
     * from the list and notifies the adapter.
     */
    public static void showDeleteVideoDialog(Context mContext, ArrayList<Video> mvideo, String mode, RecyclerView.Adapter adapter, int pos) {
        showAlertDialog(mContext, "" + mContext.getString(R.string.delete_song), "" + mContext.getString(R.string.delete_confirmation) + mvideo.get(pos).title + " ?", "" + mContext.getString(R.string.delete), "" + mContext.getString(R.string.file_save_button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Toast.makeText(mContext, mContext.getString(R.string.video_delete), Toast.LENGTH_SHORT).show();
                    String selectedOutputPath = mvideo.get(pos).get_data();
                    AudioMp3EditorUtility.DeleteVideoFile(selectedOutputPath, mContext);
                    // The adapter is told after the list change so its count matches; the range
                    // change from pos rebinds later rows to their shifted positions.
                    mvideo.remove(pos);
                    adapter.notifyItemRemoved(pos);
                    adapter.notifyItemRangeChanged(pos, mvideo.size());
                    dialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Clears the message view after every edit of the text field.
     */
    public static void textchangeListnerOnEdittext(EditText edtimetxt, TextView txtmesg) {
        edtimetxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                txtmesg.setText("");
            }
        });
    }
}
