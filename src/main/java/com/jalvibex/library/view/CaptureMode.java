package com.jalvibex.library.view;

/**
 * Kind of area to capture
 */
public enum CaptureMode
{
    /**
     * Nothing to capture
     */
    None,
    /**
     * Capture the collected rects
     */
    Rects,
    /**
     * Capture the whole screen
     */
    WholeScreen
}
