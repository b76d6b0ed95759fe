/*
 * Base class that the native-library wrappers extend; it holds one shared static integer.
 */
package com.evvinex.caredroid;

public class CareJniWrapper {

    public static int defaultValue = 0;

}
