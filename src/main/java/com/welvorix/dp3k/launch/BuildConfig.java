package com.welvorix.dp3k.launch;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
