package uk.me.thelongmores.ziggurapp;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
