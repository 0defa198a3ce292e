package de.ixvoza.mobiletv;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.dnsnet.mobile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "dnsNetProduction";
  public static final int VERSION_CODE = 60012;
  public static final String VERSION_NAME = "6.2.9";
}
