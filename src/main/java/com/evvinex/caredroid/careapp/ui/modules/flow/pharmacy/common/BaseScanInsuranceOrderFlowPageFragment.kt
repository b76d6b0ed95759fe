/*
 * Base fragment for order-flow pages that show the front and back of a person's health insurance
 * card and can ask for a new scan. onViewCreated builds a view delegate, registers it as a
 * back-press interceptor and binds it to the presenter. The presenter's states then arrive at
 * onViewStateReceived. A loaded plan is stored in insurancePlan, and subclasses redraw through
 * refreshView. requestCardScan sends a scan action through the module callback, and the
 * Otto-subscribed handler calls the onCardScanned hook when a matching card scan comes back.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.evvinex.caredroid.CareDroidPicasso
import com.evvinex.caredroid.careapp.amalia.findCardWrapperComponent
import com.evvinex.caredroid.careapp.amalia.findClosestModuleCallback
import com.evvinex.caredroid.careapp.amalia.findUri

import com.evvinex.caredroid.careapp.amalia.presenterProviderExt
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaCardComponents
import com.evvinex.caredroid.careapp.events.ui.ScannerEvent
import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerType
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanFragment
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannerParameters
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScannersParameters
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewState

abstract class BaseScanInsuranceOrderFlowPageFragment : BaseOrderFlowPageFragment() {

  private lateinit var delegate: ScanInsuranceOrderFlowPageViewDelegate
  private val presenter: ScanInsuranceOrderFlowPageViewPresenter by presenterProviderExt {
    ScanInsuranceOrderFlowPageViewPresenter()
  }
  var insurancePlan: InsurancePlan? = null

  abstract fun refreshView()

  open fun onCardScanned() {}

  abstract fun getFrontCardImageView(): ImageView

  abstract fun getBackCardImageView(): ImageView

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // A new delegate is built on every view creation, using the view lifecycle owner, so it is
    // tied to the current view rather than to the fragment.
    delegate = ScanInsuranceOrderFlowPageViewDelegate(viewLifecycleOwner, view).apply {
      if (this is AmaliaCardComponents) {
        setCardWrapperComponent(this@BaseScanInsuranceOrderFlowPageFragment.findCardWrapperComponent())
      }
      moduleCallback = this@BaseScanInsuranceOrderFlowPageFragment.findClosestModuleCallback()
      uri = this@BaseScanInsuranceOrderFlowPageFragment.findUri()
    }.also { backPressInterceptorsCache.add(it) }
    presenter.run {
      bind(delegate)
      propagateStatesTo { onViewStateReceived(it) }
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  fun onViewStateReceived(state: ViewState) {
    // Only the two plan states act. A plan-unavailable state keeps any earlier insurancePlan and
    // just redraws; every other state is ignored.
    when (state) {
      is ScanInsuranceOrderFlowPageViewState.HealthInsurancePlanLoaded -> {
        insurancePlan = state.insurancePlan
        refreshView()
      }
      is ScanInsuranceOrderFlowPageViewState.HealthInsurancePlanUnavailable -> refreshView()
    }
  }

  /**
   * True only once a plan is loaded and its front image Uri exists; the back image is not checked.
   * requireContext throws if the fragment is not attached.
   */
  fun isCardAvailable() = insurancePlan?.getFrontImageUri(requireContext()) != null

  /**
   * Each side loads on its own, so a plan with only a front image fills the front view and leaves
   * the back view as it was. With no plan, nothing happens.
   */
  fun refreshFromFrontAndBackInfo() {
    insurancePlan?.let {
      it.getFrontImageUri(requireContext())?.let { uri ->
        CareDroidPicasso.with(context).load(uri).into(getFrontCardImageView(), null)
      }
      it.getBackImageUri(requireContext())?.let { uri ->
        CareDroidPicasso.with(context).load(uri).into(getBackCardImageView(), null)
      }
    }
  }

  fun requestCardScan() {
    mModuleCallback.onModuleActionAsked(ModuleUri.performActionScanCard()
        .withParcelableArgument(CardScanFragment.KEY_CARD_SCANNER_PARAMS,
            CardScannersParameters.builder().with(getCardScannerParameters()).build())
        .withSource("Pharmacy flow")
        .withParameter("rationale_type", 3)
        .forPerson(ModuleUri.getPersonId(uri))
        .on(ModuleUri.getEntityName(uri))
        .build())
  }

  /**
   * Example: a result labelled Health passes, because the parameters built below always carry that
   * label; any other label fails.
   */
  private fun ensurePage(cardLabel: String) = getCardScannerParameters().cardLabel == cardLabel

  private fun getCardScannerParameters() = CardScannerParameters.builder("Health")
      .requireInsuranceDetails(false)
      .requireInsuranceScan(true)
      .build()

  @Subscribe
  fun onScannerInfoReceived(event: ScannerEvent) {
    with(event.mScannerResults) {
      // Only the first result is checked. It must be a card scan with the Health label, and its
      // session must not have been cancelled, before the subclass hook runs.
      if (isNotEmpty()) {
        get(0).run { if (mType == ScannerType.CARD_SCAN && ensurePage(mCardLabel) && !mSessionCancelled) {
          val manager = ScanSessionManager.get(activity)
          manager.session
          onCardScanned()
        }
        }
      }
    }
  }
}
