/*
 * A reminder type with no behaviour beyond what OneShotReminder's no-argument constructor sets up.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.v2;

import com.evvinex.caredroid.careapp.model.base.OneShotReminder;

public class TrackHealthReminder extends OneShotReminder
{
    public TrackHealthReminder()
    {
        super();
    }
}
