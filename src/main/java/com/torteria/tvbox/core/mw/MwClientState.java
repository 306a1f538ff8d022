package com.torteria.tvbox.core.mw;

/**
 * State of the middleware client. IDLE has no session, LOGGING_IN runs token, userinfo and profiles
 * in turn, ACTIVE and HYPERACTIVE are logged in (HYPERACTIVE while the app is in the foreground,
 * with the server events connected), FAILED ends a login (PuzzlewareMW.loginError tells why).
 */
public enum MwClientState {
	IDLE,
	LOGGING_IN,
	/**
	 * Code checks the logged-in states through MwUtils.isActiveState rather than comparing with
	 * ACTIVE.
	 */
	ACTIVE,
	HYPERACTIVE,
	FAILED
}
