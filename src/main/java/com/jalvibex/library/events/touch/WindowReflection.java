/*
 * Finds private framework fields by reflection and caches each Field once it has been found and
 * made accessible. The window manager's global object, its views list and a PopupWindow's touch
 * interceptor are read through these fields by the touch overlay. The views and roots fields are
 * looked up on the class of the first global object passed in.
 */
package com.jalvibex.library.events.touch;

import android.view.View;
import android.widget.PopupWindow;

import com.jalvibex.library.util.ReflectUtils2;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WindowReflection {

    private static Field mGlobalField;
    private static Field mViewsField;
    private static Field mRootsField;
    private static Field mTouchInterceptorField;

    public static Field getGlobalField() throws ClassNotFoundException, NoSuchFieldException {
        if (mGlobalField == null) {
            mGlobalField = ReflectUtils2.getField(Class.forName("android.view.WindowManagerImpl"), "mGlobal");
            mGlobalField.setAccessible(true);
        }
        return mGlobalField;
    }

    public static Field getTouchInterceptorField() throws NoSuchFieldException {
        if (mTouchInterceptorField == null) {
            mTouchInterceptorField = ReflectUtils2.getField(PopupWindow.class, "mTouchInterceptor");
            mTouchInterceptorField.setAccessible(true);
        }
        return mTouchInterceptorField;
    }

    @SuppressWarnings("unchecked")
    public static List<?> getViewList(Object global) throws NoSuchFieldException, IllegalAccessException {
        Field viewsField = getViewsField(global);
        Object value = viewsField.get(global);
        if (value instanceof List) {
            return (List<View>) value;
        }
        // An array value is copied into a new ArrayList, so callers get a List in either case.
        if (value instanceof View[]) {
            return new ArrayList<>(Arrays.asList((View[])value));
        }
        // Any other value, null included, yields null, which callers treat as no window list.
        return null;
    }

    public static Field getViewsField(Object global) throws NoSuchFieldException {
        if (mViewsField == null) {
            // Only the first global object's class is searched; later calls reuse the cached Field
            // whatever object they pass.
            mViewsField = ReflectUtils2.getField(global.getClass(), "mViews");
            mViewsField.setAccessible(true);
        }
        return mViewsField;
    }

    public static Field getRootsField(Object global) throws NoSuchFieldException {
        if (mRootsField == null) {
            mRootsField = ReflectUtils2.getField(global.getClass(), "mRoots");
            mRootsField.setAccessible(true);
        }
        return mRootsField;
    }
}
