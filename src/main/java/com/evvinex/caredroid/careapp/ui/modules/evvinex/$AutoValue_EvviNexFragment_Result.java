package com.evvinex.caredroid.careapp.ui.modules.evvinex;

import android.os.Parcelable;

/**
 * Value part of AutoValue_EvviNexFragment_Result (what the AutoValue processor would generate): the fields
 * and their accessors.
 */
abstract class $AutoValue_EvviNexFragment_Result implements Parcelable {

    private final long selectedPersonId;
    private final boolean actionSelectedPerson;
    private final boolean actionAddPerson;

    $AutoValue_EvviNexFragment_Result(long selectedPersonId, boolean actionSelectedPerson, boolean actionAddPerson) {
        this.selectedPersonId = selectedPersonId;
        this.actionSelectedPerson = actionSelectedPerson;
        this.actionAddPerson = actionAddPerson;
    }

    public long selectedPersonId() {
        return selectedPersonId;
    }

    public boolean actionSelectedPerson() {
        return actionSelectedPerson;
    }

    public boolean actionAddPerson() {
        return actionAddPerson;
    }
}
