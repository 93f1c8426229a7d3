package com.fenvatia.ccbusiness;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
