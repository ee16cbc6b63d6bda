package com.cyvolia.lite;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
