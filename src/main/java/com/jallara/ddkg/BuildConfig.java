package com.jallara.ddkg;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
