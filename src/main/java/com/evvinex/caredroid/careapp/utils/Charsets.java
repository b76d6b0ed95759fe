package com.evvinex.caredroid.careapp.utils;

import java.nio.charset.Charset;

public final class Charsets {

    public static final Charset UTF_8 = Charset.forName("UTF-8");

    private Charsets() {
    }
}
