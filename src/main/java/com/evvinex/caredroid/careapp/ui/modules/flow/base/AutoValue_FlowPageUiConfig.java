/*
 * Holds one immutable set of flow-page UI settings: toolbar, swipe locks, bottom buttons and pager
 * bar. It gives value equality, hashing and a readable dump over all fourteen properties.
 * Instances come only from the nested Builder. A blank Builder is filled through chained setters,
 * or toBuilder() seeds one with every value of an existing config so a caller can change a few
 * properties and build a new instance. build() refuses to create an object while any non-text
 * property is unset, so a config reaching callers carries explicit values for those twelve.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.base;

final class AutoValue_FlowPageUiConfig
        extends FlowPageUiConfig {

    /**
     * Every value is fixed at construction. nextButtonText and prevButtonText are the only fields
     * that can be null, because build() checks all the others before calling the constructor.
     */
    private final int toolbarText;
    private final boolean hideToolbar;
    private final boolean lockRight;
    private final boolean lockLeft;
    private final boolean hideBottomButtons;
    private final int nextButtonResId;
    private final String nextButtonText;
    private final boolean nextButtonVisible;
    private final boolean nextButtonEnabled;
    private final int prevButtonResId;
    private final String prevButtonText;
    private final boolean prevButtonVisible;
    private final boolean prevButtonEnabled;
    private final boolean pagerBarVisible;

    /**
     * Private, so the nested Builder's build() is the only way to create an instance; it stores
     * the values as given with no checks of its own.
     */
    private AutoValue_FlowPageUiConfig(
            int toolbarText,
            boolean hideToolbar,
            boolean lockRight,
            boolean lockLeft,
            boolean hideBottomButtons,
            int nextButtonResId,
            String nextButtonText,
            boolean nextButtonVisible,
            boolean nextButtonEnabled,
            int prevButtonResId,
            String prevButtonText,
            boolean prevButtonVisible,
            boolean prevButtonEnabled,
            boolean pagerBarVisible) {
        this.toolbarText = toolbarText;
        this.hideToolbar = hideToolbar;
        this.lockRight = lockRight;
        this.lockLeft = lockLeft;
        this.hideBottomButtons = hideBottomButtons;
        this.nextButtonResId = nextButtonResId;
        this.nextButtonText = nextButtonText;
        this.nextButtonVisible = nextButtonVisible;
        this.nextButtonEnabled = nextButtonEnabled;
        this.prevButtonResId = prevButtonResId;
        this.prevButtonText = prevButtonText;
        this.prevButtonVisible = prevButtonVisible;
        this.prevButtonEnabled = prevButtonEnabled;
        this.pagerBarVisible = pagerBarVisible;
    }

    /**
     * Accessors return the stored values unchanged. equals and the copying Builder constructor
     * read other instances only through these methods.
     */
    @Override
    public int toolbarText() {
        return toolbarText;
    }

    @Override
    public boolean hideToolbar() {
        return hideToolbar;
    }

    @Override
    public boolean lockRight() {
        return lockRight;
    }

    @Override
    public boolean lockLeft() {
        return lockLeft;
    }

    @Override
    public boolean hideBottomButtons() {
        return hideBottomButtons;
    }

    @Override
    public int nextButtonResId() {
        return nextButtonResId;
    }

    @Override
    public String nextButtonText() {
        return nextButtonText;
    }

    @Override
    public boolean nextButtonVisible() {
        return nextButtonVisible;
    }

    @Override
    public boolean nextButtonEnabled() {
        return nextButtonEnabled;
    }

    @Override
    public int prevButtonResId() {
        return prevButtonResId;
    }

    @Override
    public String prevButtonText() {
        return prevButtonText;
    }

    @Override
    public boolean prevButtonVisible() {
        return prevButtonVisible;
    }

    @Override
    public boolean prevButtonEnabled() {
        return prevButtonEnabled;
    }

    @Override
    public boolean pagerBarVisible() {
        return pagerBarVisible;
    }

    @Override
    public String toString() {
        // Strings are concatenated as they are, so a null text shows as null, and the resource ids
        // appear as plain ints.
        return "FlowPageUiConfig{"
                + "toolbarText=" + toolbarText + ", "
                + "hideToolbar=" + hideToolbar + ", "
                + "lockRight=" + lockRight + ", "
                + "lockLeft=" + lockLeft + ", "
                + "hideBottomButtons=" + hideBottomButtons + ", "
                + "nextButtonResId=" + nextButtonResId + ", "
                + "nextButtonText=" + nextButtonText + ", "
                + "nextButtonVisible=" + nextButtonVisible + ", "
                + "nextButtonEnabled=" + nextButtonEnabled + ", "
                + "prevButtonResId=" + prevButtonResId + ", "
                + "prevButtonText=" + prevButtonText + ", "
                + "prevButtonVisible=" + prevButtonVisible + ", "
                + "prevButtonEnabled=" + prevButtonEnabled + ", "
                + "pagerBarVisible=" + pagerBarVisible
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any FlowPageUiConfig, not just this class, and reads the other side through its
        // accessors, so two configs holding the same fourteen values are equal whatever their
        // concrete type.
        if (o instanceof FlowPageUiConfig) {
            FlowPageUiConfig that = (FlowPageUiConfig) o;
            // Primitive fields compare with ==. The two texts are null-safe: null equals only
            // null, and otherwise String.equals decides.
            return (this.toolbarText == that.toolbarText())
                    && (this.hideToolbar == that.hideToolbar())
                    && (this.lockRight == that.lockRight())
                    && (this.lockLeft == that.lockLeft())
                    && (this.hideBottomButtons == that.hideBottomButtons())
                    && (this.nextButtonResId == that.nextButtonResId())
                    && ((this.nextButtonText == null) ? (that.nextButtonText() == null) : this.nextButtonText.equals(that.nextButtonText()))
                    && (this.nextButtonVisible == that.nextButtonVisible())
                    && (this.nextButtonEnabled == that.nextButtonEnabled())
                    && (this.prevButtonResId == that.prevButtonResId())
                    && ((this.prevButtonText == null) ? (that.prevButtonText() == null) : this.prevButtonText.equals(that.prevButtonText()))
                    && (this.prevButtonVisible == that.prevButtonVisible())
                    && (this.prevButtonEnabled == that.prevButtonEnabled())
                    && (this.pagerBarVisible == that.pagerBarVisible());
        }
        // Also reached for null, since null is never an instance of FlowPageUiConfig.
        return false;
    }

    @Override
    public int hashCode() {
        // Folds each property into h in the same order that equals compares them: multiply by
        // 1000003, then XOR the property's hash, letting int overflow wrap. Booleans contribute
        // 1231 or 1237, and texts their hashCode or 0 when null. For example, with toolbarText 5
        // the first step gives 1 * 1000003 = 1000003, and 1000003 ^ 5 = 1000006 before the next
        // multiply. Equal configs therefore always hash the same.
        int h = 1;
        h *= 1000003;
        h ^= this.toolbarText;
        h *= 1000003;
        h ^= hideToolbar ? 1231 : 1237;
        h *= 1000003;
        h ^= lockRight ? 1231 : 1237;
        h *= 1000003;
        h ^= lockLeft ? 1231 : 1237;
        h *= 1000003;
        h ^= hideBottomButtons ? 1231 : 1237;
        h *= 1000003;
        h ^= this.nextButtonResId;
        h *= 1000003;
        h ^= (nextButtonText == null) ? 0 : this.nextButtonText.hashCode();
        h *= 1000003;
        h ^= nextButtonVisible ? 1231 : 1237;
        h *= 1000003;
        h ^= nextButtonEnabled ? 1231 : 1237;
        h *= 1000003;
        h ^= this.prevButtonResId;
        h *= 1000003;
        h ^= (prevButtonText == null) ? 0 : this.prevButtonText.hashCode();
        h *= 1000003;
        h ^= prevButtonVisible ? 1231 : 1237;
        h *= 1000003;
        h ^= prevButtonEnabled ? 1231 : 1237;
        h *= 1000003;
        h ^= pagerBarVisible ? 1231 : 1237;
        return h;
    }

    @Override
    public FlowPageUiConfig.Builder toBuilder() {
        // The new Builder starts with every value of this instance, so build() on it succeeds
        // without further setters and yields an equal config; changes made through it never touch
        // this instance.
        return new AutoValue_FlowPageUiConfig.Builder(this);
    }

    static final class Builder extends FlowPageUiConfig.Builder {
        /**
         * Boxed types let null mean "not set yet", which build() relies on to report missing
         * properties.
         */
        private Integer toolbarText;
        private Boolean hideToolbar;
        private Boolean lockRight;
        private Boolean lockLeft;
        private Boolean hideBottomButtons;
        private Integer nextButtonResId;
        private String nextButtonText;
        private Boolean nextButtonVisible;
        private Boolean nextButtonEnabled;
        private Integer prevButtonResId;
        private String prevButtonText;
        private Boolean prevButtonVisible;
        private Boolean prevButtonEnabled;
        private Boolean pagerBarVisible;
        /**
         * Blank Builder: every property stays null until its setter is called, so build() fails
         * unless all twelve non-text properties have been set.
         */
        Builder() {
        }
        /**
         * Copies all fourteen values from any FlowPageUiConfig through its accessors, so no
         * required property is left null and only the ones a caller overrides change.
         */
        private Builder(FlowPageUiConfig source) {
            this.toolbarText = source.toolbarText();
            this.hideToolbar = source.hideToolbar();
            this.lockRight = source.lockRight();
            this.lockLeft = source.lockLeft();
            this.hideBottomButtons = source.hideBottomButtons();
            this.nextButtonResId = source.nextButtonResId();
            this.nextButtonText = source.nextButtonText();
            this.nextButtonVisible = source.nextButtonVisible();
            this.nextButtonEnabled = source.nextButtonEnabled();
            this.prevButtonResId = source.prevButtonResId();
            this.prevButtonText = source.prevButtonText();
            this.prevButtonVisible = source.prevButtonVisible();
            this.prevButtonEnabled = source.prevButtonEnabled();
            this.pagerBarVisible = source.pagerBarVisible();
        }
        /**
         * Each setter overwrites the stored value and returns this Builder for chaining; calling
         * one twice keeps the last value.
         */
        @Override
        public FlowPageUiConfig.Builder toolbarText(int toolbarText) {
            this.toolbarText = toolbarText;
            return this;
        }
        @Override
        public FlowPageUiConfig.Builder hideToolbar(boolean hideToolbar) {
            this.hideToolbar = hideToolbar;
            return this;
        }
        @Override
        public FlowPageUiConfig.Builder lockRight(boolean lockRight) {
            this.lockRight = lockRight;
            return this;
        }
        @Override
        public FlowPageUiConfig.Builder lockLeft(boolean lockLeft) {
            this.lockLeft = lockLeft;
            return this;
        }
        @Override
        public FlowPageUiConfig.Builder hideBottomButtons(boolean hideBottomButtons) {
            this.hideBottomButtons = hideBottomButtons;
            return this;
        }
        @Override
        public FlowPageUiConfig.Builder nextButtonResId(int nextButtonResId) {
            this.nextButtonResId = nextButtonResId;
            return this;
        }
        @Override
        public FlowPageUiConfig.Builder nextButtonText(String nextButtonText) {
            this.nextButtonText = nextButtonText;
            return this;
        }
        @Override
        public FlowPageUiConfig.Builder nextButtonVisible(boolean nextButtonVisible) {
            this.nextButtonVisible = nextButtonVisible;
            return this;
        }
        @Override
        public FlowPageUiConfig.Builder nextButtonEnabled(boolean nextButtonEnabled) {
            this.nextButtonEnabled = nextButtonEnabled;
            return this;
        }
        @Override
        public FlowPageUiConfig.Builder prevButtonResId(int prevButtonResId) {
            this.prevButtonResId = prevButtonResId;
            return this;
        }
        @Override
        public FlowPageUiConfig.Builder prevButtonText(String prevButtonText) {
            this.prevButtonText = prevButtonText;
            return this;
        }
        @Override
        public FlowPageUiConfig.Builder prevButtonVisible(boolean prevButtonVisible) {
            this.prevButtonVisible = prevButtonVisible;
            return this;
        }
        @Override
        public FlowPageUiConfig.Builder prevButtonEnabled(boolean prevButtonEnabled) {
            this.prevButtonEnabled = prevButtonEnabled;
            return this;
        }
        @Override
        public FlowPageUiConfig.Builder pagerBarVisible(boolean pagerBarVisible) {
            this.pagerBarVisible = pagerBarVisible;
            return this;
        }
        @Override
        public FlowPageUiConfig build() {
            // Collects the name of every unset required property rather than stopping at the
            // first, so one exception lists them all. With only lockLeft and pagerBarVisible
            // unset, the message reads "Missing required properties: lockLeft pagerBarVisible".
            String missing = "";
            if (this.toolbarText == null) {
                missing += " toolbarText";
            }
            if (this.hideToolbar == null) {
                missing += " hideToolbar";
            }
            if (this.lockRight == null) {
                missing += " lockRight";
            }
            if (this.lockLeft == null) {
                missing += " lockLeft";
            }
            if (this.hideBottomButtons == null) {
                missing += " hideBottomButtons";
            }
            if (this.nextButtonResId == null) {
                missing += " nextButtonResId";
            }
            if (this.nextButtonVisible == null) {
                missing += " nextButtonVisible";
            }
            if (this.nextButtonEnabled == null) {
                missing += " nextButtonEnabled";
            }
            if (this.prevButtonResId == null) {
                missing += " prevButtonResId";
            }
            if (this.prevButtonVisible == null) {
                missing += " prevButtonVisible";
            }
            if (this.prevButtonEnabled == null) {
                missing += " prevButtonEnabled";
            }
            if (this.pagerBarVisible == null) {
                missing += " pagerBarVisible";
            }
            // nextButtonText and prevButtonText are not checked, so a config may be built with
            // either of them null.
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // Unboxing happens only after the null checks above, so it cannot throw
            // NullPointerException here.
            return new AutoValue_FlowPageUiConfig(
                    this.toolbarText,
                    this.hideToolbar,
                    this.lockRight,
                    this.lockLeft,
                    this.hideBottomButtons,
                    this.nextButtonResId,
                    this.nextButtonText,
                    this.nextButtonVisible,
                    this.nextButtonEnabled,
                    this.prevButtonResId,
                    this.prevButtonText,
                    this.prevButtonVisible,
                    this.prevButtonEnabled,
                    this.pagerBarVisible);
        }
    }

}
