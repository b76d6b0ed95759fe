package com.evvinex.caredroid.careapp.ui.modules.medications;

/**
 * Value part of AutoValue_MedicationRootFragment_Parameters (what the AutoValue processor would generate): the
 * field, its accessor and the builder.
 */
abstract class $AutoValue_MedicationRootFragment_Parameters extends MedicationRootFragment.Parameters {

    private final int type;

    $AutoValue_MedicationRootFragment_Parameters(int type) {
        this.type = type;
    }

    @Override
    public int type() {
        return type;
    }

    @Override
    public String toString() {
        return "Parameters{type=" + type + "}";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MedicationRootFragment.Parameters && ((MedicationRootFragment.Parameters) o).type() == type;
    }

    @Override
    public int hashCode() {
        return 1000003 ^ type;
    }

    static final class Builder extends MedicationRootFragment.Parameters.Builder {

        private Integer type;

        Builder() {
        }

        @Override
        public MedicationRootFragment.Parameters.Builder type(int type) {
            this.type = type;
            return this;
        }

        @Override
        public MedicationRootFragment.Parameters build() {
            if (type == null) {
                throw new IllegalStateException("Missing required properties: type");
            }
            return new AutoValue_MedicationRootFragment_Parameters(type);
        }
    }
}
