package com.lantelio.zup;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
