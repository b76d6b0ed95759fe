/*
 * Holds a boolean value and the time of its last change in the directions that Mode selects.
 * isActive counts the flag as on while the value is true or within duration milliseconds of that
 * time.
 */
package com.jalvibex.library.view;

public class ExpiringFlag

{

    public enum Mode
    {
        OnTrue,
        OnFalse,
        Both
    }


    public boolean value;

    public final Mode mode;

    public Long activatedAt;

    public final Long duration;

    public ExpiringFlag( long duration, Mode mode )
    {
        this.duration = duration;
        this.mode = mode;
    }

    public ExpiringFlag( Mode mode )
    {
        this.mode = mode;
        duration = null;
    }

    /**
     * With no duration this returns false even when value is true. With duration 500 and
     * activatedAt 1000, it is active at time 1400, and at 1600 only if value is true.
     */
    public boolean isActive()
    {
        if ( duration == null )
        {
            return false;
        }

        return value || activatedAt != null && System.currentTimeMillis() - activatedAt <= duration;
    }

    /**
     * Unlike isActive, this ignores duration and asks whether the recorded time is at or after
     * timestamp.
     */
    public boolean isActiveSince( long timestamp )
    {
        return value || activatedAt != null && activatedAt >= timestamp;
    }

    private void updateActivatedAt( final boolean value )
    {
        if ( mode == Mode.Both || value && mode == Mode.OnTrue || !value && mode == Mode.OnFalse )
        {
            activatedAt = System.currentTimeMillis();
        }
    }

    public void setValue( final boolean value )
    {
        if ( this.value == value )
        {
            return;
        }

        this.value = value;
        updateActivatedAt( value );
    }

    /**
     * Updates the recorded time without changing value, and only when activate differs from the
     * current value.
     */
    public void refresh( final boolean activate )
    {
        if ( value == activate )
        {
            return;
        }

        updateActivatedAt( activate );
    }

}
