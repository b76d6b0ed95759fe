/*
 * Looks up hidden Android framework fields and methods by name through reflection and caches each
 * handle in a static field after making it accessible. Each getter searches on its first call and
 * returns the cached handle on later ones. A failed lookup throws and leaves the cache null, so
 * the next call searches again. lookupWrappedDrawableField is the exception: it makes a single
 * attempt, logs a failure and from then on returns whatever was cached.
 */
package com.jalvibex.library.capture;

import android.graphics.Canvas;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.view.ViewOverlay;

import com.jalvibex.library.util.Logger2;
import com.jalvibex.library.util.ReflectUtils2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectionAccessor {
    private final static String TAG = "j";

    private static Field dependencySortedChildrenField;
    private static Field privateFlagsField;
    private static Method dispatchDrawMethod;
    private static Method drawBackgroundMethod;
    private static Method overlayViewMethod;
    private static Method overlayIsEmptyMethod;
    private static Field rippleField;
    private static Field backgroundField;
    private static Field rippleActiveField;
    private static Field backgroundActiveField;
    private static Field exitingRipplesCountField;
    private static Field surfaceField;
    private static Field wrappedDrawableField;
    private static Method viewRootImplMethod;
    /**
     * Used only by lookupWrappedDrawableField, to mark that its single lookup attempt has been
     * made.
     */
    private static boolean initialized;

    /**
     * The field is taken from the class of the first child passed in; later calls get that cached
     * Field even when they pass a view of another class.
     */
    public static Field getDependencySortedChildrenField(View child) throws NoSuchFieldException {
        if (dependencySortedChildrenField == null) {
            final String mDependencySortedChildrenFieldName = "mDependencySortedChildren";

            // getDeclaredField searches only the concrete class itself and not its superclasses,
            // and throws NoSuchFieldException when the field is absent.
            dependencySortedChildrenField = child.getClass().getDeclaredField(mDependencySortedChildrenFieldName);
            dependencySortedChildrenField.setAccessible(true);
        }

        return dependencySortedChildrenField;
    }

    /**
     * Looked up on View.class through ReflectUtils2, so it does not depend on any particular view
     * instance.
     */
    public static Field getPrivateFlagsField() throws NoSuchFieldException {
        if (privateFlagsField == null) {
            final String mPrivateFlagsFieldName = "mPrivateFlags";

            privateFlagsField = ReflectUtils2.findField(View.class, mPrivateFlagsFieldName);
            privateFlagsField.setAccessible(true);
        }

        return privateFlagsField;
    }

    /**
     * Taking a Canvas parameter, the method is resolved from View.class and can then be invoked on
     * any view.
     */
    public static Method getDispatchDrawMethod() throws NoSuchMethodException {
        if (dispatchDrawMethod == null) {
            final String dispatchDrawMethodName = "dispatchDraw";
            
            dispatchDrawMethod = ReflectUtils2.findMethod(View.class, dispatchDrawMethodName, Canvas.class);
            dispatchDrawMethod.setAccessible(true);
        }

        return dispatchDrawMethod;
    }

    /**
     * Resolved on View.class with a Canvas parameter, in the same way as dispatchDraw.
     */
    public static Method getDrawBackgroundMethod() throws NoSuchMethodException {
        if (drawBackgroundMethod == null) {
            final String drawBackgroundMethodName = "drawBackground";
            
            drawBackgroundMethod = ReflectUtils2.findMethod(View.class, drawBackgroundMethodName, Canvas.class);
            drawBackgroundMethod.setAccessible(true);
        }

        return drawBackgroundMethod;
    }

    /**
     * The method takes no arguments and is looked up on ViewOverlay.
     */
    public static Method getOverlayIsEmptyMethod() throws NoSuchMethodException {
        if (overlayIsEmptyMethod == null) {
            final String isEmptyMethodName = "isEmpty";
            
            overlayIsEmptyMethod = ReflectUtils2.findMethod(ViewOverlay.class, isEmptyMethodName);
            overlayIsEmptyMethod.setAccessible(true);
        }

        return overlayIsEmptyMethod;
    }
    
    /**
     * Like isEmpty, it has no parameters and is resolved on ViewOverlay.
     */
    public static Method getOverlayViewMethod() throws NoSuchMethodException {
        if (overlayViewMethod == null) {
            final String getOverlayViewMethodName = "getOverlayView";
            overlayViewMethod = ReflectUtils2.findMethod(ViewOverlay.class, getOverlayViewMethodName);
            overlayViewMethod.setAccessible(true);
        }

        return overlayViewMethod;
    }

    /**
     * This getter and the next three look up fields declared for RippleDrawable, each cached on
     * its own.
     */
    public static Field getRippleField() throws NoSuchFieldException {
        if (rippleField == null) {
            final String rippleFieldName = "mRipple";

            rippleField = ReflectUtils2.findField(RippleDrawable.class, rippleFieldName);
            rippleField.setAccessible(true);
        }

        return rippleField;
    }

    /**
     * Uses the same RippleDrawable lookup as mRipple, but for the mBackground field.
     */
    public static Field getRippleBackgroundField() throws NoSuchFieldException {
        if (backgroundField == null) {
            final String backgroundFieldName = "mBackground";
            
            backgroundField = ReflectUtils2.findField(RippleDrawable.class, backgroundFieldName);
            backgroundField.setAccessible(true);
        }

        return backgroundField;
    }

    /**
     * The lookup runs once per process unless it fails, in which case the next call retries it.
     */
    public static Field getRippleActiveField() throws NoSuchFieldException {
        if (rippleActiveField == null) {
            final String rippleActiveFieldName = "mRippleActive";
            
            rippleActiveField = ReflectUtils2.findField(RippleDrawable.class, rippleActiveFieldName);
            rippleActiveField.setAccessible(true);
        }

        return rippleActiveField;
    }


    public static Field getBackgroundActiveField() throws NoSuchFieldException {
        if (backgroundActiveField == null) {
            final String backgroundActiveFieldName = "mBackgroundActive";
            
            backgroundActiveField = ReflectUtils2.findField(RippleDrawable.class, backgroundActiveFieldName);
            backgroundActiveField.setAccessible(true);
        }

        return backgroundActiveField;
    }

    /**
     * Cached on the first successful call, like the other RippleDrawable fields.
     */
    public static Field getExitingRipplesCountField() throws NoSuchFieldException {
        if (exitingRipplesCountField == null) {
            final String exitingRippleCountFieldName = "mExitingRipplesCount";
            
            exitingRipplesCountField = ReflectUtils2.findField(RippleDrawable.class, exitingRippleCountFieldName);
            exitingRipplesCountField.setAccessible(true);
        }

        return exitingRipplesCountField;
    }

    /**
     * Searched from the class of the first target passed; later targets of another class still get
     * that cached Field.
     */
    public static Field getSurfaceField(Object target) throws NoSuchFieldException {
        if (surfaceField == null) {
            final String surfaceFieldName = "mSurface";
            
            surfaceField = ReflectUtils2.findField(target.getClass(), surfaceFieldName);
            surfaceField.setAccessible(true);
        }

        return surfaceField;
    }

    /**
     * The search is scoped to the wrapper class's package; the Field found first is returned even
     * when a later call passes another wrapper class.
     */
    public static Field getWrappedDrawableField(Class wrapperClazz) throws NoSuchFieldException {
        if (wrappedDrawableField == null) {
            final String wrappedDrawableFieldName = "mDrawable";
            
            wrappedDrawableField = ReflectUtils2.findPackageField(wrapperClazz.getPackage(), wrapperClazz, wrappedDrawableFieldName);
            wrappedDrawableField.setAccessible(true);
        }

        return wrappedDrawableField;
    }

    public static Method getViewRootImplMethod() throws NoSuchMethodException {
        if (viewRootImplMethod == null) {
            final String getViewRootImplMethodName = "getViewRootImpl";
            
            viewRootImplMethod = ReflectUtils2.findMethod(View.class, getViewRootImplMethodName);
            viewRootImplMethod.setAccessible(true);
        }

        return viewRootImplMethod;
    }

    /**
     * Calls getWrappedDrawableField at most once; if that fails, the error is logged and null is
     * returned on this and every later call without retrying.
     */
    public static Field lookupWrappedDrawableField(Class wrapperClazz) {
        if (!initialized) {
            try {
                getWrappedDrawableField(wrapperClazz);
            }
            catch (NoSuchFieldException ex) {
                Logger2.error(TAG, "Failed to initialize sClipDrawableWrappedDrawableField", ex);
            }

            // Set after success or failure alike, which is what stops any retry.
            initialized = true;
        }

        return wrappedDrawableField;
    }
}
