/*
 * Player error kinds, each with a fixed numeric code: 0 to 10, with NONE set to Integer.MAX_VALUE.
 */
package com.torteria.tvbox.player;

public enum TVBoxPlayerError {
  UNSPECIFIED(0),
  BLOCKED(1),
  NO_LICENSE(2),
  NO_LICENSE_RENEWAL(3),

  CANNOT_START(4),

  NO_LICENSE_SERVER_ERROR(5),
  BAD_SERVER_RESPONSE(6),

  UDP_FAILED(7),

  SOURCE_FAILURE(8),
  BEHIND_LIVE_WIN(9),
  HTTP_FAILED(10),

  NONE(Integer.MAX_VALUE);

  public final int code;

  TVBoxPlayerError(final int codeIn) { code = codeIn; }
}
