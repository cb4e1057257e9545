package secure.t47.taskbell;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
