package com.evvinex.caredroid.careapp.ui.modules.medical_procedures.list

import androidx.annotation.DrawableRes

import com.evvinex.caredroid.careapp.model.MedicalProcedure
import com.talmetec.amalia.core.ViewState

/**
 * States rendered by the list delegate; the loaded states carry the drawable shown in the empty
 * state when their list is empty.
 */
sealed class MedicalProceduresViewState : ViewState
{
    /**
     * Fired when new vaccines are loaded
     */
    class VaccinesLoaded(val vaccines: List<MedicalProcedure>, @DrawableRes val backgroundResource: Int) : MedicalProceduresViewState()

    /**
     * Fired when new surgeries are loaded
     */
    class SurgeriesLoaded(val surgeries: List<MedicalProcedure>, @DrawableRes val backgroundResource: Int) : MedicalProceduresViewState()

    /**
     * Fired when new medical procedures are loaded
     */
    class MedicalProceduresLoaded(val medicalProcedures: List<MedicalProcedure>) : MedicalProceduresViewState()

    // Carries a message shown to the user before the module closes.
    class UnsupportedMedicalProcedure(val errorString: String) : MedicalProceduresViewState()
}
