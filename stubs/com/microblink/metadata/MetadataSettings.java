// Stand-in for the Microblink BlinkID SDK (device-side recognizer, not served by any registry).
// Which metadata the recognizer reports; the stand-in reports none.
package com.microblink.metadata;

public class MetadataSettings {
    public void setDetectionMetadataAllowed(boolean allowed) {
    }

    public void setOcrMetadataAllowed(boolean allowed) {
    }

    public void setImageMetadataSettings(ImageMetadataSettings settings) {
    }

    public static class ImageMetadataSettings {
        public void setSuccessfulScanFrameEnabled(boolean enabled) {
        }

        public void setDewarpedImageEnabled(boolean enabled) {
        }

        public void setCurrentVideoFrameEnabled(boolean enabled) {
        }
    }
}
