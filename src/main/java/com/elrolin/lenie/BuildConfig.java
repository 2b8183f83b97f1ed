package com.elrolin.lenie;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
