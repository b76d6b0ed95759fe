/*
 * Edits a stored wallet card: the images are shown for viewing and only the description text can
 * be changed. The base edit fragment supplies the draft. Once it loads, onDraftLoaded shows the
 * front image and then either shows the back image or hides the back area. The prepare and restore
 * methods copy the description between draft and field only while ensureView holds. getEmptyDraft
 * yields null rather than a new Card, and isDraftValid accepts every draft.
 */
package com.evvinex.caredroid.careapp.ui.modules.wallet;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evvinex.caredroid.CareDroidPicasso;

import butterknife.BindView;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.common.CardsResolver;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Wallet module allow to store cards and private documents, like driving licence. Each doc consist of front and back.
 */
public class WalletEditFragment extends BaseEditFragment<Card> {

    //////////////////////////////
    // Fields
    //////////////////////////////

    /** Front image view */
    @BindView(R.id.module_wallet_card_front_root)
    public FrameLayout mFrontRoot;
    @BindView(R.id.module_wallet_card_front_img)
    public ImageView mFrontImage;

    /** Back image view */
    @BindView(R.id.module_wallet_card_back_root)
    public FrameLayout mBackRoot;
    @BindView(R.id.module_wallet_card_back_img)
    public ImageView mBackImage;

    /** Description */
    @BindView(R.id.module_wallet_card_description)
    public TextInputEditText mDescription;

    /** Cards resolver */
    public CardsResolver mCardsResolver;

    //////////////////////////////
    // Public
    //////////////////////////////

    public static WalletEditFragment newInstance(Uri uri) {
        return setupInstance(new WalletEditFragment(), uri);
    }

    @Override
    public Card getEmptyDraft() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_wallet_edit;
    }

    @Override
    public void addAdditionalEventProperties(Analytics.Properties properties) {
        // Reads mDraft without a null check, so it needs a loaded draft at the moment the
        // analytics properties are built.
        properties.cardType(mDraft.mLabel);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Used by onDraftLoaded, which would throw on a null resolver if it ran before this line.
        mCardsResolver = new CardsResolver(getContext());
    }

    @Override
    public void onDraftLoaded() {
        if (mDraft != null) {
            final Uri frontImageUri = mDraft.getFrontImageUri(getActivity());
            // With no front image, the front view stays as the layout defines it.
            if (frontImageUri != null) {
                CareDroidPicasso.with(getActivity()).load(frontImageUri).into(mFrontImage, null);
            }
            final Uri backImageUri = mDraft.getBackImageUri(getActivity());
            // The back area is hidden when there is no back image, and also for a driver licence
            // card even if a back image exists; otherwise the back loads the same way as the
            // front.
            if (backImageUri == null || mCardsResolver.isDriverLicenseCard(mDraft.mLabel)) {
                mBackRoot.setVisibility(View.GONE);
            } else {
                CareDroidPicasso.with(getActivity()).load(backImageUri).into(mBackImage, null);
            }
        }
    }

    @Override
    public boolean isDraftValid() {
        return true;
    }

    @Override
    public void prepareDraftForCommit() {
        // Nothing to do
    }

    @Override
    public void prepareDraftFromFields() {
        // Copies the field into the draft only while ensureView reports true; otherwise the draft
        // keeps its previous description.
        if (ensureView()) {
            mDraft.mDescription = mDescription.getText().toString();
        }
    }

    @Override
    public void restoreFieldsFromDraft() {
        if (ensureView()) {
            // The reverse of prepareDraftFromFields; a null description shows as an empty field.
            mDescription.setText(mDraft.mDescription);
        }
    }

}
