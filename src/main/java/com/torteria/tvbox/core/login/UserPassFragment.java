/*
 * Username and password login screen: onCreateView looks up the views, and onResume restores the
 * last stored credentials, attaches this fragment as every listener, picks an initial focus on TV
 * and starts a one-second connectivity poll. onPause undoes all of that, so listeners and polling
 * are live only while the fragment is resumed. A login click checks that both fields have at least
 * 4 characters, stores changed values, hands them to the application, starts its client and
 * navigates to the logging-in screen. The other buttons navigate inside the app in TV mode and
 * otherwise open a URL.
 */
package com.torteria.tvbox.core.login;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavDeepLinkRequest;
import androidx.navigation.Navigation;

import com.google.android.material.textfield.TextInputLayout;
import com.torteria.tvbox.core.CoreApplication;
import com.torteria.tvbox.core.helper.CoreUtils;
import com.torteria.tvbox.core.helper.PCSettings;
import com.torteria.tvbox.core.helper.PCSettingsStorage;
import com.torteria.tvbox.core.helper.UiUtils;
import com.torteria.tvbox.core.net.FbAnalytics;
import com.torteria.tvbox.core.net.NetStateMon;
import com.torteria.tvbox.core.widgets.PasswordEditTextController;

import mv.medianet.app.androidtv.R;

import app.login.callbacks.NoSpaceInputFilter;

