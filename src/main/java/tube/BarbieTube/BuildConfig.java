package tube.BarbieTube;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
