/*
 * Loads an insurance plan from local storage and, for OCR, reads the saved front-card scan
 * metadata for a person to pick an OCR provider. When a provider is recognized, it copies the
 * extracted card fields into the plan and saves it. Each public method queries the database on the
 * IO pool dispatcher, then switches to the UI dispatcher to post to its LiveData, so observers get
 * values on the main thread. loadInsurancePlanById posts only when a plan is found, while
 * loadOcrResult posts a Result even when no plan matches.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance

import androidx.lifecycle.MutableLiveData
import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.evvinex.caredroid.careapp.model.OcrMetadata
import com.evvinex.caredroid.careapp.ui.common.viewmodel.BaseAndroidViewModel
import com.evvinex.caredroid.careapp.ui.modules.insurance.ocr.OcrProvider
import com.evvinex.caredroid.careapp.ui.modules.insurance.ocr.providers.InvalidOcrProvider
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerLocalSettings
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanInfo
import com.evvinex.caredroid.careapp.utils.DateUtils
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.evvinex.caredroid.ktx.UI_DISPATCHER
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InsuranceScannerViewModel : BaseAndroidViewModel() {

    /*--------------------------------------------------------------------------------------------*\
    ** @region Nested Classes
    \*--------------------------------------------------------------------------------------------*/

    data class Result(
        var insurancePlan: InsurancePlan? = null,
        var frontCardMetadata: OcrMetadata? = null,
        var isProviderIdentified: Boolean = false,
        var ocrProvider: OcrProvider = InvalidOcrProvider
    )

    /*--------------------------------------------------------------------------------------------*\
    ** @region Properties
    \*--------------------------------------------------------------------------------------------*/

    private val scannerLocalSettings = getService("scanner") as ScannerLocalSettings

    /**
     * Receives one Result per loadOcrResult call, including a default Result with no plan when the
     * id matches nothing.
     */
    val insurancePlanResultLiveData = MutableLiveData<Result>()
    /**
     * Set only when loadInsurancePlanById finds a row; an unknown id leaves the previous value in
     * place.
     */
    val insurancePlanLiveData = MutableLiveData<InsurancePlan>()

    /*--------------------------------------------------------------------------------------------*\
    ** @region Public methods
    \*--------------------------------------------------------------------------------------------*/

    fun loadInsurancePlanById(insurancePlanLocalId: Long) {
        CoroutineScope(IO_POOL_DISPATCHER).launch {

            val queryBuilder = queryBuilder(InsurancePlan::class.java)

            // Filters on the local "_id" column, and queryForFirst keeps only the first matching
            // row or null.
            queryBuilder.where().eq("_id", insurancePlanLocalId)

            val insurancePlan = queryBuilder.queryForFirst()
            insurancePlan?.let {
                // LiveData.value has to be set on the main thread, so the IO coroutine switches
                // context before assigning.
                withContext(UI_DISPATCHER) {
                    insurancePlanLiveData.value = it
                }
            }
        }
    }

    fun loadOcrResult(personLocalId: Long, insurancePlanLocalId: Long) {
        CoroutineScope(IO_POOL_DISPATCHER).launch {

            // Starts with defaults (no plan, not identified, InvalidOcrProvider), which are what
            // gets posted when no plan matches.
            val result = Result()

            @Suppress("UNCHECKED_CAST")
            val insurancePlanDao =
                Content.get().getBaseDao(InsurancePlan::class.java) as BaseDao<InsurancePlan>

            val insurancePlans = insurancePlanDao
                .queryBuilder()
                .where()
                .eq("_id", insurancePlanLocalId)
                .prepare()
                .let {
                    insurancePlanDao.query(it)
                }

            if (!insurancePlans.isNullOrEmpty()) {
                val insurancePlan = insurancePlans.first()

                // The metadata lookup is keyed by the person, the plan's clientSessionId and the
                // front side of the card.
                val ocrCardMetadata = scannerLocalSettings
                    .getOcrCardMetadata(personLocalId, insurancePlan.clientSessionId, CardScanInfo.Side.FRONT)

                result.ocrProvider = OcrProvider.obtain(ocrCardMetadata)
                // A provider counts as identified only when OcrProvider.obtain returned something
                // other than the InvalidOcrProvider fallback.
                result.isProviderIdentified = result.ocrProvider !is InvalidOcrProvider

                if (result.isProviderIdentified) {
                    // extract runs before the plan is filled, since providerId, memberId,
                    // cardIssued and providerName are read from the provider right after it.
                    result.ocrProvider.extract()
                    insurancePlan.apply {
                        insuranceProviderId = result.ocrProvider.providerId
                        memberId = result.ocrProvider.memberId.value
                        // The issue date read from the card is converted to the server date format
                        // before it is stored on the plan.
                        cardIssuedOn = DateUtils.convertDateToServerDate(result.ocrProvider.cardIssued.value)
                        name = result.ocrProvider.providerName.value
                    }
                    // Saves the OCR-filled fields; when no provider is identified, the stored plan
                    // is left as it was.
                    insurancePlanDao.update(insurancePlan)
                }

                // The plan is attached to the result whether or not a provider was identified, so
                // callers check isProviderIdentified.
                result.insurancePlan = insurancePlan
            }

            // Posted in every case, so the observer always gets an answer for each call.
            withContext(UI_DISPATCHER) {
                insurancePlanResultLiveData.value = result
            }
        }
    }

    /*--------------------------------------------------------------------------------------------*\
    ** @endregion Public methods
    \*--------------------------------------------------------------------------------------------*/
}
