package evrotra.meditaterelaxsleep;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "evrotra.meditaterelaxsleep";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "Meditate Relax and Sleep 0.6";
}
