package com.evvinex.caredroid.careapp;

public final class BuildConfig {
    public static final String[] CARE_APP_ALL_ENDPOINTS = new String[] { "https://endpoint.example" };
}
