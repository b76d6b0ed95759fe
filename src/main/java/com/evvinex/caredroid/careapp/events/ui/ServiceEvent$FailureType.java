/*
 * Lists the three kinds of camera failure that a ServiceEvent can report.
 */
package com.evvinex.caredroid.careapp.events.ui;

public enum ServiceEvent$FailureType {
        CAMERA_FAILURE,
        CAMERA_BUSY,
        CAMERA_NOT_AVAILABLE,
    }
