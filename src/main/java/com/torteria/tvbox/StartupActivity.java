/*
 * Forwards each launch to the main activity for the current mode. On every resume it copies the
 * latest intent, adds the no-animation flag, and starts MainActivityTv or MainActivity with it.
 */
package com.torteria.tvbox;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;

public class StartupActivity extends AppCompatActivity {
    @Override
    public void onNewIntent(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            CoreApplication.instance.isSessionActive = false;
        }

        super.onNewIntent(intent);

        // Replacing the stored intent lets the next onResume forward this new intent instead of
        // the original launch intent.
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        Intent intent = new Intent(getIntent());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.setClass(CoreApplication.instance.appContext, CoreUtils.isTvMode() ? MainActivityTv.class : MainActivity.class);
        startActivity(intent);
    }
}
