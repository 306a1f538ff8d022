package com.torteria.tvbox.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.StartupActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import mv.medianet.app.androidtv.R;

/** A TV user's way in for the player tests: a launcher channel opens the app, which logs in as anna and plays the channel. */
final class TvSession {
	private TvSession() {
	}

	/** Opens the launcher deep link to the channel, logs in as anna/anna-pass with the given profile; returns the main activity. */
	static Activity open(long channelId, String profile) {
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
		ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks())
			callback.onAvailable(connectivity.getActiveNetwork());
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("streambox://streambox.example/channel?id=" + channelId))
				.setClass(RuntimeEnvironment.getApplication(), StartupActivity.class);
		Robolectric.buildActivity(StartupActivity.class, link).setup();
		Activity activity = Launcher.next();
		boolean typed = false;
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end && !at(activity, R.id.playerFragment)) {
			Launcher.waitFor(() -> false, 200);
			if (at(activity, R.id.netWaitFragment))
				activity.findViewById(R.id.skipNetWaitBtn).performClick();
			if (at(activity, R.id.userPassFragment) && !typed) {
				((EditText) activity.findViewById(R.id.userInputEditText)).setText("anna");
				((EditText) activity.findViewById(R.id.passInputEditText)).setText("anna-pass");
				activity.findViewById(R.id.loginButton).performClick();
				typed = true;
			}
			if (at(activity, R.id.profileLoginFragment)) {
				RecyclerView grid = activity.findViewById(R.id.profileGridView);
				for (int i = 0; grid != null && i < grid.getChildCount(); i++)
					if (grid.getChildAt(i).findViewById(R.id.profileItemName) instanceof TextView
							&& profile.contentEquals(((TextView) grid.getChildAt(i).findViewById(R.id.profileItemName)).getText()))
						grid.getChildAt(i).performClick();
			}
		}
		return activity;
	}

	static NavController nav(Activity activity) {
		Fragment host = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.navFragment);
		return ((NavHostFragment) host).getNavController();
	}

	static boolean at(Activity activity, int destination) {
		return nav(activity).getCurrentDestination() != null && nav(activity).getCurrentDestination().getId() == destination;
	}
}
