package com.evvinex.caredroid.careapp.ui.common.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.ui.ResourcePickerEvent;
import com.evvinex.caredroid.careapp.ui.common.picker.internal.base.Resource;
import com.squareup.otto.Subscribe;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The picker's handling of what the system picker hands back: a picked photo copied into the app's
 * files with its thumbnails, a cancel, and a result with nothing readable.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcePickerTest {

    public static class Events {
        final List<ResourcePickerEvent> mReceived = new ArrayList<>();

        @Subscribe
        public void onPicker(ResourcePickerEvent event) {
            mReceived.add(event);
        }

        ResourcePickerEvent last() {
            return mReceived.get(mReceived.size() - 1);
        }
    }

    @Test
    public void pickedPhotoIsCopiedWithThumbnailsAndCancelsAndFailuresAreTold() throws Exception {
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final ResourcePicker picker = ResourcePicker.getInstance(activity, null);
        final ResourcePicker.Builder builder = ResourcePicker.Builder.create(Resource.Type.IMAGE,
                ResourcePicker.PickerType.IMAGE_CAMERA_OR_GALLERY).withTarget("profile").generateThumbnail();
        final Events events = new Events();
        EventProvider.BUS.register(events);
        try {
            // Without the camera permission only the gallery is offered.
            final ShadowActivity.IntentForResult asked = start(activity, picker, builder);
            assertEquals(Intent.ACTION_CHOOSER, asked.intent.getAction());
            assertNull(asked.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS));

            final File png = new File(activity.getCacheDir(), "picked.png");
            ImageIO.write(new BufferedImage(1200, 600, BufferedImage.TYPE_INT_RGB), "png", png);
            final Uri picked = Uri.parse("content://media/external/images/media/1");
            shadowOf(activity.getContentResolver()).registerInputStream(picked, new FileInputStream(png));
            shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(picked));

            assertTrue(events.mReceived.get(0).isProcessing());
            assertTrue(events.last().mProcessed);
            assertEquals("profile", events.last().mBuilder.getTargetTag());
            final ResourceMediaImage image = (ResourceMediaImage) events.last().mResult;
            assertTrue(new File(image.getFilePathOriginal()).length() > 0);
            final BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(image.getFileThumbnail(), bounds);
            assertEquals(ResourcePicker.THUMBNAIL_SIZE, bounds.outWidth);
            assertTrue(new File(image.getFileThumbnailSmall()).length() > 0);

            shadowOf(activity).receiveResult(start(activity, picker, builder).intent, Activity.RESULT_CANCELED, null);
            assertTrue(events.last().mCancelled);

            shadowOf(activity).receiveResult(start(activity, picker, builder).intent, Activity.RESULT_OK, new Intent());
            assertTrue(events.last().mFailed);
        } finally {
            EventProvider.BUS.unregister(events);
        }
    }

    private static ShadowActivity.IntentForResult start(FragmentActivity activity, ResourcePicker picker, ResourcePicker.Builder builder) {
        picker.start(builder, false);
        return shadowOf(activity).getNextStartedActivityForResult();
    }
}
