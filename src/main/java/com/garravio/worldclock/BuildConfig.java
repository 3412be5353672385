package com.garravio.worldclock;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
