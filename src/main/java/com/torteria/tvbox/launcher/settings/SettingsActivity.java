/*
 * Hosts the settings navigation graph in the activity_settings layout. On every resume it sends
 * the navFragment's controller back to the top settings screen unless that screen is already
 * showing.
 */
package com.torteria.tvbox.launcher.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;

import mv.medianet.app.androidtv.R;

public class SettingsActivity extends AppCompatActivity
{
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
    }

    @Override
    public final void onResume()
    {
        final NavController navController = Navigation.findNavController(this, R.id.navFragment);
        final NavDestination navDestination = navController.getCurrentDestination();
        // A null current destination is handled like any other screen and also triggers the
        // pop-to-top action.
        if (navDestination == null || navDestination.getId() != R.id.settingsFragment)
        {
            navController.navigate(R.id.action_popToTop, null, null);
        }
        super.onResume();
    }
}
