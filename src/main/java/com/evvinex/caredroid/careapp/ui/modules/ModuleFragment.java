package com.evvinex.caredroid.careapp.ui.modules;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a fragment as the screen of one or more modules for one action ("view", "viewer" or
 * "edit"); the module registry (generated.Modules) lists the same pairs.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface ModuleFragment {

    enum ViewType {
        DEFAULT,
        MODAL
    }

    /**
     * Module names, as returned by the module's Config.getName().
     */
    String[] name();

    String action();

    ViewType type() default ViewType.DEFAULT;
}