public class UserPassFragment extends Fragment
		implements View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener, TextWatcher {
    public TextInputLayout userInputLayout = null;
    public EditText userInputEditText = null;
    public TextInputLayout passInputLayout = null;
    public EditText passInputEditText = null;
    public Button loginButton = null;
    public Button newClientButton = null;
    public Button forgotPasswordButton = null;
    public Button demoUserButton = null;
    public Button scanQrButton = null;
    public ImageView wifiStatusIcon = null;
    public Button needHelpButton = null;
	/**
	 * One instance is reused on every resume; setFilters replaces the field's whole filter array
	 * with it.
	 */
	public final NoSpaceInputFilter userInputFilter = new NoSpaceInputFilter();

	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * The task reposts itself on mainHandler, so it runs on the main thread and may touch views
	 * directly.
	 */
	public final Runnable connCheckTask = new ConnCheckRunnable();
	/**
	 * Set by the poll after the first disconnected check logs its analytics event, so the event
	 * fires at most once per resume; cleared in onPause.
	 */
	public boolean noNetLogged;

	public UserPassFragment() {
		noNetLogged = false;
	}

    @Override
	public final void onPause() {
		super.onPause();
		// Without this removal the self-reposting poll would keep running every second after the
		// fragment leaves the foreground.
		mainHandler.removeCallbacks(connCheckTask);
		noNetLogged = false;

		// loginButton is used here and in onResume without a null check, so the layout must
		// provide it.
		loginButton.setOnClickListener(null);

		if (userInputEditText != null) {
			userInputEditText.setOnEditorActionListener(null);
			userInputEditText.removeTextChangedListener(this);
			userInputEditText.setOnClickListener(null);
		}

		if (passInputEditText != null) {
			passInputEditText.setOnEditorActionListener(null);
			passInputEditText.removeTextChangedListener(this);
			passInputEditText.setOnClickListener(null);
			passInputEditText.setOnFocusChangeListener(null);
		}

		if (newClientButton != null)
			newClientButton.setOnClickListener(null);

		if (forgotPasswordButton != null)
			forgotPasswordButton.setOnClickListener(null);

		if (demoUserButton != null)
			demoUserButton.setOnClickListener(null);

		if (scanQrButton != null)
			scanQrButton.setOnClickListener(null);

		if (needHelpButton != null)
            needHelpButton.setOnClickListener(null);

		UiUtils.hideKeyboard(userInputEditText);
	}

	@Override
	public final View onCreateView(
			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ref_layout_fragment_user_pass, container, false);

        userInputLayout = v.findViewById(R.id.userInput);
		passInputLayout = v.findViewById(R.id.passInput);
		loginButton = v.findViewById(R.id.loginButton);
		newClientButton = v.findViewById(R.id.loginNewClient);
		forgotPasswordButton = v.findViewById(R.id.loginForgotPassword);
		demoUserButton = v.findViewById(R.id.loginDemoUser);
		wifiStatusIcon = v.findViewById(R.id.wifiStatus);
		scanQrButton = v.findViewById(R.id.loginScanQr);
		userInputEditText = v.findViewById(R.id.userInputEditText);
		passInputEditText = v.findViewById(R.id.passInputEditText);
		needHelpButton = v.findViewById(R.id.loginNeedHelp);

		// The controller gets the fragment lifecycle and the ids of the password field and
		// show-password view; no reference to it is kept here.
		new PasswordEditTextController(getLifecycle(), v, R.id.passInputEditText, R.id.loginShowPassword);

		return v;
	}

	@Override
	public final void onResume() {
		super.onResume();
		CoreApplication a = CoreApplication.instance;
		a.shutdownNotifications();

		// Both default to an empty string, so on first use the fields start blank and TV focus
		// goes to the username.
		final String userData = a.settings.storage.getString("lastUsername", "");
		final String passData = a.settings.storage.getString("lastPassword", "");

		if (userInputEditText != null) {
			// In TV mode, except where the second check excludes the device, clicking a field
			// opens the soft keyboard through onClick.
			if (CoreUtils.isTvMode() && !CoreUtils.isAmazonFireTv())
				userInputEditText.setOnClickListener(this);
			userInputEditText.setFilters(new InputFilter[] {userInputFilter});
			// Text is restored before the text watcher is attached below, so restoring does not
			// run afterTextChanged.
			userInputEditText.setText(userData);
		}

		if (passInputEditText != null) {
			if (CoreUtils.isTvMode() && !CoreUtils.isAmazonFireTv())
				passInputEditText.setOnClickListener(this);
			passInputEditText.setText(passData);

			if (CoreUtils.isTvMode())
				passInputEditText.setOnFocusChangeListener(this);

			// With no stored password the field gets the show/hide toggle icon; afterTextChanged
			// reapplies it whenever the field becomes empty.
			if (TextUtils.isEmpty(passData) && passInputLayout != null)
				passInputLayout.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
		}

		if (userInputEditText != null) {
			userInputEditText.setOnEditorActionListener(this);
			userInputEditText.addTextChangedListener(this);
		}

		if (passInputEditText != null) {
			passInputEditText.setOnEditorActionListener(this);
			passInputEditText.addTextChangedListener(this);
		}

		// Focus goes to the first empty field, else the login button; e.g. a stored username with
		// no stored password focuses the password field.
		if (CoreUtils.isTvMode()) {
			if (userInputEditText != null && userInputEditText.getText().toString().isEmpty()) {
				userInputEditText.requestFocus();
			} else if (passInputEditText != null && passInputEditText.getText().toString().isEmpty()) {
				passInputEditText.requestFocus();
			} else {
				loginButton.requestFocus();
			}
		}

		loginButton.setOnClickListener(this);

		if (newClientButton != null)
			newClientButton.setOnClickListener(this);

		if (forgotPasswordButton != null)
			forgotPasswordButton.setOnClickListener(this);

		if (demoUserButton != null) {
			demoUserButton.setVisibility(View.VISIBLE);
			demoUserButton.setOnClickListener(this);
		}

		if (needHelpButton != null)
			needHelpButton.setOnClickListener(this);

		// Outside TV mode the button is marked activated, and afterTextChanged then drives its
		// enabled state.
		if (!CoreUtils.isTvMode())
			loginButton.setActivated(true);

        if (scanQrButton != null)
            scanQrButton.setOnClickListener(this);

		// Posted rather than run directly, so the first check happens after onResume returns; the
		// task then repeats itself.
		mainHandler.post(connCheckTask);
    }

    @Override
	public final void onClick(View v) {
		// One listener serves every view, so the clicked view is matched by identity and each
		// branch returns.
		if (v == userInputEditText) {
			UiUtils.showKeyboard(userInputEditText);
			return;
		}

		if (v == passInputEditText) {
			UiUtils.showKeyboard(passInputEditText);
			return;
		}

		if (v == loginButton) {
			String userString = "";
			String passString = "";

			if (userInputEditText != null)
				userString = userInputEditText.getText().toString();

			if (passInputEditText != null)
				passString = passInputEditText.getText().toString();

			// Validation comes before anything is stored: e.g. "abc" sets the username error,
			// focuses that field and saves nothing.
			if (userString.length() < 4) {
				if (userInputLayout != null) {
				    userInputLayout.setError(getContext().getString(R.string.login_err_bad_username));
				    userInputLayout.requestFocus();
				}
				return;
			}

			if (passString.length() < 4) {
				if (userInputLayout != null) {
				    passInputLayout.setError(getContext().getString(R.string.login_err_bad_pass));
				    passInputLayout.requestFocus();
				}
				return;
			}

			final CoreApplication a = CoreApplication.instance;
			final PCSettings s = a.settings;
			PCSettingsStorage sts = s.storage;

			// A changed username also resets lastProfile to -1, so a stored profile choice does
			// not carry over to another account.
			if (!sts.getString("lastUsername", "").equals(userString)) {
				sts.putValue(userString, "lastUsername");
				if (sts.getInt("lastProfile", -1) != -1)
					sts.putValue(-1, "lastProfile");
			}

			if (!sts.getString("lastPassword", "").equals(passString)) {
				sts.putValue(passString, "lastPassword");
			}

			// Credentials must be set before initMwClient, which is called next, before the
			// logging-in screen is opened.
			a.setCredentials(userString, passString, false);
			a.initMwClient();

			final NavController n = Navigation.findNavController(requireView());
			n.navigate(R.id.loggingInFragment, null, null);
			return;
		}

		if (v == forgotPasswordButton) {
			if (CoreUtils.isTvMode()) {
				final NavController n = Navigation.findNavController(requireView());
				n.navigate(R.id.action_to_forgotPasswordFragment, null, null);
			} else {
				CoreUtils.openUrl(CoreUtils.getUserPassUrl(getContext(), false));
			}
			return;
		}

		if (v == newClientButton) {
			if (CoreUtils.isTvMode()) {
				final Uri u = Uri.parse(getContext().getString(R.string.nav_deeplink_new_client_fragment));
				NavDeepLinkRequest.Builder request = NavDeepLinkRequest.Builder.fromUri(u);
				final NavController n = Navigation.findNavController(requireView());
				n.navigate(request.build());
			} else {
				CoreUtils.openUrl(CoreUtils.getUserPassUrl(getContext(), true));
			}
			return;
		}

		if (v == demoUserButton) {
			CoreApplication a = CoreApplication.instance;
			// The demo login skips length validation and writes nothing to storage, so the saved
			// fields stay as they were.
			a.setCredentials("demo_user", "DEMO_PASSWORD", false);
			a.initMwClient();
			final NavController n = Navigation.findNavController(requireView());
			n.navigate(R.id.loggingInFragment, null, null);
			return;
        }

        if (v == scanQrButton) {
            final NavController n = Navigation.findNavController(getView());
            n.navigate(R.id.deviceCodeFragment, null, null);
			return;
        }

		if (v == needHelpButton) {
			if (CoreUtils.isTvMode()) {
				final NavController n = Navigation.findNavController(requireView());
				n.navigate(R.id.action_to_needHelpFragment, null, null);
			} else {
				// Only the first entry of the URL array is used, and nothing opens when it is
				// empty.
				String s = CoreUtils.getFirstArrayString(R.array.login_need_help_urls);
				if (!TextUtils.isEmpty(s))
					CoreUtils.openUrl(s);
			}
		}
    }

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// On the IME done action the username field hands the keyboard to the password field, and
		// the password field triggers the same login click, with its validation. True consumes the
		// action; any other action returns false for default handling.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			UiUtils.hideKeyboard((EditText)v);
			if (v == userInputEditText) {
				UiUtils.showKeyboard(passInputEditText);
			} else if (v == passInputEditText) {
				loginButton.requestFocus();
				loginButton.performClick();
			}

			return true;
		}

		return false;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		// This listener is attached only in TV mode; it puts the cursor at the end of a non-empty
		// password when the field gains focus.
		if (v == passInputEditText && hasFocus) {
			String s = passInputEditText.getText().toString();
			if (!TextUtils.isEmpty(s))
				passInputEditText.setSelection(s.length());
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public final void afterTextChanged(Editable s) {
		// Both fields share this watcher, so the changed field is found by comparing Editable
		// instances, and only that field's error is cleared.
		if (userInputLayout != null && userInputEditText != null && s == userInputEditText.getEditableText()) {
			userInputLayout.setError(null);
		} else if (passInputLayout != null && passInputEditText != null && s == passInputEditText.getEditableText()) {
			passInputLayout.setError(null);
		}

		if (!CoreUtils.isTvMode()) {
			String userString = "";
			String passString = "";

			if (userInputEditText != null)
				userString = userInputEditText.getText().toString();

			if (passInputEditText != null)
				passString = passInputEditText.getText().toString();

			// Mirrors the 4-character rule in onClick: e.g. user "abcd" with password "abc" keeps
			// the button disabled until one more password character is typed.
			boolean v = userString.length() >= 4 && passString.length() >= 4;
			loginButton.setEnabled(v);
		}

		if (passInputLayout != null && passInputEditText != null &&
				TextUtils.isEmpty(passInputEditText.getText())) {
			passInputLayout.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
		}
	}

	// Polls the network state every second and shows the offline icon when disconnected.
	public class ConnCheckRunnable implements Runnable {
		@Override
		public final void run() {
			// Only the first element of the state pair is read; any state other than CONNECTED
			// counts as offline and shows the icon.
			final NetStateMon.State s = CoreApplication.instance.netMonitor.getStateInfo().first;
			final boolean connected = s == NetStateMon.State.CONNECTED;

			if (wifiStatusIcon != null)
				wifiStatusIcon.setVisibility(connected ? View.GONE : View.VISIBLE);

			if (!connected && !noNetLogged) {
				noNetLogged = true;
				final FbAnalytics analytics = CoreApplication.instance.analytics;
				analytics.logEvent("medianet_no_net_in_userpass", null);
			}

			// Reschedules itself every 1000 ms until onPause removes the callback.
			mainHandler.postDelayed(connCheckTask, 1000);
		}
	}
}
