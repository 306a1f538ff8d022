package com.torteria.tvbox.core.login;

import android.app.Activity;

import com.torteria.tvbox.Launcher;
import com.torteria.tvbox.LoginSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import mv.medianet.app.androidtv.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShotJobsaTest {
	void go(String name) throws Exception {
		Activity a = Launcher.start();
		LoginSteps.reach(a, R.id.userPassFragment);
		LoginSteps.logIn(a, "anna", "anna-pass");
		LoginSteps.reach(a, R.id.profileLoginFragment);
		Launcher.waitFor(() -> false, 1500);
		Launcher.screenshot(a, new File("target/dbg/" + name + "-profiles.png"));
		LoginSteps.chooseProfile(a, "Anna");
		LoginSteps.reach(a, R.id.mainHomeFragment);
		Launcher.waitFor(() -> false, 6000);
		Launcher.screenshot(a, new File("target/dbg/" + name + "-home.png"));
	}

	@Test
	@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
	public void tv() throws Exception {
		go("tv");
	}

	@Test
	@Config(qualifiers = "w411dp-h891dp-port-xxhdpi")
	public void phone() throws Exception {
		go("phone");
	}
}
