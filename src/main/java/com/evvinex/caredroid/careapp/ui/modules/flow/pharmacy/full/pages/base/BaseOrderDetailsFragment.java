/*
 * Loads and refreshes driver's-license data for the order-detail pages of a pharmacy self-service
 * flow. When the person query finishes, PostProcessor takes the person's newest non-deleted card
 * that has a street address. If there is none, it falls back to a license barcode stored in
 * metadata. It also loads the medication whose local id is in the flow parameters, and keeps all
 * results on its fields for the fragment to read. A card scan whose first result is labeled as a
 * driver's license is handed to the subclass's refreshView. TermsAdapter renders plain strings as
 * rows of a static list.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.base;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.events.ui.ScannerEvent;
import com.evvinex.caredroid.careapp.events.ui.ScannerResult;
import com.evvinex.caredroid.careapp.model.BelovedsDriversLicenseBarcodes;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.model.CardData;
import com.evvinex.caredroid.careapp.model.DriversLicenseBarcode;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.Metadata;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.dao.CardDao;
import com.evvinex.caredroid.careapp.ui.common.postprocessors.PersonPostProcessor;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.BaseOrderFlowFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.OrderFlowParameters;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerType;
import com.evvinex.caredroid.careapp.ui.view.StaticListView;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.squareup.otto.Subscribe;

import java.util.List;

public abstract class BaseOrderDetailsFragment extends BaseSelfServiceFlowPageFragment {

    // Fields
    public PostProcessor mPostProcessor;

    // region Abstract Methods
    public abstract void refreshView(final CardData driversLicenseCardData);
    // endregion

    // region Lifecycle
    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }
    // endregion

    // region OttoFragment
    @Override
    public PersonPostProcessor getSegmentPeoplePostProcessor() {
        // The processor is built once on first request and then reused. It captures the URI, flow
        // parameters and content as they are at that moment, so a later change to getUri() does
        // not reach it.
        if (mPostProcessor == null) {
            mPostProcessor = new PostProcessor(getUri(), BaseOrderFlowFragment.getParameters(getUri()), content());
        }
        return mPostProcessor;
    }
    // endregion

    // region Events
    @Subscribe
    public void onScannerInfoReceived(final ScannerEvent scannerEvent) {
        // Events are dropped when ensureView() is false, when the event is null or when it has no
        // results. Only the first result is looked at, and it must be a card scan whose label
        // equals "Driver's License" exactly, case included.
        if (ensureView() && scannerEvent != null && !scannerEvent.mScannerResults.isEmpty()) {
            final ScannerResult scannerResult = scannerEvent.mScannerResults.get(0);
            if (scannerResult.mType == ScannerType.CARD_SCAN && "Driver's License".equals(scannerResult.mCardLabel)) {
                final CardData cardData = scannerResult.mCardData;
                // A matching scan without card data leaves the view as it is.
                if (cardData != null) {
                    refreshView(cardData);
                }
            }
        }
    }
    // endregion

    // region Inner Class
    public static class PostProcessor extends PersonPostProcessor {

        // Fields
        public final Uri mUri;
        public final OrderFlowParameters mParameters;
        public final Content mContent;
        /**
         * Set on every postQueryProcessor run, and null when neither cards nor metadata yield
         * data.
         */
        public CardData mCardData;
        /**
         * Null when there are no flow parameters or when the lookup fails.
         */
        public Medication mDefaultMedication;

        // region Constructor
        private PostProcessor(final Uri uri,
                              final OrderFlowParameters orderFlowParameters,
                              final Content content) {
            super();
            mUri = uri;
            mParameters = orderFlowParameters;
            mContent = content;
        }
        // endregion
        // region Public Methods

        @Override
        public Person postQueryProcessor(final LoaderResult<List<Person>> result) {
            // The parent picks the person first. Both cached values are then recomputed on every
            // query run, so values from an earlier run are replaced, even by null.
            final Person person = super.postQueryProcessor(result);
            mCardData = getCardDataFromCards();
            // Metadata is read only when no stored card has a street address or when the card
            // query failed.
            if (mCardData == null) {
                mCardData = getCardDataFromMetadata();
            }
            mDefaultMedication = getDefaultMedication();

            return person;
        }
        // endregion

        // region Private Methods
        private Medication getDefaultMedication() {
            // Without flow parameters there is no medication id to look up.
            if (mParameters != null) {
                try {
                    final long medicationLocalId = mParameters.getMedicationLocalId();
                    // Looks the medication up by its local primary key column _id.
                    return OrmLiteUtils.query(Content.get().getBaseDao(Medication.class), "_id", medicationLocalId);
                } catch (Exception e) {
                    // The failure is reported, not rethrown, so the person query still completes
                    // and the medication stays null.
                    CareDroidBugReport.report("Failed to query default medication", e);
                }
            }

            return null;
        }

        private CardData getCardDataFromCards() {
            CardData driversLicenseData = null;
            try {
                final CardDao cardDao = mContent.getBaseDao(Card.class);
                // Sorted newest first by created_at, limited to this URI's person and to cards not
                // marked deleted.
                final List<Card> cardList = cardDao.queryBuilder()
                        .orderBy("created_at", false)
                        .where()
                        .eq("person_local_id", ModuleUri.getPersonId(mUri))
                        .and()
                        .eq("is_deleted", false)
                        .query();
                if (cardList != null) {
                    // Newest card that carries a street address wins
                    for (final Card card : cardList) {
                        if ((card.mCardData != null) && !TextUtils.isEmpty(card.mCardData.mAddressStreet)) {
                            // The result is rebuilt and normalized from the card's raw data rather
                            // than reusing the stored mCardData object.
                            driversLicenseData =
                                    CardData.createNormalizedCardData(card.mCardData.mRawData);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception is reported and null is returned, which makes postQueryProcessor
                // fall back to metadata.
                CareDroidBugReport.report("Failed to get card data from cards", e);
            }
            return driversLicenseData;
        }

        private CardData getCardDataFromMetadata() {
            CardData driversLicenseData = null;
            try {
                final BaseDaoImpl baseDao = mContent.getBaseDao(Metadata.class);
                // Only the first metadata row of type driver_license_barcode is used. Its
                // deserialized value is looked up by this URI's person id.
                final Metadata metadata = (Metadata) baseDao.queryBuilder()
                        .where()
                        .eq("type", "driver_license_barcode")
                        .queryForFirst();
                if (metadata != null) {
                    final DriversLicenseBarcode driversLicenseBarcode =
                            BelovedsDriversLicenseBarcodes.deserialize(metadata.getValue())
                                    .get(ModuleUri.getPersonId(mUri));

                    // When there is no entry for this person, the result stays null.
                    driversLicenseData = driversLicenseBarcode == null ? null :
                            CardData.createNormalizedCardData(driversLicenseBarcode.mRawData);
                }
            } catch (Exception e) {
                // Failures are reported and yield null, the same as when no barcode is found.
                CareDroidBugReport.report("Failed to get card data from metadata", e);
            }
            return driversLicenseData;
        }
        // endregion
    }

    /**
     * Shows each term string in its own list_item_packaging_terms row.
     */
    public static class TermsAdapter extends StaticListView.Adapter<String> {

        // Fields
        public LayoutInflater mLayoutInflater;

        // region Constructor
        public TermsAdapter(final Context context) {
            // The inflater is obtained once through CareDroidTheme and reused for every row.
            mLayoutInflater = CareDroidTheme.from(context);
        }
        // endregion

        // region IItems Methods
        @Override
        public View getView(Context context, View convertView, ViewGroup parent, String item) {
            if (convertView == null) {
                // Reuses a recycled row when one is passed in. Otherwise it inflates a new row
                // without attaching it, leaving the parent to add it.
                convertView = mLayoutInflater.inflate(R.layout.list_item_packaging_terms, parent, false);
            }
            final TextView termText = (TextView) convertView.findViewById(R.id.terms_text);
            termText.setText(item);
            return convertView;
        }
        // endregion
    }
    // endregion
}
