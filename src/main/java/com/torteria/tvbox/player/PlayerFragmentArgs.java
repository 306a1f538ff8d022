/*
 * Reads the rotateToExit flag from a navigation bundle into a map and compares instances by that
 * flag. fromBundle always stores a value, false when the key is absent. Because of that,
 * getRotateToExit can unbox without a null for any instance built through fromBundle.
 */
package com.torteria.tvbox.player;

import android.os.Bundle;

public class PlayerFragmentArgs {
  public final java.util.HashMap values = new java.util.HashMap();

  private PlayerFragmentArgs() { }

  public static PlayerFragmentArgs fromBundle(Bundle bundle) {
    com.torteria.tvbox.player.PlayerFragmentArgs __result = new com.torteria.tvbox.player.PlayerFragmentArgs();
    // The class loader is set on the bundle before any value is read from it.
    bundle.setClassLoader(com.torteria.tvbox.player.PlayerFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("rotateToExit")) {
      boolean rotateToExit;
      rotateToExit = bundle.getBoolean("rotateToExit");
      __result.values.put("rotateToExit", rotateToExit);
    } else {
      __result.values.put("rotateToExit", false);
    }
    return __result;
  }

  public final boolean getRotateToExit() {
    return (boolean) values.get("rotateToExit");
  }

  @Override
  public final boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    if (object == null || getClass() != object.getClass()) {
      return false;
    }
    com.torteria.tvbox.player.PlayerFragmentArgs that = (com.torteria.tvbox.player.PlayerFragmentArgs) object;
    if (values.containsKey("rotateToExit") != that.values.containsKey("rotateToExit")) {
      return false;
    }
    if (getRotateToExit() != that.getRotateToExit()) {
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    int result = 1;
    // Only the flag feeds the hash: true gives 31 + 1 = 32 and false gives 31.
    result = 31 * result + (getRotateToExit() ? 1 : 0);
    return result;
  }

  @Override
  public final String toString() {
    return "PlayerFragmentArgs{"
        + "rotateToExit=" + getRotateToExit()
        + "}";
  }
}
