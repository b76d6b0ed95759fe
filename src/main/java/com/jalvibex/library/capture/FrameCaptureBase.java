package com.jalvibex.library.capture;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.view.WindowManager;

import com.jalvibex.library.Jalvibex2;
import com.jalvibex.library.Orientation;
import com.jalvibex.library.state.PlaneStride;
import com.jalvibex.library.state.RecordingState;
import com.jalvibex.library.data.ActivityThemeInfo;
import com.jalvibex.library.util.DeviceInfoProvider;
import com.jalvibex.library.util.ObjectUtils;
import com.jalvibex.library.util.ScreenSize;
import com.jalvibex.library.util.gui.ThemeInfoResolver;
import com.jalvibex.library.view.ExpiringFlag;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

@SuppressWarnings({"WeakerAccess", "UnusedParameters", "deprecation", "deprecation", "unused", "unused", "unused"})
public abstract class FrameCaptureBase extends BaseFrameProcessor {
    public volatile ScreenSize screenSize;
    public volatile float scale;

    public Canvas canvas;

    public final ScreenCapture eventSink;
    public final Handler handler;

    public boolean dirty;
    public final ExpiringFlag fastThrottle;
    public final ExpiringFlag slowThrottle;
    public final ExpiringFlag mediumThrottle;

    public int lastOrientation;

    public final Paint paint = new Paint();
    public final Rect contentRect = new Rect();
    public final Rect insetRect = new Rect();
    public final Rect scratchRect = new Rect();
    public PaintFlagsDrawFilter drawFilter;

    public Integer frameCount;

    public Long timestampMs;
    public Orientation settings;

    public final LruCache<String, ActivityThemeInfo> themeCache = new LruCache<>(10);

    public final RecordingState state = new RecordingState();
    public volatile Bitmap bitmap;
    public ByteBuffer pixelBuffer;
    public PlaneStride frameEncoder;

    public final ArrayList<Long> frameTimes = new ArrayList<>();
    public final WeakHashMap<View, Rect> viewBounds = new WeakHashMap<>();
    public final ArrayList<Map.Entry<String, Long>> pendingEvents = new ArrayList<>();

    public final int[] locationBuffer = new int[2];

