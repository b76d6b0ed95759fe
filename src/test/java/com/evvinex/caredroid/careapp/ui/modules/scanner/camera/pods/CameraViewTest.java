package com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceView;

import org.robolectric.RuntimeEnvironment;

import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.CameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.CameraView;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.SimpleCameraHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CameraViewTest {

    static class RecordingHost extends SimpleCameraHost {
        final List<byte[]> pictures = new ArrayList<>();
        boolean focusAvailable;

        RecordingHost(Context context) {
            super(context);
        }

        @Override
        public void autoFocusAvailable() {
            focusAvailable = true;
        }

        @Override
        public void saveImage(byte[] image) {
            pictures.add(image);
            super.saveImage(image);
        }
    }

    @After
    public void tearDown() {
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void cameraViewOpensCameraAndHandsPictureToHost() {
        final Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        final Context context = RuntimeEnvironment.getApplication();
        final RecordingHost host = new RecordingHost(context);
        final CameraHost built = new SimpleCameraHost.Builder(host).cameraId(0).useFullBleedPreview(true).build();

        final CameraView view = new CameraView(context);
        view.setHost(built);
        view.onResume();
        final SurfaceView surface = (SurfaceView) view.getChildAt(0);
        view.surfaceCreated(surface.getHolder());

        final Camera camera = view.getCamera();
        assertNotNull(camera);
        assertTrue(shadowOf(camera).isPreviewing());
        assertTrue(host.focusAvailable);

        view.takePicture();
        assertEquals(1, host.pictures.size());
        assertNotNull(host.getLastSavedImage());
        // Not single-shot: the preview runs again after the picture.
        assertTrue(shadowOf(camera).isPreviewing());

        view.onPause();
        assertTrue(shadowOf(camera).isReleased());
    }
}
