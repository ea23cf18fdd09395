package org.lorranor.iGame_360;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
