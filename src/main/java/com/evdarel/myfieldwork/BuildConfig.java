package com.evdarel.myfieldwork;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
