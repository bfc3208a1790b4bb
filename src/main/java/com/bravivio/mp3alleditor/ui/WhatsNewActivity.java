/*
 * Reuses the support page's layout and toolbar, swapping in the change log title and text through
 * the two resource hooks.
 */
package com.bravivio.mp3alleditor.ui;

import com.bravivio.mp3alleditor.R;

/**
 * Settings' change log row: what this version holds, on the same page as the support screen.
 */
public class WhatsNewActivity extends SupportFeedbackActivity {

    @Override
    protected int titleRes() {
        return R.string.settings_change_log;
    }

    @Override
    protected int textRes() {
        return R.string.whats_new_text;
    }
}
