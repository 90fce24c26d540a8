package com.galmeren.android.taxiguide;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
