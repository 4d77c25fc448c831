package com.my.zjjh1.mzyw;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
