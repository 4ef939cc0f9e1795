package com.example.eventbus;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
