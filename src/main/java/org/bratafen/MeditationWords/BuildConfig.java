package org.bratafen.MeditationWords;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
