package com.brivotia.mallakydriver;

/**
 * Permission name constants, referenced in code as Manifest.permission.
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission required to receive messaging from the application server.
     */
    public static final String C2D_MESSAGE = "com.brivotia.mallakydriver.permission.C2D_MESSAGE";
  }
}
