package com.elvator.velmerio;

public final class Manifest {
  public static final class permission {
    /**
     * This permission name is prefixed with the com.elvator.velmerio package.
     */
    public static final String JPUSH_MESSAGE = "com.elvator.velmerio.permission.JPUSH_MESSAGE";
  }
}
