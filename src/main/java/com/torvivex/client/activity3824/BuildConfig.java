package com.torvivex.client.activity3824;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
