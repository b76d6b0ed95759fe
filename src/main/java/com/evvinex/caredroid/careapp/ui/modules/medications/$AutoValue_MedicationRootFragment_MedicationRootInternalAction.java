package com.evvinex.caredroid.careapp.ui.modules.medications;

import androidx.annotation.Nullable;

/**
 * Value part of AutoValue_MedicationRootFragment_MedicationRootInternalAction (what the AutoValue processor would
 * generate): the fields, their accessors and the builder.
 */
abstract class $AutoValue_MedicationRootFragment_MedicationRootInternalAction extends MedicationRootFragment.MedicationRootInternalAction {

    private final int type;
    @Nullable private final String subTitle;
    private final String toolbarTitle;

    $AutoValue_MedicationRootFragment_MedicationRootInternalAction(int type, @Nullable String subTitle, String toolbarTitle) {
        this.type = type;
        this.subTitle = subTitle;
        if (toolbarTitle == null) {
            throw new NullPointerException("Null toolbarTitle");
        }
        this.toolbarTitle = toolbarTitle;
    }

    @Override
    public int type() {
        return type;
    }

    @Nullable
    @Override
    public String subTitle() {
        return subTitle;
    }

    @Override
    public String toolbarTitle() {
        return toolbarTitle;
    }

    @Override
    public String toString() {
        return "MedicationRootInternalAction{type=" + type + ", subTitle=" + subTitle + ", toolbarTitle=" + toolbarTitle + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MedicationRootFragment.MedicationRootInternalAction)) {
            return false;
        }
        MedicationRootFragment.MedicationRootInternalAction that = (MedicationRootFragment.MedicationRootInternalAction) o;
        return type == that.type()
                && (subTitle == null ? that.subTitle() == null : subTitle.equals(that.subTitle()))
                && toolbarTitle.equals(that.toolbarTitle());
    }

    @Override
    public int hashCode() {
        int h = 1000003 ^ type;
        h = h * 1000003 ^ (subTitle == null ? 0 : subTitle.hashCode());
        return h * 1000003 ^ toolbarTitle.hashCode();
    }

    static final class Builder extends MedicationRootFragment.MedicationRootInternalAction.Builder {

        private Integer type;
        private String subTitle;
        private String toolbarTitle;

        Builder() {
        }

        @Override
        public MedicationRootFragment.MedicationRootInternalAction.Builder type(int type) {
            this.type = type;
            return this;
        }

        @Override
        public MedicationRootFragment.MedicationRootInternalAction.Builder subTitle(@Nullable String subTitle) {
            this.subTitle = subTitle;
            return this;
        }

        @Override
        public MedicationRootFragment.MedicationRootInternalAction.Builder toolbarTitle(String toolbarTitle) {
            this.toolbarTitle = toolbarTitle;
            return this;
        }

        @Override
        public MedicationRootFragment.MedicationRootInternalAction build() {
            if (type == null || toolbarTitle == null) {
                throw new IllegalStateException("Missing required properties:" + (type == null ? " type" : "")
                        + (toolbarTitle == null ? " toolbarTitle" : ""));
            }
            return new AutoValue_MedicationRootFragment_MedicationRootInternalAction(type, subTitle, toolbarTitle);
        }
    }
}
