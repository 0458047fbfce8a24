package com.obterio.TotalAntiVirusScannerAndRemover;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
