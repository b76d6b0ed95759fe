/*
 * A single shared runnable that, when run, sets the debouncing click listener's global enabled
 * flag back to true.
 */
package app.util.click;

import butterknife.internal.DebouncingOnClickListener;

public final class EnableDebouncingRunnable implements Runnable {

    public static final EnableDebouncingRunnable INSTANCE = new EnableDebouncingRunnable();

    @Override
    public final void run() {
        DebouncingOnClickListener.enabled = true;
    }

    private EnableDebouncingRunnable() { }
}
