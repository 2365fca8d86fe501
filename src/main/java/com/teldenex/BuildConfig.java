package com.teldenex;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {

    /** Whether we are in debug mode */
    public static final boolean DEBUG = true;
}
