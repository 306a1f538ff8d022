/*
 * Maps a login failure's main and extra error code strings onto fixed enum values, tags the
 * failure with a category, and packs the three numeric codes into one int. The string constructor
 * always sets the category to LOGIN and parses both strings case-insensitively, falling back to
 * NONE for empty or unrecognized text. The enum constructor builds other categories and fixes the
 * extra code to NONE. All three fields are final, so an instance never changes after construction,
 * and packedCode reads them to give one number per failure.
 */
package com.torteria.tvbox.core.mw;

import android.text.TextUtils;

import java.util.Locale;

@SuppressWarnings("JavadocDeclaration")
public class MwLoginError {

	/**
	 * Category of the step that failed; packedCode places its code in the top byte of the packed
	 * value.
	 */
	public enum ErrType {
		LOGIN(0),
		REFRESH(1),
		USERINFO(2),
		PROFILES(3),
		NONE(255);

		/**
		 * packedCode keeps only the low 8 bits of this value, so codes must stay within 0 to 255
		 * to survive packing unchanged.
		 */
		public final int code;
		ErrType(int code)
		{
			this.code = code;
		}
	}

	/**
	 * Primary error reason. Codes 0 to 14 and the USERINFO group at 200 to 202 can come from the
	 * string constructor. CLIENT_ID_CHANGED has no matching string case there, so only the enum
	 * constructor produces it.
	 */
	public enum MainCode {
		AUTHORIZATION_PENDING(0),
		CHANGE_PASSWORD_REQUIRED(1),
		EXPIRED_TOKEN(2),
		INVALID_GRANT(3),
		INVALID_REQUEST(4),
		INVALID_SCOPE(5),
		INVALID_TOKEN(6),
		SERVER_ERROR(7),
		TWO_FACTOR_REQUIRED(8),
		UNAUTHORIZED_CLIENT(9),
		UNSUPPORTED_GRANT_TYPE(10),
		UNSUPPORTED_RESPONSE_TYPE(11),
		ACCESS_DENIED(12),
		TEMPORARILY_UNAVAILABLE(13),
		INVALID_CLIENT(14),
		CLIENT_ID_CHANGED(100),
		USERINFO_NOT_STARTED(200),
		USERINFO_BAD_RESPONSE(201),
		USERINFO_CALL_FAILED(202),
		/**
		 * NONE is 255, the largest value a byte holds. It stands for an empty or unrecognized main
		 * code.
		 */
		NONE(255);

		public final int code;
		MainCode(int code)
		{
			this.code = code;
		}
	}

	/**
	 * Finer reason under the main code, numbered 0 to 49 without gaps, plus NONE at 255. The group
	 * comments inside do not affect the codes.
	 */
	public enum ExtraCode {
		// Access Token
		ACCESS_TOKEN_EXPIRED(0),
		ACCESS_TOKEN_FAILED_PROCESSING(1),
		ACCESS_TOKEN_INVALID(2),
		ACCESS_TOKEN_MALFORMED(3),
		ACCESS_TOKEN_UNAVAILABLE_FOR_PROCESSING(4),
		// Authorization Code
		AUTH_CODE_NOT_FOUND(5),
		// Change Password
		CHANGE_PASSWORD_ADMINISTRATIVE(6),
		CHANGE_PASSWORD_BREACHED(7),
		CHANGE_PASSWORD_EXPIRED(8),
		CHANGE_PASSWORD_VALIDATION(9),
		// Client
		CLIENT_AUTHENTICATION_MISSING(10),
		CLIENT_ID_MISMATCH(11),
		// Common
		GRANT_TYPE_DISABLED(12),
		INVALID_ADDITIONAL_CLIENT_ID(13),
		INVALID_CLIENT_AUTHENTICATION_SCHEME(14),
		INVALID_CLIENT_AUTHENTICATION(15),
		INVALID_CLIENT_ID(16),
		INVALID_DEVICE_CODE(17),
		INVALID_GRANT_TYPE(18),
		INVALID_ID_TOKEN_HINT(19),
		INVALID_ORIGIN(20),
		INVALID_PKCE_CODE_CHALLENGE_METHOD(21),
		INVALID_PKCE_CODE_CHALLENGE(22),
		INVALID_PKCE_CODE_VERIFIER(23),
		INVALID_POST_LOGOUT_REDIRECT_URI(24),
		INVALID_REDIRECT_URI(25),
		INVALID_RESPONSE_MODE(26),
		INVALID_RESPONSE_TYPE(27),
		INVALID_USER_CODE(28),
		INVALID_USER_ID(29),
		// Login
		INVALID_USER_CREDENTIALS(30),
		LOGIN_PREVENTED(31),
		// Missing
		MISSING_CLIENT_ID(32),
		MISSING_CODE(33),
		MISSING_CODE_CHALLENGE(34),
		MISSING_CODE_VERIFIER(35),
		MISSING_DEVICE_CODE(36),
		MISSING_GRANT_TYPE(37),
		MISSING_REDIRECT_URI(38),
		MISSING_REFRESH_TOKEN(39),
		MISSING_RESPONSE_TYPE(40),
		MISSING_TOKEN(41),
		MISSING_USER_CODE(42),
		MISSING_VERIFICATION_URI(43),
		// Refresh token
		REFRESH_TOKEN_NOT_FOUND(44),
		/**
		 * UNKNOWN is a real parsed value (45) and differs from NONE, which means the extra text
		 * was absent or unrecognized.
		 */
		UNKNOWN(45),
		USER_CODE_EXPIRED(46),
		// User
		USER_EXPIRED(47),
		USER_LOCKED(48),
		USER_NOT_FOUND(49),

