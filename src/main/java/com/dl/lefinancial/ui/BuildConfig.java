package com.dl.lefinancial.ui;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
