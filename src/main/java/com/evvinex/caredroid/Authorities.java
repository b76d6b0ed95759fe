package com.evvinex.caredroid;

import java.util.concurrent.atomic.AtomicInteger;

public final class Authorities {

    public static final String INTENT = buildAuthority("intent");

    public static final String ACTION = buildAuthority("action");

    public static final String EXTRAS = buildAuthority("extra");

    public static final String STATE = buildAuthority("state");

    public static final String KEY = buildAuthority("key");

    public static final String TOKEN = buildAuthority("token");

    /**
     * Starts at 1 so that item ids are never 0.
     */
    public static final AtomicInteger sNextGeneratedItemId = new AtomicInteger(1);

    public static String buildAuthority(String name) {
        return "com.evvinex.caredroid.carecore." + name;
    }

    /**
     * Creates a safe action for a receiver / intent, warranting that it will not collide with other existing actions
     * associated with CareCore
     * 
     * @param className
     *            The name of the class the action is attached to
     * @return The safe action
     */
    public static String createAction(String className) {
        StringBuilder sb = new StringBuilder();
        sb.append(ACTION);
        sb.append(".");
        sb.append(className);
        return sb.toString();
    }

    /**
     * Creates a safe extra const, warranting that it will not collide with other extras
     * 
     * @param extraName
     *            The name of the extra const
     * @return The safe extra const
     */
    public static String createExtraConst(String extraName) {
        StringBuilder sb = new StringBuilder();
        sb.append(EXTRAS);
        sb.append(".");
        sb.append(extraName);
        return sb.toString();
    }

    /**
     * Creates a unique item id
     * 
     * @return A unique item id
     */
    public static int createItemId() {
        // Ids run 1..0xFFFFFF and then repeat, so they are unique only until the counter wraps.
        return randomize(sNextGeneratedItemId);
    }

    /**
     * Creates a safe key const for common values, warranting that it will not collide with other keys from the application
     * 
     * @param className
     *            The name of the concerned class
     * @param keyName
     *            The name of the key
     * @return The safe key
     */
    public static String createKeyConst(String className, String keyName) {
        StringBuilder sb = new StringBuilder();
        sb.append(KEY);
        sb.append(".");
        sb.append(className);
        sb.append(".");
        sb.append(keyName);
        return sb.toString();
    }

    /**
     * Creates a safe loader id, warranting that it will not collide with other loader ids
     * 
     * @param className
     *            The name of the class to use as hash
     * @param classFragment
     *            A fragment of the class
     * @return The created loader id
     */
    public static int createLoaderId(String className, String classFragment) {
        final StringBuilder sb = new StringBuilder();
        sb.append("com.evvinex.caredroid.carecore.loader");
        sb.append(".");
        sb.append(className);
        sb.append(".");
        sb.append(classFragment);
        // String hashCode can collide, so distinct names are not guaranteed to give distinct ids.
        return sb.toString().hashCode();
    }

    /**
     * Creates a safe notification id, warranting that it will not collide with other notification ids
     * 
     * @param className
     *            The name of the class to use as hash
     * @param classFragment
     *            A fragment of the class
     * @return The created notification id
     */
    public static int createNotificationId(String className, String classFragment) {
        final StringBuilder sb = new StringBuilder();
        sb.append("com.evvinex.caredroid.carecore.notification");
        sb.append(".");
        sb.append(className);
        sb.append(".");
        sb.append(classFragment);
        return sb.toString().hashCode();
    }

    /**
     * Creates a request id in the range 0..0xFFFF from the class and request names
     * 
     * @param className
     *            The name of the class
     * @param requestName
     *            The name of the request
     * @return The created request id
     */
    public static int createRequestId(String className, String requestName) {
        StringBuilder sb = new StringBuilder();
        sb.append(INTENT);
        sb.append(".");
        sb.append(className);
        sb.append(".");
        sb.append(requestName);
        // Worked example: a hash of -70000 gives abs 70000, and 70000 & 0xFFFF is 4464. The mask
        // keeps the result in 0..0xFFFF even when abs(Integer.MIN_VALUE) stays negative.
        return Math.abs(sb.toString().hashCode()) & 0xFFFF;
    }

    /**
     * Creates a safe state const for common values, warranting that it will not collide with other states from the application
     * 
     * @param className
     *            The name of the concerned class
     * @param stateName
     *            The name of the state
     * @return The safe state
     */
    public static String createStateConst(String className, String stateName) {
        StringBuilder sb = new StringBuilder();
        sb.append(STATE);
        sb.append(".");
        sb.append(className);
        sb.append(".");
        sb.append(stateName);
        return sb.toString();
    }

    /**
     * Creates a safe token const for common values, warranting that it will not collide with other tokens from the application
     * 
     * @param className
     *            The name of the concerned class
     * @param tokenName
     *            The name of the token
     * @return The safe token
     */
    public static String createTokenConst(String className, String tokenName) {
        StringBuilder sb = new StringBuilder();
        sb.append(TOKEN);
        sb.append(".");
        sb.append(className);
        sb.append(".");
        sb.append(tokenName);
        return sb.toString();
    }

    // Returns the current id and advances it, wrapping back to 1 after 0xFFFFFF
    public static synchronized int randomize(AtomicInteger nextId) {
        // This is a compare-and-set retry loop. The synchronized modifier also serialises callers
        // on the class.
        for (;;) {
            int id = nextId.get();
            int newId = id + 1;
            // Wrapping from 0xFFFFFF back to 1 keeps ids positive and never 0.
            if (newId > 0xFFFFFF) {
                newId = 1;
            }
            if (nextId.compareAndSet(id, newId)) {
                return id;
            }
        }
    }
}