		NONE(255);

		public final int code;
		ExtraCode(int code)
		{
			this.code = code;
		}
	}

	/**
	 * Each constructor sets these once, and packedCode reads them; none is reassigned afterwards.
	 */
	public final ErrType errType;
	public final MainCode mainCode;
	public final ExtraCode extraCode;

	/**
	 * Parses the two strings independently, so an unknown main code does not stop the extra code
	 * from being recognized. For example, "invalid_grant" and "User_Locked" give INVALID_GRANT (3)
	 * and USER_LOCKED (48). Null or "" for either string gives that field NONE.
	 */
	public MwLoginError(String mainCodeString, String extraCodeString)
	{
		// Every error built from strings counts as a LOGIN failure, whatever the codes say.
		errType = ErrType.LOGIN;

		MainCode mainCodeValue;
		// TextUtils.isEmpty is true for both null and "", so neither reaches toUpperCase.
		if (TextUtils.isEmpty(mainCodeString))
			mainCodeValue = MainCode.NONE;
		else
		{
			mainCodeString = mainCodeString.toUpperCase(Locale.ROOT);
			// The String switch needs exact equality after upper-casing. Whitespace is not
			// trimmed, so " invalid_grant" falls through to default.
			switch (mainCodeString)
			{
			case "AUTHORIZATION_PENDING":
				mainCodeValue = MainCode.AUTHORIZATION_PENDING;
				break;
			case "CHANGE_PASSWORD_REQUIRED":
				mainCodeValue = MainCode.CHANGE_PASSWORD_REQUIRED;
				break;
			case "EXPIRED_TOKEN":
				mainCodeValue = MainCode.EXPIRED_TOKEN;
				break;
			case "INVALID_GRANT":
				mainCodeValue = MainCode.INVALID_GRANT;
				break;
			case "INVALID_REQUEST":
				mainCodeValue = MainCode.INVALID_REQUEST;
				break;
			case "INVALID_SCOPE":
				mainCodeValue = MainCode.INVALID_SCOPE;
				break;
			case "INVALID_TOKEN":
				mainCodeValue = MainCode.INVALID_TOKEN;
				break;
			case "SERVER_ERROR":
				mainCodeValue = MainCode.SERVER_ERROR;
				break;
			case "TWO_FACTOR_REQUIRED":
				mainCodeValue = MainCode.TWO_FACTOR_REQUIRED;
				break;
			case "UNAUTHORIZED_CLIENT":
				mainCodeValue = MainCode.UNAUTHORIZED_CLIENT;
				break;
			case "UNSUPPORTED_GRANT_TYPE":
				mainCodeValue = MainCode.UNSUPPORTED_GRANT_TYPE;
				break;
			case "UNSUPPORTED_RESPONSE_TYPE":
				mainCodeValue = MainCode.UNSUPPORTED_RESPONSE_TYPE;
				break;
			case "ACCESS_DENIED":
				mainCodeValue = MainCode.ACCESS_DENIED;
				break;
			case "TEMPORARILY_UNAVAILABLE":
				mainCodeValue = MainCode.TEMPORARILY_UNAVAILABLE;
				break;
			case "INVALID_CLIENT":
				mainCodeValue = MainCode.INVALID_CLIENT;
				break;
			case "USERINFO_NOT_STARTED":
				mainCodeValue = MainCode.USERINFO_NOT_STARTED;
				break;
			case "USERINFO_BAD_RESPONSE":
				mainCodeValue = MainCode.USERINFO_BAD_RESPONSE;
				break;
			case "USERINFO_CALL_FAILED":
				mainCodeValue = MainCode.USERINFO_CALL_FAILED;
				break;
			// Any text without a case label, including "CLIENT_ID_CHANGED", becomes NONE instead
			// of throwing.
			default:
				mainCodeValue = MainCode.NONE;
			}
		}
		mainCode = mainCodeValue;

		ExtraCode extraCodeValue;
		if (TextUtils.isEmpty(extraCodeString))
			extraCodeValue = ExtraCode.NONE;
		else
		{
			extraCodeString = extraCodeString.toUpperCase(Locale.ROOT);
			switch (extraCodeString)
			{
			case "ACCESS_TOKEN_EXPIRED":
				extraCodeValue = ExtraCode.ACCESS_TOKEN_EXPIRED;
				break;
			case "ACCESS_TOKEN_FAILED_PROCESSING":
				extraCodeValue = ExtraCode.ACCESS_TOKEN_FAILED_PROCESSING;
				break;
			case "ACCESS_TOKEN_INVALID":
				extraCodeValue = ExtraCode.ACCESS_TOKEN_INVALID;
				break;
			case "ACCESS_TOKEN_MALFORMED":
				extraCodeValue = ExtraCode.ACCESS_TOKEN_MALFORMED;
				break;
			case "ACCESS_TOKEN_UNAVAILABLE_FOR_PROCESSING":
				extraCodeValue = ExtraCode.ACCESS_TOKEN_UNAVAILABLE_FOR_PROCESSING;
				break;
			case "AUTH_CODE_NOT_FOUND":
				extraCodeValue = ExtraCode.AUTH_CODE_NOT_FOUND;
				break;
			case "CHANGE_PASSWORD_ADMINISTRATIVE":
				extraCodeValue = ExtraCode.CHANGE_PASSWORD_ADMINISTRATIVE;
				break;
			case "CHANGE_PASSWORD_BREACHED":
				extraCodeValue = ExtraCode.CHANGE_PASSWORD_BREACHED;
				break;
			case "CHANGE_PASSWORD_EXPIRED":
				extraCodeValue = ExtraCode.CHANGE_PASSWORD_EXPIRED;
				break;
			case "CHANGE_PASSWORD_VALIDATION":
				extraCodeValue = ExtraCode.CHANGE_PASSWORD_VALIDATION;
				break;
			case "CLIENT_AUTHENTICATION_MISSING":
				extraCodeValue = ExtraCode.CLIENT_AUTHENTICATION_MISSING;
				break;
			case "CLIENT_ID_MISMATCH":
				extraCodeValue = ExtraCode.CLIENT_ID_MISMATCH;
				break;
			case "GRANT_TYPE_DISABLED":
				extraCodeValue = ExtraCode.GRANT_TYPE_DISABLED;
				break;
			case "INVALID_ADDITIONAL_CLIENT_ID":
				extraCodeValue = ExtraCode.INVALID_ADDITIONAL_CLIENT_ID;
				break;
			case "INVALID_CLIENT_AUTHENTICATION_SCHEME":
				extraCodeValue = ExtraCode.INVALID_CLIENT_AUTHENTICATION_SCHEME;
				break;
			case "INVALID_CLIENT_AUTHENTICATION":
				extraCodeValue = ExtraCode.INVALID_CLIENT_AUTHENTICATION;
				break;
			case "INVALID_CLIENT_ID":
				extraCodeValue = ExtraCode.INVALID_CLIENT_ID;
				break;
			case "INVALID_DEVICE_CODE":
				extraCodeValue = ExtraCode.INVALID_DEVICE_CODE;
				break;
			case "INVALID_GRANT_TYPE":
				extraCodeValue = ExtraCode.INVALID_GRANT_TYPE;
				break;
			case "INVALID_ID_TOKEN_HINT":
				extraCodeValue = ExtraCode.INVALID_ID_TOKEN_HINT;
				break;
			case "INVALID_ORIGIN":
				extraCodeValue = ExtraCode.INVALID_ORIGIN;
				break;
			case "INVALID_PKCE_CODE_CHALLENGE_METHOD":
				extraCodeValue = ExtraCode.INVALID_PKCE_CODE_CHALLENGE_METHOD;
				break;
			case "INVALID_PKCE_CODE_CHALLENGE":
				extraCodeValue = ExtraCode.INVALID_PKCE_CODE_CHALLENGE;
				break;
			case "INVALID_PKCE_CODE_VERIFIER":
				extraCodeValue = ExtraCode.INVALID_PKCE_CODE_VERIFIER;
				break;
			case "INVALID_POST_LOGOUT_REDIRECT_URI":
				extraCodeValue = ExtraCode.INVALID_POST_LOGOUT_REDIRECT_URI;
				break;
			case "INVALID_REDIRECT_URI":
				extraCodeValue = ExtraCode.INVALID_REDIRECT_URI;
				break;
			case "INVALID_RESPONSE_MODE":
				extraCodeValue = ExtraCode.INVALID_RESPONSE_MODE;
				break;
			case "INVALID_RESPONSE_TYPE":
				extraCodeValue = ExtraCode.INVALID_RESPONSE_TYPE;
				break;
			case "INVALID_USER_CODE":
				extraCodeValue = ExtraCode.INVALID_USER_CODE;
				break;
			case "INVALID_USER_ID":
				extraCodeValue = ExtraCode.INVALID_USER_ID;
				break;
			case "INVALID_USER_CREDENTIALS":
				extraCodeValue = ExtraCode.INVALID_USER_CREDENTIALS;
				break;
			case "LOGIN_PREVENTED":
				extraCodeValue = ExtraCode.LOGIN_PREVENTED;
				break;
			case "MISSING_CLIENT_ID":
				extraCodeValue = ExtraCode.MISSING_CLIENT_ID;
				break;
			case "MISSING_CODE":
				extraCodeValue = ExtraCode.MISSING_CODE;
				break;
			case "MISSING_CODE_CHALLENGE":
				extraCodeValue = ExtraCode.MISSING_CODE_CHALLENGE;
				break;
			case "MISSING_CODE_VERIFIER":
				extraCodeValue = ExtraCode.MISSING_CODE_VERIFIER;
				break;
			case "MISSING_DEVICE_CODE":
				extraCodeValue = ExtraCode.MISSING_DEVICE_CODE;
				break;
			case "MISSING_GRANT_TYPE":
				extraCodeValue = ExtraCode.MISSING_GRANT_TYPE;
				break;
			case "MISSING_REDIRECT_URI":
				extraCodeValue = ExtraCode.MISSING_REDIRECT_URI;
				break;
			case "MISSING_REFRESH_TOKEN":
				extraCodeValue = ExtraCode.MISSING_REFRESH_TOKEN;
				break;
			case "MISSING_RESPONSE_TYPE":
				extraCodeValue = ExtraCode.MISSING_RESPONSE_TYPE;
				break;
			case "MISSING_TOKEN":
				extraCodeValue = ExtraCode.MISSING_TOKEN;
				break;
			case "MISSING_USER_CODE":
				extraCodeValue = ExtraCode.MISSING_USER_CODE;
				break;
			case "MISSING_VERIFICATION_URI":
				extraCodeValue = ExtraCode.MISSING_VERIFICATION_URI;
				break;
			case "REFRESH_TOKEN_NOT_FOUND":
				extraCodeValue = ExtraCode.REFRESH_TOKEN_NOT_FOUND;
				break;
			case "UNKNOWN":
				extraCodeValue = ExtraCode.UNKNOWN;
				break;
			case "USER_CODE_EXPIRED":
				extraCodeValue = ExtraCode.USER_CODE_EXPIRED;
				break;
			case "USER_EXPIRED":
				extraCodeValue = ExtraCode.USER_EXPIRED;
				break;
			case "USER_LOCKED":
				extraCodeValue = ExtraCode.USER_LOCKED;
				break;
			case "USER_NOT_FOUND":
				extraCodeValue = ExtraCode.USER_NOT_FOUND;
				break;
			// Unlisted extra codes map to NONE, not to UNKNOWN.
			default:
				extraCodeValue = ExtraCode.NONE;
			}
		}
		extraCode = extraCodeValue;
	}

	/**
	 * Packs the category, main and extra codes into bits 16 to 23, 8 to 15 and 0 to 7. For LOGIN
	 * (0), INVALID_GRANT (3) and USER_LOCKED (48), the result is (0 << 16) | (3 << 8) | 48 = 816,
	 * or 0x000330. An all-NONE error gives 0xFFFFFF. Each & 0xff trims a code to one byte, so the
	 * result is never negative and at most 0xFFFFFF.
	 */
	public final int packedCode()
	{
		return ((errType.code & 0xff) << 16) | ((mainCode.code & 0xff) << 8) | (extraCode.code & 0xff);
	}

	/**
	 * Builds an error without parsing strings, for example a REFRESH failure with SERVER_ERROR;
	 * the extra code is always NONE. packedCode dereferences both arguments, so they must not be
	 * null.
	 */
	public MwLoginError(ErrType errType, MainCode mainCode)
	{
		this.errType = errType;
		this.mainCode = mainCode;
		this.extraCode = ExtraCode.NONE;
	}

	/**
	 * Produces an error whose three fields are all NONE, which packs to 0xFFFFFF.
	 */
	@SuppressWarnings("unused")
	public MwLoginError()
	{
		this(ErrType.NONE, MainCode.NONE);
	}
}
