/*
 * Shows one wizard page where the user enters a list of strings: a first field with the mandatory
 * hint, plus optional rows added on demand, all sharing one suggestion list from a string-array
 * resource. A text watcher on the first field keeps the page's data bundle in step while the user
 * types, storing a one-item list and clearing the skipped flag. The single action button either
 * skips the page or adds a row, depending on whether the first field is blank. onMoveToNextPage
 * rescans every field in the container, writes the full list and reports an analytics action when
 * that list is not empty.
 */
package com.evvinex.caredroid.pods.wizardpager.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BoldArrayAdapter;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.utils.SimpleTextWatcher;
import com.evvinex.caredroid.pods.wizardpager.model.Page;

import java.util.ArrayList;

/**
 * Must be created through newInstance and attached under a parent fragment that implements both
 * PageFragmentCallback and PageAnalyticsCallback, since onAttach casts the parent to each.
 */
public class MultipleEditPageFragment extends BaseFragment implements WizardPageListener {

    /**
     * Action button modes: skip while the first field is blank, add once it has text;
     * setActionState changes the stored mode and the label together.
     */
    private static final int ACTION_STATE_SKIP = 0;
    private static final int ACTION_STATE_ADD = 1;

    /**
     * Argument keys under which newInstance stores the page key and UiParameters, read back in
     * onCreate.
     */
    protected static final String KEY_PAGE = Authorities.createKeyConst(MultipleEditPageFragment.TAG, "key");
    protected static final String KEY_UI_PARAMETERS = Authorities.createKeyConst(MultipleEditPageFragment.TAG, "ui_parameters");

    //region View binding

    @BindView(R.id.pods_wizard_fragment_page_multiple_edit_title) TextView mTitleView;

    /**
     * Holds the first edit field and every row added by addCollectionItem; onMoveToNextPage reads
     * its children in order.
     */
    @BindView(R.id.pods_wizard_fragment_page_multiple_edit_container) LinearLayout mEditContainerView;
    @BindView(R.id.pods_wizard_fragment_page_multiple_edit) AutoCompleteTextView mEditView;
    @BindView(R.id.pods_wizard_fragment_page_multiple_edit_action) TextView mActionView;

    //endregion

