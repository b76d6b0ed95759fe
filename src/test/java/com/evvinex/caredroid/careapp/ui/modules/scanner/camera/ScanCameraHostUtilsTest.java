package com.evvinex.caredroid.careapp.ui.modules.scanner.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.hardware.Camera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScanCameraHostUtilsTest {

    @After
    public void tearDown() {
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void previewSizeKeepsTheScreenRatioBeforeThePixelCount() {
        final Camera camera = Camera.open();
        final Camera.Parameters parameters = camera.getParameters();
        final ShadowCamera.ShadowParameters shadow = shadowOf(parameters);
        shadow.initSupportedPreviewSizes();
        shadow.addSupportedPreviewSize(1024, 768);   // 4:3, closest pixel count, wrong ratio
        shadow.addSupportedPreviewSize(1280, 720);   // 16:9
        shadow.addSupportedPreviewSize(1920, 1080);  // 16:9

        // A 1080 x 1920 portrait screen is 16:9 once turned to the camera's landscape.
        final Rect preview = new Rect();
        ScanCameraHostUtils.computeBestPreviewSizeValue(parameters, new Rect(0, 0, 1080, 1920), preview);
        assertEquals(new Rect(0, 0, 1920, 1080), preview);

        // A smaller screen of the same ratio takes the 16:9 size nearest in pixels.
        ScanCameraHostUtils.computeBestPreviewSizeValue(parameters, new Rect(0, 0, 720, 1280), preview);
        assertEquals(new Rect(0, 0, 1280, 720), preview);

        // Frames are five eighths of the screen, kept in range.
        assertEquals(675, ScanCameraHostUtils.findDimensionInRange(1080, 240, 1200));
        assertEquals(240, ScanCameraHostUtils.findDimensionInRange(200, 240, 1200));
        camera.release();
    }
}
