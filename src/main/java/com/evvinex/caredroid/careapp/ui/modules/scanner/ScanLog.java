/*
 * Provides logging entry points for the scanner code whose bodies are all empty, so every call,
 * including the ScanLog.v calls in the fragments, has no effect beyond evaluating its arguments.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner;

public class ScanLog {

    // -- Logging disabled

    public static void d(String message) {}
    public static void i(String message) {}
    public static void e(String message) {}
    public static void w(String message) {}
    public static void w(String message, final Exception ex) {}
    public static void e(final String message, final Exception ex) {}
    public static void v(String message) {}
    public static void format(String message, Object ... args) {}
    public static void e(final Exception ex) {}
}
