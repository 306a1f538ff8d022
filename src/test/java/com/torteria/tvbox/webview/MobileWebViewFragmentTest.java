/*
 * Checks on a phone layout that selecting the web tab of the bottom navigation shows the web view
 * fragment and that its web view loads one fixed page address.
 */
package com.torteria.tvbox.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;


import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.Screen;
import com.torteria.tvbox.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import mv.medianet.app.androidtv.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
public class MobileWebViewFragmentTest {
	@Test
	public void theWebTabLoadsItsPage() {
		Activity activity = Session.login("anna", "anna-pass", "Anna");
		BottomNavigationView bottomBar = activity.findViewById(R.id.bottom_navigation);
		// The tab is selected by its menu id, and the switch to the fragment is awaited below.
		bottomBar.setSelectedItemId(R.id.mobileWebViewFragment);
		assertTrue(Launcher.waitFor(() -> Screen.fragment(activity) instanceof MobileWebViewFragment, 5000));
		WebView webView = activity.findViewById(R.id.webView);
		// The shadow records the last URL given to the web view, so a non-null value shows that a
		// load has started.
		assertTrue(Launcher.waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null, 5000));

		// An exact match, so any change to the configured page address fails this check.
		assertEquals("https://www.flashscore.com/basketball/lithuania/lkl/", shadowOf(webView).getLastLoadedUrl());
	}
}
