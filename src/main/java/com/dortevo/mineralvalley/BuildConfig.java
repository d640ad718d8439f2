package com.dortevo.mineralvalley;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
