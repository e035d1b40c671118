package com.gardatix.dirtysexjokes;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
