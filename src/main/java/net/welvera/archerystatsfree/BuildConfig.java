package net.welvera.archerystatsfree;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
