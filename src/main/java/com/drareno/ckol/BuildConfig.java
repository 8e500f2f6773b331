package com.drareno.ckol;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
