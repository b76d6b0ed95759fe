package com.evvinex.caredroid.careapp.utils;

/**
 * Frame-rate meter held by the scanner views.
 */
public class FpsMeter {
}
