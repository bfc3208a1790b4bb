/*
 * Two Robolectric tests. The first reads the gap duration preference five times, storing the next
 * index after each read, and expects the labels shown to wrap from the fourth back to the first.
 * The second asks for two storage permissions through AudioMp3EditorPermission and expects a
 * result with one of them denied to reach only permissionRefused.
 */
package com.bravivio.mp3alleditor.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.permissions.AudioMp3EditorPermission;
import com.bravivio.mp3alleditor.permissions.PermissionCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreferencesAndPermissionTest {

    @Test
    public void tappingTheGapLabelCyclesThroughTheFourGaps() {
        Context context = RuntimeEnvironment.getApplication();
        String[] gaps = context.getResources().getStringArray(R.array.adjust_duration_gap);
        List<String> shown = new ArrayList<>();
        for (int tap = 0; tap < 5; tap++) {
            int gap = PreferencesUtility.getInstance(context).GetGapDuration();
            shown.add(gaps[gap]);
            // Stores gap + 1 with no wrap of its own, so after index 3 it stores 4. Reading index
            // 0 on the fifth tap therefore relies on PreferencesUtility bringing 4 back to 0.
            PreferencesUtility.getInstance(context).SetGapDuration(gap + 1);
        }
        assertEquals(Arrays.asList(gaps[0], gaps[1], gaps[2], gaps[3], gaps[0]), shown);
    }

    @Test
    public void aRefusedPermissionReachesPermissionRefused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> answers = new ArrayList<>();
        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void permissionGranted() {
                answers.add("granted");
            }

            @Override
            public void permissionRefused() {
                answers.add("refused");
            }
        };
        String[] asked = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Robolectric starts with no permission granted, so this check must be false before
        // anything is asked.
        assertFalse(AudioMp3EditorPermission.checkAppPermission(asked[0]));
        AudioMp3EditorPermission.askForPermission(activity, asked, callback);
        // askForPermission must hand the array to the activity's request unchanged and in order,
        // which the next assertion compares.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(asked), Arrays.asList(request.requestedPermissions));

        // The user allows one of the two and refuses the other.
        AudioMp3EditorPermission.onRequestPermissionsResult(request.requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // A single "refused" and no "granted" shows that one denial among the results refuses the
        // whole request. The callback given to askForPermission is reached here through the
        // request code alone, so AudioMp3EditorPermission must keep it between the two static
        // calls.
        assertEquals(Arrays.asList("refused"), answers);
    }
}
