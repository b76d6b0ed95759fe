/*
 * Callbacks the adherence list raises for dose check changes, info taps, take-all taps and
 * show/hide toggles. FALLBACK implements each one as a no-op, so a holder such as AdherenceAdapter
 * can always keep a non-null listener.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.Medication;

import java.util.Collection;

public interface AdherenceAdapterListener {
	/**
	 * A single stateless instance; the adapter reverts to it when setListener receives null.
	 */
	AdherenceAdapterListener FALLBACK = new AdherenceAdapterListener() {

		@Override
		public void onScheduledCheckedChanged(AdherenceDataPoint _adherenceDataPoint, Medication _medication, boolean _isChecked) {
		}

		@Override
		public void onAsDirectedCheckedChanged(AdherenceDataPoint _adherenceDataPoint, Medication _medication, boolean _isChecked) {
		}

		@Override
		public void onScheduledInfoClicked(String _timestamp, AdherenceDataPoint _adherenceDataPoint, Medication _medication) {
		}

        @Override
        public void onScheduledTakeAllClicked(String _timestamp, Collection<AdherenceDataPoint> _adherenceDataPoints) {
        }

        @Override
        public void onShowHideTakenButtonClicked(String _timestamp, boolean _showTaken) {
        }
    };

	/***********************************************
	 * Interface
	 ***********************************************/

	void onScheduledCheckedChanged(AdherenceDataPoint _adherenceDataPoint, Medication _medication, boolean _isChecked);

	void onAsDirectedCheckedChanged(AdherenceDataPoint _adherenceDataPoint, Medication _medication, boolean _isChecked);

	void onScheduledInfoClicked(String _timestamp, AdherenceDataPoint _adherenceDataPoint, Medication _medication);

    /**
     * The adapter passes the item's map values view here, not a copied list.
     */
    void onScheduledTakeAllClicked(String _timestamp, Collection<AdherenceDataPoint> _adherenceDataPoints);

    /**
     * _showTaken carries the caret's expanded state at the moment of the click.
     */
    void onShowHideTakenButtonClicked(String _timestamp, boolean _showTaken);
}
