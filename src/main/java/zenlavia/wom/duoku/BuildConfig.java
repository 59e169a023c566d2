package zenlavia.wom.duoku;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