    @NonNull private final SimpleTextWatcher mEditWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(@NonNull Editable s) {
            // Runs only once views are bound. Example: typing "  Aspirin " stores ["Aspirin"]
            // under the collection key, clears the skipped flag and switches the button to add;
            // each keystroke replaces the list with just this field's text, so added rows are
            // written only by onMoveToNextPage.
            if (ensureView()) {
                final String content = s.toString().trim();
                final boolean isEmpty = TextUtils.isEmpty(content);
                setActionState(isEmpty ? ACTION_STATE_SKIP : ACTION_STATE_ADD);
                if (!isEmpty) {
                    final ArrayList<String> contentWrapping = new ArrayList<>();
                    contentWrapping.add(content);
                    mPage.getData().putBoolean(mUiParameters.mSkippedKey, false);
                    mPage.getData().putStringArrayList(mUiParameters.mCollectionKey, contentWrapping);
                    mPage.notifyDataChanged();
                } else if (mEditContainerView.getChildCount() == 1) {
                    // Clearing the first field empties the stored collection only while the
                    // container has exactly one child; once rows have been added, the stored list
                    // is left as it is.
                    mPage.getData().putStringArrayList(mUiParameters.mCollectionKey, null);
                    mPage.notifyDataChanged();
                }
            }
        }
    };

    /**
     * Start as the no-op FALLBACK objects so calls made before onAttach do nothing; onAttach
     * replaces them with the parent fragment.
     */
    private PageFragmentCallback mPageFragmentCallback = PageFragmentCallback.FALLBACK;
    private PageAnalyticsCallback mPageAnalyticsCallback = PageAnalyticsCallback.FALLBACK;

    private Page mPage;
    private UiParameters mUiParameters;
    /**
     * Read by onActionClickAsked to choose between skipping and adding.
     */
    private int mActionState = ACTION_STATE_SKIP;

    /**
     * One adapter shared by the first field and every added row, so all fields offer the same
     * suggestions.
     */
    private BoldArrayAdapter<String> mEditSuggestionsAdapter;

    @NonNull
    public static MultipleEditPageFragment newInstance(@NonNull Uri fragmentUri, @NonNull String pageKey,
                                                       @NonNull UiParameters uiParameters) {
        // Packs the page key, fragment URI and UI parameters into the arguments so they survive
        // recreation and reach onCreate.
        final MultipleEditPageFragment pageFragment = new MultipleEditPageFragment();
        final Bundle args = new Bundle();
        args.putString(KEY_PAGE, pageKey);
        args.putParcelable(KEY_FRAGMENT_URI_ARG, fragmentUri);
        args.putParcelable(KEY_UI_PARAMETERS, uiParameters);
        pageFragment.setArguments(args);
        return pageFragment;
    }

    //region -> Fragment implementation

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment must implement both callback interfaces, or these casts throw
        // ClassCastException.
        mPageFragmentCallback = (PageFragmentCallback) getParentFragment();
        mPageAnalyticsCallback = (PageAnalyticsCallback) getParentFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        mUiParameters = args.getParcelable(KEY_UI_PARAMETERS);
        // onAttach has already run, so the page is looked up through the parent's onGetPage rather
        // than the fallback, which returns null.
        mPage = mPageFragmentCallback.onGetPage(args.getString(KEY_PAGE));
        mEditSuggestionsAdapter = new BoldArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(mUiParameters.mSuggestionRes));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                             @Nullable Bundle savedInstanceState) {
        // The bound view fields must be ready once super returns, because they are configured
        // right below.
        final View rootView = super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
        mTitleView.setText(mPage.getTitle());
        mEditView.setHint(mUiParameters.mEditMandatoryHintRes);
        // A threshold of 1 shows suggestions after the first typed character; added rows use the
        // same value.
        mEditView.setThreshold(1);
        mEditView.setAdapter(mEditSuggestionsAdapter);
        mEditView.addTextChangedListener(mEditWatcher);
        // Starts in skip mode to match the empty field.
        setActionState(ACTION_STATE_SKIP);
        return rootView;
    }

    @OnClick(R.id.pods_wizard_fragment_page_multiple_edit_action)
    public void onActionClickAsked(View anchorView) {
        switch (mActionState) {
            case ACTION_STATE_SKIP:
                if (mUiParameters.mDefaultContentWhenSkip) {
                    final String defaultContent = getString(mUiParameters.mDefaultContentRes);
                    // The watcher is removed around setText so the default text neither switches
                    // the button to add nor writes the one-item collection here; the text stays in
                    // the field for onMoveToNextPage's scan.
                    mEditView.removeTextChangedListener(mEditWatcher);
                    mEditView.setText(defaultContent);
                    mEditView.addTextChangedListener(mEditWatcher);
                } else {
                    // Without default content, the page is marked skipped in its data, and
                    // listeners are told before moving on.
                    mPage.getData().putBoolean(mUiParameters.mSkippedKey, true);
                    mPage.notifyDataChanged();
                }
                // Both skip branches advance the wizard; adding a row does not.
                mPageFragmentCallback.moveToNextPage();
                break;
            case ACTION_STATE_ADD:
                addCollectionItem();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the addTextChangedListener in onCreateView so the watcher does not stay
        // attached to a field whose view is going away.
        mEditView.removeTextChangedListener(mEditWatcher);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mPageFragmentCallback = null;
        mPageAnalyticsCallback = null;
    }

    //endregion

    //region -> WizardPageListener implementation

    @Override
    public String getToolbarTitle() {
        return "";
    }

    @Override
    public boolean onNextButtonClicked() {
        return false;
    }

    @Override
    public boolean onMoveToNextPage() {
        // Builds the list from scratch, so rows removed with their delete icon simply drop out.
        // Example: first field "Aspirin", one blank row and a row "Insulin " give ["Aspirin",
        // "Insulin"].
        final ArrayList<String> content = new ArrayList<>();
        for (int i = 0; i < mEditContainerView.getChildCount(); i++) {
            final View child = mEditContainerView.getChildAt(i);
            if (child != null) {
                // A child that is itself an AutoCompleteTextView is read directly; any other child
                // is treated as an inflated row, and its edit field is found by id.
                final String text = (child instanceof AutoCompleteTextView ? (AppCompatAutoCompleteTextView) child :
                        (AppCompatAutoCompleteTextView) child.findViewById(R.id.pods_wizard_fragment_page_multiple_edit_item))
                        .getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    content.add(text);
                }
            }
        }
        // Analytics fire only when at least one non-empty entry was found.
        if (content.size() > 0) {
            mPageAnalyticsCallback.trackPageAnalyticsAction(mPage.getAnalyticName(), mUiParameters.mAnalyticAction);
        }
        // The list is written even when empty, replacing whatever the watcher stored; the method
        // returns true in every case.
        mPage.getData().putStringArrayList(mUiParameters.mCollectionKey, content);
        mPage.notifyDataChanged();
        return true;
    }

    //endregion

    //region -> Helper

    @Override
    protected int getLayoutId() {
        return R.layout.pods_wizard_fragment_page_multiple_edit;
    }

    /**
     * Values other than the two action states are stored but leave the label unchanged.
     */
    private void setActionState(int actionState) {
        mActionState = actionState;
        switch (actionState) {
            case ACTION_STATE_SKIP:
                mActionView.setText(mUiParameters.mActionNotRes);
                break;
            case ACTION_STATE_ADD:
                mActionView.setText(mUiParameters.mActionAddRes);
                break;
            default:
                break;
        }
    }

    private void addCollectionItem() {
        // Inflated with no parent, then appended to the container below; each new row gets the
        // optional hint, the shared suggestions and a delete icon that removes only that row.
        final View addView = CareDroidTheme.from(getContext())
                .inflate(R.layout.pods_wizard_fragment_page_multiple_edit_item, null);
        final AutoCompleteTextView editItem = (AutoCompleteTextView) addView
                .findViewById(R.id.pods_wizard_fragment_page_multiple_edit_item);
        editItem.setThreshold(1);
        editItem.setAdapter(mEditSuggestionsAdapter);
        editItem.setHint(mUiParameters.mEditOptionalHintRes);
        addView.findViewById(R.id.pods_wizard_fragment_page_multiple_edit_item_icon)
                .setOnClickListener(new DeleteListener(addView, mEditContainerView));
        //noinspection ConstantConditions
        mEditContainerView.addView(addView);
        editItem.requestFocus();
    }

    //endregion

    //region -> Delete listener

    private static final class DeleteListener implements View.OnClickListener {

        /**
         * The row to remove and the container it was added to; the page data reflects the removal
         * after the next onMoveToNextPage scan.
         */
        @NonNull private final View mItemView;
        @NonNull private final LinearLayout mEditContainer;

        public DeleteListener(@NonNull View itemView, @NonNull LinearLayout editContainer) {
            mItemView = itemView;
            mEditContainer = editContainer;
        }

        @Override
        public void onClick(View view) {
            mEditContainer.removeView(mItemView);
        }
    }

    //endregion

    //region -> Bag

    public static final class UiParameters implements Parcelable {
        /**
         * The collection and skipped keys name entries in the page's data bundle; the analytic
         * action is the action passed to trackPageAnalyticsAction.
         */
        public String mCollectionKey;
        public String mSkippedKey;
        public String mAnalyticAction;
        /**
         * String resource ids for the first-field and added-row hints, the skip and add labels,
         * and the text put in the first field on skip.
         */
        public int mEditMandatoryHintRes;
        public int mEditOptionalHintRes;
        public int mActionNotRes;
        public int mActionAddRes;
        public int mDefaultContentRes;
        /**
         * When true, skipping fills the first field with mDefaultContentRes instead of setting the
         * skipped flag; mSuggestionRes names a string-array resource.
         */
        public boolean mDefaultContentWhenSkip;
        public int mSuggestionRes;

        public UiParameters() {
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them, so the two must change
         * together.
         */
        protected UiParameters(Parcel in) {
            mCollectionKey = in.readString();
            mSkippedKey = in.readString();
            mAnalyticAction = in.readString();
            mEditMandatoryHintRes = in.readInt();
            mEditOptionalHintRes = in.readInt();
            mActionNotRes = in.readInt();
            mActionAddRes = in.readInt();
            mDefaultContentRes = in.readInt();
            // The boolean travels as a byte, with 1 for true and 0 for false.
            mDefaultContentWhenSkip = in.readByte() == 1;
            mSuggestionRes = in.readInt();
        }

        public static final Creator<UiParameters> CREATOR = new Creator<UiParameters>() {
            @Override
            public UiParameters createFromParcel(Parcel in) {
                return new UiParameters(in);
            }

            @Override
            public UiParameters[] newArray(int size) {
                return new UiParameters[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mCollectionKey);
            dest.writeString(mSkippedKey);
            dest.writeString(mAnalyticAction);
            dest.writeInt(mEditMandatoryHintRes);
            dest.writeInt(mEditOptionalHintRes);
            dest.writeInt(mActionNotRes);
            dest.writeInt(mActionAddRes);
            dest.writeInt(mDefaultContentRes);
            dest.writeByte((byte) (mDefaultContentWhenSkip ? 1 : 0));
            dest.writeInt(mSuggestionRes);
        }
    }

    //endregion
}
