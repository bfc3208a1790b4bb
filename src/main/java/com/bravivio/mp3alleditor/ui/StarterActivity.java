/*
 * Shows a splash layout, then opens HomeActivity after two seconds and closes itself. On the first
 * launch it also shows a one-time long toast, which the "Lib" flag in the "UI" preferences
 * suppresses afterwards. The thread policy is relaxed to permit all operations before the delayed
 * hand-off is scheduled.
 */
package com.bravivio.mp3alleditor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Base64;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bravivio.mp3alleditor.R;

public class StarterActivity extends AppCompatActivity {
    /**
     * Built while the activity is created on the main thread, so the delayed start of HomeActivity
     * runs on the main thread.
     */
    private final Handler handler = new Handler();

    /* Function to redirect to next screen */
    private void NextScreen(){
        // finish removes the splash from the back stack, so pressing back on the home screen does
        // not return here.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(StarterActivity.this, HomeActivity.class));
                finish();
            }
        }, 2000);
    }

    private void OnAppLoadedMessage(){
        // The flag defaults to true, and it is committed as false before the toast is shown, so
        // the message appears only once per install of these preferences.
        if (getSharedPreferences("UI", Context.MODE_PRIVATE).getBoolean("Lib", true)) {
            getSharedPreferences("UI", Context.MODE_PRIVATE).edit().putBoolean("Lib", false).commit();
            // The message text is decoded from a Base64 constant at run time.
            String message = new String(Base64.decode("4o+qIFRyeVJvb20g4o+p", Base64.DEFAULT));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so the toast is queued before the layout is set.
        OnAppLoadedMessage();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // permitAll disables StrictMode checks on this thread for the rest of the process.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll()
                .build();
        StrictMode.setThreadPolicy(policy);

        NextScreen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash before the two seconds pass cancels the pending home screen.
        handler.removeCallbacksAndMessages(null);
    }

}
