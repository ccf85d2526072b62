package com.evtetec.fun;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    /**
     * Equals the application id in BuildConfig; both come from the build.
     */
    public static final String microcontent_goo = "com.evtetec.microcontent_goo";
  }
}