    public final View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            forgetViewBounds(v);
        }
    };

    public FrameCaptureBase(FrameWriter frameWriter, Handler handler, ScreenCapture eventSink) {
        super(frameWriter);

        // Three throttles, at 100, 250 and 500 ms.
        this.fastThrottle = new ExpiringFlag(100, ExpiringFlag.Mode.Both);
        this.mediumThrottle = new ExpiringFlag(250, ExpiringFlag.Mode.Both);
        this.slowThrottle = new ExpiringFlag(500, ExpiringFlag.Mode.Both);

        // -1 means no orientation has been seen yet.
        this.lastOrientation = -1;
        this.handler = handler;
        this.eventSink = eventSink;
    }

    public void updateScale(CaptureMode mode) {
        DeviceInfoProvider deviceInfoProvider = Jalvibex2.getInstance().getDeviceInfoProvider();
        Application application = Jalvibex2.getInstance().getApplication();
        ScreenSize screenSize = deviceInfoProvider.getScreenSize(application, mode);
        DisplayMetrics dm = deviceInfoProvider.getDisplayMetrics(application);
        // The ratio of the display's longer side to the capture width. For example, a 1080x2340
        // display with a 720-wide capture gives 2340 / 720 = 3.25.
        this.scale = (float)Math.max(dm.widthPixels, dm.heightPixels) / screenSize.getWidth();
        this.screenSize = new ScreenSize(dm.widthPixels, dm.heightPixels);
    }

    // Reallocates only when the target size changes, and returns true in that case so callers
    // rebuild anything sized to the old bitmap.
    public boolean prepareBitmap(CaptureMode mode) {
        DeviceInfoProvider deviceInfoProvider = Jalvibex2.getInstance().getDeviceInfoProvider();
        Application application = Jalvibex2.getInstance().getApplication();
        ScreenSize screenSize = deviceInfoProvider.getScreenSize(application, mode);
        int verticalPadding = deviceInfoProvider.getFrameInset(application, mode);

        if (bitmap == null || bitmap.getWidth() != screenSize.getWidth() || bitmap.getHeight() != screenSize.getHeight()) {
            if (bitmap != null) {
                bitmap.recycle();
            }

            bitmap = Bitmap.createBitmap(screenSize.getWidth(), screenSize.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);

            // The inset is applied to the top and bottom of insetRect and to the left and right of
            // contentRect. Their other edges keep whatever values they already had.
            int insetValue = verticalPadding;
            insetRect.right = screenSize.getWidth();
            insetRect.top = insetValue;
            insetRect.bottom = screenSize.getHeight() - insetValue;

            contentRect.left = insetValue;
            contentRect.right = screenSize.getWidth() - insetValue;
            contentRect.bottom = screenSize.getHeight();

            int expectedSize = bitmap.getHeight() * bitmap.getRowBytes();
            // The direct buffer is kept when its capacity already equals height × rowBytes. For
            // example, 720×1280 ARGB_8888 with 2880 row bytes gives 3,686,400 bytes.
            if (pixelBuffer == null || pixelBuffer.capacity() != expectedSize) {
                pixelBuffer = ByteBuffer.allocateDirect(bitmap.getHeight() * bitmap.getRowBytes());
            }

            frameEncoder = new PlaneStride(bitmap.getRowBytes(), 4);
            return true;
        }

        return false;
    }

    public void forgetViewBounds(View view) {
        synchronized (viewBounds) {
            viewBounds.remove(view);
        }
    }

    public static boolean isOverlayWindow(View view) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        // Despite its name, this returns true for the base application window type. It throws
        // ClassCastException if the params aren't window layout params.
        return params.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION;

    }

    // Returns the value of the first event whose key matches the sentinel, ignoring case, or null
    // when none matches.
    public static Long findTimestamp(ArrayList<Map.Entry<String, Long>> events, String sentinel) {
        for (int i = 0; i < events.size(); i++) {
            Map.Entry<String, Long> event = events.get(i);
            if (sentinel.equalsIgnoreCase(event.getKey())) {
                return event.getValue();
            }
        }

        return null;
    }

    public ActivityThemeInfo getThemeInfo(Activity activity) {
        // The cache is keyed by instance key and holds at most 10 entries, the least recently used
        // being dropped first.
        String key = ObjectUtils.getInstanceKey(activity);
        ActivityThemeInfo themeInfo = themeCache.get(key);
        if (themeInfo == null) {
            themeInfo = ThemeInfoResolver.fromActivity(activity);
            themeCache.put(key, themeInfo);
        }

        return themeInfo;
    }

    public ActivityThemeInfo getThemeInfo(Resources.Theme appTheme) {
        String key = ObjectUtils.getInstanceKey(appTheme);
        ActivityThemeInfo themeInfo = themeCache.get(key);
        if (themeInfo == null) {
            themeInfo = ThemeInfoResolver.fromTheme(appTheme);
            themeCache.put(key, themeInfo);
        }

        return themeInfo;
    }

    // Bounds are cached until the view's next layout change. The listener is removed before it is
    // added so it is never registered twice. The WeakHashMap lets detached views be collected.
    public Rect getViewBounds(View view) {
        synchronized (viewBounds) {
            Rect bounds = viewBounds.get(view);
            if (bounds == null) {
                view.getLocationOnScreen(locationBuffer);
                bounds = new Rect(
                        locationBuffer[0],
                        locationBuffer[1],
                        locationBuffer[0] + view.getWidth(),
                        locationBuffer[1] + view.getHeight());

                viewBounds.put(view, bounds);
                view.removeOnLayoutChangeListener(layoutListener);
                view.addOnLayoutChangeListener(layoutListener);
            }

            return bounds;
        }
    }

    public static boolean isExcludedActivity(Activity activity) {
        return Jalvibex2.excludedActivities.contains(activity.getClass());
    }

    // True when the sizes match directly or with width and height swapped, as after a rotation.
    public static boolean isSameSizeSwapped(int screenWidth, int displayWidth, int screenHeight, int displayHeight) {
        return (screenWidth == displayWidth && screenHeight == displayHeight) ||
                (screenWidth == displayHeight && screenHeight == displayWidth);
    }
}
