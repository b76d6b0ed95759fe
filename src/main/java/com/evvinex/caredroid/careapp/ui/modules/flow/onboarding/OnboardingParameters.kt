/*
 * Carries a single experiment string between screens as a Parcelable. Callers create it through a
 * fluent Builder, where the value defaults to an empty string. CREATOR restores it by reading back
 * the one string that writeToParcel writes. KEY is derived from the class's canonical name through
 * Authorities.createStateConst.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding

import android.os.Parcel
import android.os.Parcelable

import com.evvinex.caredroid.Authorities

data class OnboardingParameters(val experiment: String) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(experiment)
    }

    class Builder {

        private var experiment: String = ""

        fun experiment(experiment: String): Builder {
            this.experiment = experiment
            return this
        }

        fun build(): OnboardingParameters {
            return OnboardingParameters(experiment)
        }
    }

    companion object {
        val TAG = OnboardingParameters::class.java.canonicalName
        @JvmField
        val KEY: String = Authorities.createStateConst(TAG, "pharmacyFlowParameters")

        @JvmField
        val CREATOR = object : Parcelable.Creator<OnboardingParameters> {

            override fun createFromParcel(parcel: Parcel): OnboardingParameters {
                // Fields are read in the order writeToParcel wrote them, so any added field must
                // be written and read in the same position in both.
                return OnboardingParameters(parcel.readString())
            }

            override fun newArray(size: Int): Array<OnboardingParameters?> {
                return arrayOfNulls(size)
            }

        }
    }
}
