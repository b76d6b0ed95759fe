/*
 * Gathers the person's name and the taken and total counts for the adherence banner. Once all
 * three are set, it fills the banner title, shows the avatar's progress ring and, unless the
 * animation already ran, opens the overlapping pane half a second later. setName and setCounts may
 * arrive in either order, and whichever completes the set runs the update directly on the caller's
 * thread. The pane's opened callback then calls startAnimation, which plays the ring animation at
 * most once.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.medications.R;

class AdherenceEditFragment$AvatarSetup {
    /**
     * Set once the ring animation has played. After that both the delayed pane opening and any
     * further startAnimation call are skipped.
     */
    public boolean animationStarted;
    /**
     * Set by the delayed runnable just before it opens the pane, so the startAnimation call made
     * from the pane's opened callback is allowed to run.
     */
    public boolean animationPending;
    final AdherenceEditFragment fragment;
    String take;
    String totalEvent;
    String name;
    float progress;
    private Runnable updateRunnable;

    public AdherenceEditFragment$AvatarSetup(AdherenceEditFragment adherenceEditFragment) {
        this.fragment = adherenceEditFragment;
        this.animationStarted = false;
        this.animationPending = false;
        this.updateRunnable = new Runnable() {
            @Override
            public void run() {
                // These view fields can be null when the fragment has no view, and then the whole
                // update is skipped.
                if (fragment.mAdherenceAvatar != null && fragment.mAdherenceBannerTitle != null) {
                    String progressPercent = getProgressPercent();
                    fragment.mAdherenceBannerTitle.setText(fragment.getString(R.string.adherence_day_completion, new Object[]{name, progressPercent, take, totalEvent}));
                    fragment.mAdherenceBannerTitle.colorify(CareDroidTheme.getInstance().getPrimaryColor(), false, progressPercent);
                    fragment.mAdherenceAvatar.setProgressAlpha(1.0f);
                    if (!animationStarted) {
                        fragment.mOverlappingPaneLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animationPending = true;
                                if (fragment.mOverlappingPaneLayout != null) {
                                    fragment.mOverlappingPaneLayout.openPane();
                                }
                            }
                        }, 500);
                    }
                }
            }
        };
    }

    public final String getSummaryText() {
        return this.name + " took " + getProgressPercent() + " of meds";
    }

    /**
     * Truncates rather than rounds: 2 of 3 gives 0.666… and so "66%".
     */
    final String getProgressPercent() {
        return ((int) (this.progress * 100.0f)) + "%";
    }

    public final void setName(String name) {
        this.name = name;
        if (isReady()) {
            this.updateRunnable.run();
        }
    }

    public final void setCounts(int taken, int total) {
        this.take = String.valueOf(taken);
        this.totalEvent = String.valueOf(total);
        // A total of zero gives 0 instead of dividing by zero; 3 taken of 4 gives 0.75.
        this.progress = total == 0 ? 0.0f : ((float) taken) / ((float) total);
        if (isReady()) {
            this.updateRunnable.run();
        }
    }

    public final boolean isReady() {
        return this.totalEvent != null && this.take != null && this.name != null;
    }

    public final void startAnimation() {
        if (!this.animationStarted && this.animationPending && this.fragment.mAdherenceAvatar != null) {
            this.animationPending = false;
            this.animationStarted = true;
            this.fragment.mAdherenceAvatar.animate(null, this.progress, 1000);
        }
    }
}
