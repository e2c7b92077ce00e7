package br.com.solvovia.ifood.braz;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
