/*
 * Shows SettingsFragment as the activity's whole content.
 */
package com.zalroZo.org.competicionesDeportivas.Activity;

import android.app.Activity;
import android.os.Bundle;

import com.zalroZo.org.competicionesDeportivas.Fragment.SettingsFragment;

/**
 * Hosts the settings screen.
 */
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With saved state the fragment manager restores the earlier fragment itself, so adding
        // another one is skipped.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }
}
