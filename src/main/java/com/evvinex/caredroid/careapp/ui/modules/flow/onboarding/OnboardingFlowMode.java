/*
 * Allowed care-mode ints for lint checking: 0 for self care, 1 for someone else.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding;

import androidx.annotation.IntDef;

@IntDef({OnboardingFlowMode.MODE_SELF_CARE, OnboardingFlowMode.MODE_SOMEONE_ELSE})
public @interface OnboardingFlowMode {
    int MODE_SELF_CARE = 0;
    int MODE_SOMEONE_ELSE = 1;
}
