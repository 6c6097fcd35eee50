package com.pelvevia.goal;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
