package com.evvinex.caredroid.careapp.ui.modules.evvinex;

/**
 * Value base of AutoValue_EvviNexFragment_Result: the picked person id and the two action flags.
 */
abstract class $AutoValue_EvviNexFragment_Result extends EvviNexFragment.Result {

    private final long selectedPersonId;
    private final boolean actionSelectedPerson;
    private final boolean actionAddPerson;

    $AutoValue_EvviNexFragment_Result(long selectedPersonId, boolean actionSelectedPerson, boolean actionAddPerson) {
        this.selectedPersonId = selectedPersonId;
        this.actionSelectedPerson = actionSelectedPerson;
        this.actionAddPerson = actionAddPerson;
    }

    @Override
    public long selectedPersonId() {
        return selectedPersonId;
    }

    @Override
    public boolean actionSelectedPerson() {
        return actionSelectedPerson;
    }

    @Override
    public boolean actionAddPerson() {
        return actionAddPerson;
    }
}
