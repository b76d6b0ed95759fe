package com.jalvibex.library.capture;

public enum CaptureMode {
    Video,
    SingleFrame
}
