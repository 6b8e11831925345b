package com.example.Calligraphy;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
