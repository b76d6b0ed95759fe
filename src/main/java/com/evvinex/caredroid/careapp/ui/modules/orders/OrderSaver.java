/*
 * Copies the answers gathered by an order wizard's pages into a stored Order and saves it. The
 * saveOrder overloads wrap the work in a CreateOrUpdateOrder and hand it to Content's edit
 * performer under a saver id, which decides when it runs. run() loads the person's order for the
 * given offer name and walks each page's data Bundle, applying only the keys present. It then adds
 * scanned card ids from the module Uri arguments, replaces the order's card and scan-session
 * lists, and writes through the OrderDao before notifying listeners. Incoming medication lists are
 * merged so that blank filled-by fields keep their earlier values.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders;

import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationList;
import com.evvinex.caredroid.careapp.model.Order;
import com.evvinex.caredroid.careapp.model.dao.OrderDao;
import com.evvinex.caredroid.careapp.model.google.InfoSuggestion;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.CardsCompletion;
import com.evvinex.caredroid.careapp.ui.modules.orders.page.OrderPatientInfoPage;
import com.evvinex.caredroid.careapp.ui.modules.orders.page.OrderScanCardInfoPage;
import com.evvinex.caredroid.careapp.ui.modules.orders.page.OrderScanCreditCardInfoPage;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.evvinex.caredroid.pods.wizardpager.model.Page;

import java.util.ArrayList;
import java.util.List;

public class OrderSaver {

	public static final String TAG = OrderSaver.class.getSimpleName();
	/**
	 * Saver id used by the overload that takes no id; it is derived from TAG and a fixed label
	 * through Authorities.createRequestId.
	 */
	public static final long ORDER_SAVER_DEFAULT_ID = Authorities.createRequestId(TAG, "defaultSaver");

	/**
	 * Uses the default saver id and no abandoned page.
	 */
	public static void saveOrder(@NonNull Uri uri, @Nullable List<Page> sequence, @NonNull String orderId) {
		saveOrder(ORDER_SAVER_DEFAULT_ID, uri, sequence, orderId);
	}

	/**
	 * Passes a null abandoned page, so run() overwrites any abandoned page already stored on the
	 * order with null.
	 */
	public static void saveOrder(long saverId, @NonNull Uri uri, @Nullable List<Page> sequence, @NonNull String orderId) {
		Content.get().edit().perform(saverId, new CreateOrUpdateOrder(uri, sequence, orderId, null));
	}

	public static void saveOrder(long saverId, @NonNull Uri uri, @Nullable List<Page> sequence, @NonNull String orderId, @Nullable String abandonedPage) {
		Content.get().edit().perform(saverId, new CreateOrUpdateOrder(uri, sequence, orderId, abandonedPage));
	}

	/**
	 * Captures its inputs and Content.get() at construction; page data is only read when run()
	 * executes.
	 */
	public static class CreateOrUpdateOrder implements RunnableExt {

		@NonNull
		private final Uri mUri;
		@NonNull
		private final Content mContent;
		/**
		 * Holds the value saveOrder receives as orderId; run() passes it to OrderQuery.getOrder
		 * together with the person id taken from the Uri.
		 */
		@NonNull
		private final String mOfferName;
		@Nullable
		private final List<Page> mCurrentPageSequence;
		@Nullable
		private final String mAbandonedPage;

		public CreateOrUpdateOrder(@NonNull Uri uri, @Nullable List<Page> currentPageSequence,
					@NonNull String offerName, @Nullable String abandonedPage) {
			mUri = uri;
			mContent = Content.get();
			mCurrentPageSequence = currentPageSequence;
			mOfferName = offerName;
			mAbandonedPage = abandonedPage;
		}

		@Override
		public void run() {
			// A null or empty page list means there is nothing to save, so the order is neither
			// loaded nor written.
			if (mCurrentPageSequence == null || mCurrentPageSequence.isEmpty()) {
				return;
			}

			long personId = ModuleUri.getPersonId(mUri);
			final OrderDao dao = (OrderDao) mContent.getSyncableDao(Order.class, true);
			// run() writes fields on the returned order without a null check.
			Order order = OrderQuery.getOrder(personId, true, mOfferName);
			CardsCompletion cardsCompletion;
			boolean addScans;
			List<String> pendingScanSessionIds = new ArrayList<String>();
			List<String> idCardIds = new ArrayList<String>();
			// Starts as true and is replaced by each page that carries INSURANCE_PROVIDED_KEY, so
			// the last such page decides; a stored null is copied as null.
			Boolean insuranceProvided = true;

			// Pages are applied in sequence order, so when several pages hold the same key the
			// later page's value overwrites the earlier one.
			for (Page page : mCurrentPageSequence) {
				Bundle data = page.getData();
				if (data.containsKey(OrderPatientInfoPage.FIRST_NAME_KEY)) {
					order.mFirstName = data.getString(OrderPatientInfoPage.FIRST_NAME_KEY);
				}

				if (data.containsKey(OrderPatientInfoPage.LAST_NAME_KEY)) {
					order.mLastName = data.getString(OrderPatientInfoPage.LAST_NAME_KEY);
				}

				// The email always comes from the current session, never from page data.
				order.mEmail = SessionController.getInstance().getEmail();

				if (data.containsKey(OrderPatientInfoPage.ADDRESS_LINE_1_KEY)) {
					order.mDeliveryStreet = data.getString(OrderPatientInfoPage.ADDRESS_LINE_1_KEY);
				}

				if (data.containsKey(OrderPatientInfoPage.ADDRESS_LINE_2_KEY)) {
					order.mDeliveryStreet2 = data.getString(OrderPatientInfoPage.ADDRESS_LINE_2_KEY);
				}

				if (data.containsKey(OrderPatientInfoPage.CITY_KEY)) {
					order.mDeliveryCity = data.getString(OrderPatientInfoPage.CITY_KEY);
				}

				if (data.containsKey(OrderPatientInfoPage.STATE_KEY)) {
					String state = data.getString(OrderPatientInfoPage.STATE_KEY);
					// Uppercased with the default locale, so "ca" becomes "CA"; null and empty
					// values are stored unchanged.
					if (!TextUtils.isEmpty(state)) {
						state = state.toUpperCase();
					}
					order.mDeliveryState = state;
				}

				if (data.containsKey(OrderPatientInfoPage.ZIPCODE_KEY)) {
					order.mDeliveryZipCode = data.getString(OrderPatientInfoPage.ZIPCODE_KEY);
				}

				if (data.containsKey(OrderPatientInfoPage.BIRTHDAY_KEY)) {
					order.mBirthdate = data.getString(OrderPatientInfoPage.BIRTHDAY_KEY);
				}

				if (data.containsKey(OrderPatientInfoPage.GENDER_KEY)) {
					order.mGender = data.getString(OrderPatientInfoPage.GENDER_KEY);
				}

				if (data.containsKey(OrderPatientInfoPage.PREGNANT_KEY)) {
					order.mIsPregnant = (Boolean) data.getSerializable(OrderPatientInfoPage.PREGNANT_KEY);
				}

				if (data.containsKey(OrderPatientInfoPage.MEDICATIONS_KEY)) {
					// Merged with the order's current list so that blank filled-by fields keep
					// their old values; strip packaging is set to true on every entry.
					order.mMedicationList = updateMedicationFields(order, (MedicationList) data.getParcelable(OrderPatientInfoPage.MEDICATIONS_KEY), true);
				}

				if (data.containsKey(OrderPatientInfoPage.ALLERGIES_KEY)) {
					order.mAllergies = data.getString(OrderPatientInfoPage.ALLERGIES_KEY);
				}

				if (data.containsKey(OrderPatientInfoPage.SPECIAL_INSTRUCTIONS_KEY)) {
					order.mSpecialInstructions = data.getString(OrderPatientInfoPage.SPECIAL_INSTRUCTIONS_KEY);
				}

				if (data.containsKey(OrderPatientInfoPage.TERMS_ACCEPTED_KEY)) {
					// A single accepted-terms flag sets all five consent fields to the same value.
					order.mAutorefillUnderstood =
							order.mChildSafetyConsent =
									order.mPharmacyTosAccepted =
											order.mControlledMedicationsConsent =
													order.mEmailPhiConsent =
															data.getBoolean(OrderPatientInfoPage.TERMS_ACCEPTED_KEY);
				}

				if (data.containsKey(OrderPatientInfoPage.DELIVERY_INFO_SUGGESTION_KEY)) {
					order.mDeliveryInfoSuggestion =
							(InfoSuggestion) data.getParcelable(OrderPatientInfoPage.DELIVERY_INFO_SUGGESTION_KEY);
				}

				// addScans is recomputed for each page and is false only when that page stores an
				// explicit false. For example, a page storing FALSE has its scan session id and
				// card id skipped, while a page without the key, or storing null, has them added.
				if (data.containsKey(OrderScanCardInfoPage.INSURANCE_PROVIDED_KEY)) {
					insuranceProvided = (Boolean) data.getSerializable(OrderScanCardInfoPage.INSURANCE_PROVIDED_KEY);
					addScans = insuranceProvided == null || insuranceProvided;
				} else {
					addScans = true;
				}

				if (data.containsKey(OrderScanCardInfoPage.SCAN_SESSION_ID_KEY) && addScans) {
					pendingScanSessionIds.add(data.getString(OrderScanCardInfoPage.SCAN_SESSION_ID_KEY));
				}

				if (data.containsKey(OrderScanCardInfoPage.IDENTIFICATION_CARD_ID_KEY) && addScans) {
					idCardIds.add(data.getString(OrderScanCardInfoPage.IDENTIFICATION_CARD_ID_KEY));
				}

				if (data.containsKey(OrderScanCreditCardInfoPage.CC_NONCE_KEY)) {
					order.mCreditCardToken = data.getString(OrderScanCreditCardInfoPage.CC_NONCE_KEY);
				}

				if (data.containsKey(OrderPatientInfoPage.PHONE_KEY)) {
					order.mDeliveryPhoneNumber = data.getString(OrderPatientInfoPage.PHONE_KEY);
				}

				if (data.containsKey(OrderPatientInfoPage.SSN_KEY)) {
					order.mSsnLast4 = data.getString(OrderPatientInfoPage.SSN_KEY);
				}

				// mComplete is only ever set to true here; a failed or absent validation leaves
				// the previous value in place.
				if (data.containsKey(OrderPatientInfoPage.VALIDATION_KEY) &&
						TextUtils.equals(data.getString(OrderPatientInfoPage.VALIDATION_KEY), OrderPatientInfoPage.VALIDATION_SUCCEEDED)) {
					order.mComplete = true;
				}
			}

			// In consolidated scan mode, the first insurance card and the first driver's license
			// card from the Uri's cardCompletion argument are added when both scans are complete.
			cardsCompletion = (CardsCompletion) ModuleUri.getParcelableArguments(mUri, "cardCompletion");
			if (ModuleUri.getBooleanArgument(mUri, "useConsolidatedScan", false) &&
					cardsCompletion.isInsuranceCardScanCompleted() &&
					cardsCompletion.isDriverLicenseCardScanCompleted()) {
				Card card = cardsCompletion.mCards.get(0);
				Card dlCard = cardsCompletion.mDriversLicenseCards.get(0);
				String cardId = card.getId();
				String dlCardId = dlCard.getId();

				// A card with no id yet is tracked by its client session id as a pending scan;
				// otherwise its id goes into the identification card list.
				if (TextUtils.isEmpty(cardId)) {
					pendingScanSessionIds.add(card.mClientSessionId);
				} else {
					idCardIds.add(cardId);
				}

				if (TextUtils.isEmpty(dlCardId)) {
					pendingScanSessionIds.add(dlCard.mClientSessionId);
				} else {
					idCardIds.add(dlCardId);
				}
			}

			order.mAbandonedPage = mAbandonedPage;
			// Each list is cleared before adding, so the saved order holds exactly the ids
			// gathered in this run; empty lists remove all earlier ids.
			order.clearIdentificationCardIds();
			order.addIdentificationCardIds(idCardIds);
			order.clearPendingScanSessionIds();
			order.addPendingScanSessionIds(pendingScanSessionIds);
			order.mInsuranceProvided = insuranceProvided;
			dao.createOrUpdate(order);
			// Runs after the write, so observers see the updated order.
			dao.notifyContentChanges();
		}

		@Nullable
		private MedicationList updateMedicationFields(Order order, @Nullable MedicationList newList, final boolean isStripPackaging) {
			MedicationList ret = null;
			if (newList != null && order != null) {
				ret = newList;
				for (Medication newMed : ret) {
					if (order.mMedicationList != null) {
						for (Medication orderMed : order.mMedicationList) {
							if (TextUtils.equals(orderMed.getId(), newMed.getId())) {
								// For an existing medication, if either of the filledBy fields are blank,
								// then keep the previous values
								String newFilledBy = newMed.getFilledBy();
								String oldFilledBy = orderMed.getFilledBy();
								if (TextUtils.isEmpty(newFilledBy) && !TextUtils.isEmpty(oldFilledBy)) {
									newMed.setFilledBy(oldFilledBy);
								}

								String newFilledByPhone = newMed.getFilledByPhone();
								String oldFilledByPhone = orderMed.getFilledByPhone();
								if (TextUtils.isEmpty(newFilledByPhone) && !TextUtils.isEmpty(oldFilledByPhone)) {
									newMed.setFilledByPhone(oldFilledByPhone);
								}
							}
						}
					}

					// Applied to every medication in the new list, whether or not it matched an
					// old entry.
					newMed.mIsStripPackaging = isStripPackaging;
				}
			}
			return ret;
		}
	}
}
