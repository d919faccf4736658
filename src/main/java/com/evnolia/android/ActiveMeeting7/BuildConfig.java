package com.evnolia.android.ActiveMeeting7;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
