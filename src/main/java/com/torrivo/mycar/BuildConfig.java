package com.torrivo.mycar;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
