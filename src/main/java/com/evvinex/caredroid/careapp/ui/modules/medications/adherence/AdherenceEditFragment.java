/*
 * Shows one scheduled time's medication events for a person, lets the user change their statuses,
 * take all or snooze, and saves the changes when the screen closes. onCreateView reads the
 * timestamp, time zone and flags from the module URI and builds the day and week queries. The day
 * loader fills the list and then brings in the week loader, whose taken and total counts, together
 * with the person's name, feed AvatarSetup to fill the banner and open the pane. Sliding the pane
 * moves and scales banner views between rectangles measured before the first draw. Every exit runs
 * closeAdherenceViewer, which posts StoreAdherenceDataPoints.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.content.res.Resources;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.loader.content.Loader;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.CareDroidToast.Style;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.sync.AdherenceEventsSyncEvent;
import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.AdherenceEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.sync.connectors.AdherenceEventsConnector;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback.Fallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationUtils;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.utils.AdherenceUtils;
import com.evvinex.caredroid.careapp.ui.utils.Formatter.CZFormatter;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.AvatarProgressCircleView;
import com.evvinex.caredroid.careapp.ui.view.DelegateNonScrollEventListView;
import com.evvinex.caredroid.careapp.ui.view.ShowcaseView;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.ui.view.overlapping.OverlappingHeaderView;
import com.evvinex.caredroid.careapp.ui.view.overlapping.OverlappingPaneLayout;
import com.evvinex.caredroid.careapp.utils.CalendarUtils;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.MathUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.support.v7.widget.Toolbar;
import com.j256.ormlite.stmt.PreparedQuery;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

@ModuleFragment(name = "adherence", action = "edit")
public class AdherenceEditFragment extends BaseProgressCollectionFragment implements AdherenceAdapter$StatusChangeListener {

    public static final String TAG = AdherenceEditFragment.class.getCanonicalName();
    public static final int ADHERENCE_EVENT_OF_DAY_LOADER_ID = Authorities.createLoaderId(TAG, "adherenceEventsOfDay");
    public static final int ADHERENCE_EVENT_OF_WEEK_LOADER_ID = Authorities.createLoaderId(TAG, "adherenceEventsOfWeek");
    /**
     * ID under which the save task is posted; closeAdherenceViewer checks it so a second save
     * never starts while one is running.
     */
    private static final long ADHERENCE_DATA_POINTS_SAVER_ID = Authorities.createLoaderId(TAG, "adherenceDataPointsSaverId");

    Toolbar mToolbar;
    DelegateNonScrollEventListView mAdherenceList;
    OverlappingPaneLayout mOverlappingPaneLayout;
    OverlappingHeaderView mOverlappingHeader;
    LinearLayout mAdherenceBanner;
    LinearLayout mAdherenceButtons;
    FrameLayout mSmallBanner;
    TextView mSmallBannerText;
    View mSnoozeButton;
    View mSnoozeButtonContainer;
    View mTakeAllButton;
    View mTakeAllButtonContainer;
    SpannableTextView mAdherenceBannerTitle;
    LinearLayout mAdherenceBannerSubTitleContainer;
    LinearLayout mAvatarContainer;
    TextView mAdherenceBannerDay;
    TextView mAdherenceBannerDate;
    AvatarProgressCircleView mAdherenceAvatar;

    ShowcaseView mShowcaseAvatar;
    private AccelerateDecelerateInterpolator mAccelerateDecelerateInterpolator;
    DisplayMetrics mMetrics;
    private DateTime mDateTime;
    Uri mUri;
    private String mTimestamp;
    private String mTimeZoneId;
    /**
     * Starts from the URI's take-all flag and is later replaced by whatever the adapter's checkAll
     * returns.
     */
    private boolean mTakeAllAsked;
    private boolean mShowSnooze;
    String mNotificationInfo;
    /**
     * Holds the fallback until onCreate replaces it with the parent fragment.
     */
    ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    /**
     * Local IDs of data points whose status the user changed. onUpdateStatus fills the set, and
     * the save task reads it to pick which points to write.
     */
    Set<Long> mStoreIds = new HashSet<>();
    private boolean mStoreSuccess = true;

    private PreparedQuery<AdherenceEvent> mAdherenceEventsOfDayQuery;
    private PreparedQuery<AdherenceEvent> mAdherenceEventsOfWeekQuery;
    private Handler mHandler;

    boolean mCloseAfterTakeAll;

    float mAvatarTargetSize;
    /**
     * Lives as long as the fragment, and so survives view rebuilds because the instance is
     * retained.
     */
    AdherenceEditFragment$AvatarSetup mAvatarSetup = new AdherenceEditFragment$AvatarSetup(this);

    /**
     * Source and target rectangles for the banner views, filled once before the first draw and
     * read by interpolateBannerObjects. The target rectangles for the day and date lines only
     * carry left and right.
     */
    RectF mAvatarSrcRect = new RectF();
    RectF mAvatarDst = new RectF();
    RectF mSubtitleSrcRect = new RectF();
    RectF mSubtitleDst = new RectF();
    RectF mAdherenceBannerDaySrcRect = new RectF();
    RectF mAdherenceBannerDayDstRect = new RectF();
    RectF mAdherenceBannerDateSrcRect = new RectF();
    RectF mAdherenceBannerDateDstRect = new RectF();

    public static AdherenceEditFragment newInstance(Uri uri) {
        final AdherenceEditFragment fragment = new AdherenceEditFragment();
        final Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(args);
        // Retaining the instance keeps fields such as mStoreIds and mAvatarSetup across
        // configuration changes, while the views are rebuilt.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle state) {
        super.onCreate(state);
        // The parent fragment must implement ModuleCallback or this cast throws; with no parent
        // fragment the field becomes null.
        mCallback = (ModuleCallback) getParentFragment();
        mAccelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
        final Resources res = getResources();
        mMetrics = res.getDisplayMetrics();
        mAvatarTargetSize = res.getDimension(R.dimen.avatar_huge_size);
        // Main-looper handler that defers the avatar click work.
        mHandler = new Handler(Looper.getMainLooper());

        Analytics.getInstance().trackModuleEvent("Item viewed", "AdherenceEvent");

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle state) {
        final View view = super.onCreateView(inflater, container, state);
        // ButterKnife binds the view fields here; onDestroyView unbinds them.
        mUnbinder = ButterKnife.bind(this, view);
        mUri = getUri();
        // Every viewer parameter comes from the module URI: the event's timestamp and time zone,
        // the take-all and snooze flags, and the notification info that snooze hands on.
        mTimestamp = ModuleUri.getAdherenceTimestamp(mUri);
        mTimeZoneId = ModuleUri.getAdherenceTimezone(mUri);
        mTakeAllAsked = ModuleUri.getAdherenceTakeAll(mUri);
        mShowSnooze = ModuleUri.getAdherenceSnooze(mUri);
        mNotificationInfo = ModuleUri.getAdherenceNotificationInfo(mUri);
        // mDateTime must be parsed before setupBannerText, the today checks and the week query,
        // which all read it.
        mDateTime = DateUtils.parseDateTime(mTimestamp, TimeZone.getTimeZone(mTimeZoneId));
        mAdherenceAvatar.setProgressColor(CareDroidTheme.getInstance().getPrimaryColor());
        setupBannerText();
        // Today's events get the take-all and snooze buttons; any other day gets the small
        // past-or-future banner instead.
        if (isToday()) {
            setupAdherenceButtons();
        } else {
            setupSmallBanner();
        }
        setupToolbar();
        // Both queries must exist before the loaders start, because getLoader and onCreateLoader
        // read them.
        mAdherenceEventsOfDayQuery = AdherenceUtils.buildAdherenceEventsTimestampQuery(content(), mUri, mTimestamp);
        mAdherenceEventsOfWeekQuery = AdherenceUtils.buildAdherenceEventsWeekQuery(content(), mUri, mDateTime.getMillis());
        // The observers are added before the first draw so that their one-shot measurements see
        // the laid-out views.
        setupViewTreeObservers();
        setupOverlappingPaneLayout();
        mShowcaseAvatar = ShowcaseView.Builder
                .create(getActivity())
                .attachToView(mAdherenceAvatar)
                .belowOfTarget()
                .withText(R.string.scan_tooltip_shutter)
                .withWidth(getResources().getDimensionPixelSize(R.dimen.adherence_showcase_width))
                .build();
        return view;
    }

    @Override
    public void onActivityCreated(final Bundle state) {
        super.onActivityCreated(state);
        setWaitForLoadCollectionForPersonId(ModuleUri.getPersonId(getUri()));
    }

    /**
     * Bound to the avatar circle, with the work posted to the main handler. The tooltip text is
     * updated only when the name and counts are both set. It is shown only when some progress
     * exists, so 0 taken of 5 shows nothing.
     */
    public void avatarCircleClicked(final View v) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mShowcaseAvatar != null && mAvatarSetup.isReady()) {
                    // The weekday name comes from the current time, not from the viewed event's
                    // date.
                    String displayName = CalendarUtils.toCalendar(System.currentTimeMillis()).getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
                    mShowcaseAvatar.updateTootTipText(mAvatarSetup.getSummaryText() + " since " + displayName + ". Way to go!");
                    if (mAvatarSetup.progress > 0.0f) {
                        mShowcaseAvatar.show();
                    }
                }
            }
        });
    }

    private void setupViewTreeObservers() {
        // The progress ring stays invisible until AvatarSetup sets its alpha to 1 once its data is
        // complete.
        mAdherenceAvatar.setProgressAlpha(0f); // start with hidden animation
        mAdherenceAvatar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Each listener removes itself, so its measurement runs only on the first
                // pre-draw.
                mAdherenceAvatar.getViewTreeObserver().removeOnPreDrawListener(this);
                ViewUtils.getBounds(mAdherenceAvatar, mAvatarSrcRect);
                // The target is a square of the huge avatar size centred across the screen width:
                // with 1080 pixels and a size of 160, left is 460 and right is 620.
                float width = (((float) mMetrics.widthPixels) / 2.0f) - (mAvatarTargetSize / 2.0f);
                // Its top is the source top plus half the size difference: a source top of 100 and
                // height of 80 with a target of 160 give a top of 140 and a bottom of 300.
                float height = mAvatarSrcRect.top + ((mAvatarTargetSize - mAvatarSrcRect.height()) / 2.0f);
                mAvatarDst.set(width, height, mAvatarTargetSize + width, mAvatarTargetSize + height);
                return true;
            }
        });
        mAdherenceBannerSubTitleContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mAdherenceBannerSubTitleContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                ViewUtils.getBounds(mAdherenceBannerSubTitleContainer, mSubtitleSrcRect);
                RectF rectF = new RectF();
                // measure(0, 0) passes unspecified specs, so these heights are the views' wanted
                // sizes rather than constrained ones.
                mAvatarContainer.measure(0, 0);
                ViewUtils.getBounds(mAvatarContainer, rectF);
                RectF rectF2 = new RectF();
                mAdherenceBannerTitle.measure(0, 0);
                ViewUtils.getBounds(mAdherenceBannerTitle, rectF2);
                float width = (((float) mMetrics.widthPixels) / 2.0f) - (mSubtitleSrcRect.width() / 2.0f);
                // The target top stacks the avatar_huge_minus_big dimension, the avatar
                // container's height and the title's height. It then adds half of the room left
                // over when the subtitle is centred in a band as tall as a medium avatar.
                float dimension = (getResources().getDimension(R.dimen.avatar_huge_minus_big) + rectF.height()) + rectF2.height();
                float dimension2 = (getResources().getDimension(R.dimen.avatar_medium_size) - mSubtitleSrcRect.height()) / 2.0f;
                mSubtitleDst.set(width, dimension + dimension2, mSubtitleSrcRect.width() + width, (dimension + dimension2) + mSubtitleSrcRect.height());
                return true;
            }
        });

        mAdherenceBannerDay.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mAdherenceBannerDay.getViewTreeObserver().removeOnPreDrawListener(this);
                ViewUtils.getBounds(mAdherenceBannerDay, mAdherenceBannerDaySrcRect);
                RectF rectF = new RectF();
                mAdherenceBannerSubTitleContainer.measure(0, 0);
                ViewUtils.getBounds(mAdherenceBannerSubTitleContainer, rectF);
                // The shift is half the free width inside the subtitle container, which centres
                // the day text in it. Only left and right are used, so top and bottom stay zero.
                float width = (rectF.width() - mAdherenceBannerDaySrcRect.width()) / 2.0f;
                mAdherenceBannerDayDstRect.set(mAdherenceBannerDaySrcRect.left + width, 0.0f, mAdherenceBannerDaySrcRect.right + width, 0.0f);
                return true;
            }
        });

        mAdherenceBannerDate.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mAdherenceBannerDate.getViewTreeObserver().removeOnPreDrawListener(this);
                ViewUtils.getBounds(mAdherenceBannerDate, mAdherenceBannerDateSrcRect);
                RectF rectF = new RectF();
                mAdherenceBannerSubTitleContainer.measure(0, 0);
                ViewUtils.getBounds(mAdherenceBannerSubTitleContainer, rectF);
                // Same centring as for the day text, applied to the date line.
                float width = (rectF.width() - mAdherenceBannerDateSrcRect.width()) / 2.0f;
                mAdherenceBannerDateDstRect.set(mAdherenceBannerDateSrcRect.left + width, 0.0f, mAdherenceBannerDateSrcRect.right + width, 0.0f);
                return true;
            }
        });
    }

    private void setupBannerText() {
        final String dayOfWeek = mDateTime.dayOfWeek().getAsText();
        // Today's events read "Today, " plus the weekday, and the formatted time is appended after
        // another comma.
        final String label = (DateUtils.isToday(mDateTime.toLocalDate())) ? "Today, " + dayOfWeek : dayOfWeek;
        final String time = CZFormatter.getInstance().formatTime(mTimestamp, TimeZone.getTimeZone(mTimeZoneId));
        mAdherenceBannerDay.setText(label + ", " + time);
        final DateTimeFormatter fmt = DateTimeFormat.forPattern("MMM dd, yyyy");
        mAdherenceBannerDate.setText(fmt.print(mDateTime));
    }

    private void setupSmallBanner() {
        mAdherenceButtons.setVisibility(View.GONE);
        mSmallBanner.setVisibility(View.VISIBLE);
        // The small banner becomes the pane's capturable view in place of the button row.
        mOverlappingPaneLayout.setCapturableView(mSmallBanner);

        // Only called for days other than today. isPastDay compares calendar days while isFuture
        // compares the exact instant; if neither holds, the text keeps its layout value.
        if (isPastDay()) {
            mSmallBannerText.setText(R.string.adherence_event_in_past);
        }
        if (isFuture()) {
            mSmallBannerText.setText(R.string.adherence_event_in_future);
        }
        // An empty header of the banner's measured height keeps the list's first row from starting
        // under the banner.
        mSmallBanner.measure(0, 0);
        final Space space = new Space(getActivity());
        space.setMinimumHeight(mSmallBanner.getMeasuredHeight());
        mAdherenceList.addHeaderView(space);
    }

    private void setupAdherenceButtons() {
        // When take-all came from the URI, both buttons are hidden and no spacer header or
        // capturable view is set, since the day loader marks everything itself.
        if (mTakeAllAsked) {
            mTakeAllButtonContainer.setVisibility(View.GONE);
            mSnoozeButtonContainer.setVisibility(View.GONE);
        } else {
            mTakeAllButtonContainer.setVisibility(View.VISIBLE);
            mOverlappingPaneLayout.setCapturableView(mAdherenceButtons);
            if (mShowSnooze) {
                mSnoozeButtonContainer.setVisibility(View.VISIBLE);
                mSnoozeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Snooze hands the URI's notification info to a service and then closes,
                        // which still saves any edited statuses.
                        getActivity().startService(MedicationUtils.buildSnoozeIntent(getActivity(), mNotificationInfo));
                        closeAdherenceViewer();
                    }
                });
            } else {
                mSnoozeButtonContainer.setVisibility(View.GONE);
            }
            mTakeAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Take all marks the items through the adapter first, then closes and saves.
                    mCloseAfterTakeAll = true;
                    markTakeAll();
                    closeAdherenceViewer();
                }
            });
            // Same spacer approach as for the small banner, sized to the button row.
            mAdherenceButtons.measure(0, 0);
            final Space space = new Space(getActivity());
            space.setMinimumHeight(mAdherenceButtons.getMeasuredHeight());
            mAdherenceList.addHeaderView(space);
        }
        mSmallBanner.setVisibility(View.GONE);
    }

    private void setupToolbar() {
        mToolbar.inflateMenu(R.menu.toolbar_medication_share_preview_menu);
        mToolbar.setBackgroundColor(CareDroidTheme.getInstance().getPrimaryColor());
        // The shared menu's print entry is hidden. Only share is handled below; other items return
        // false.
        mToolbar.getMenu().findItem(R.id.menu_medication_share_print).setVisible(false);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAdherenceViewer();
            }
        });

        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.menu_medication_share:
                        mCallback.onModuleActionAsked(ModuleUri.performActionEdit().forPerson(mUri).on("medications_share_previews").build());
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    @Override
    public boolean onBackButtonPressed() {
        // Back first dismisses the tooltip, then closes an open pane, and only then closes the
        // screen; the press is always reported as handled.
        if (mShowcaseAvatar.isShown()) {
            mShowcaseAvatar.hide();
            return true;
        }
        if (mOverlappingPaneLayout.isOpen()) {
            mOverlappingPaneLayout.closePane();
            return true;
        }
        closeAdherenceViewer();
        return true;
    }

    private void setupOverlappingPaneLayout() {
        mOverlappingPaneLayout.setPanelSlideCallbacks(new OverlappingPaneLayout.PanelSlideCallbacks() {
            @Override
            public final void onPanelSlide(View view, float f) {
                // The header card is clipped by the raw offset while the banner uses a clamped
                // one, so an offset beyond 0 to 1 never moves the banner views past their ends.
                mOverlappingHeader.clipCard(1.0f - f);
                interpolateBannerObjects(MathUtils.clamp(f, 0.0f, 1.0f));
            }

            @Override
            public final void onPanelOpened(View view) {
                // The animation starts only if AvatarSetup flagged it pending before opening the
                // pane; a pane dragged open earlier does nothing here.
                interpolateBannerObjects(1.0f);
                mAvatarSetup.startAnimation();
            }

            @Override
            public final void onPanelClosed(View view) {
                interpolateBannerObjects(0.0f);
            }

            @Override
            public final void onPanelFlingReachesEdge(int i) {
            }

            @Override
            public final boolean isScrollableChildUnscrolled() {
                AbsListView absListView = mAdherenceList;
                // Reports the list as unscrolled when it is empty or when its first child sits
                // exactly at the top padding.
                return absListView != null && (absListView.getChildCount() == 0 || absListView.getChildAt(0).getTop() == absListView.getPaddingTop());
            }
        });
        mAdherenceList.setNonScrollableEventListener(mOverlappingPaneLayout);
        // The pane starts closed; AvatarSetup opens it once its data is complete.
        mOverlappingPaneLayout.closePane();
    }

    final void interpolateBannerObjects(final float offset) {
        // offset runs from 0 (closed) to 1 (open) and is eased before use.
        final float interpolate = mAccelerateDecelerateInterpolator.getInterpolation(offset);
        // Translate to screen center
        final float xAvatar = mAvatarDst.left + mAvatarDst.right - mAvatarSrcRect.left - mAvatarSrcRect.right;
        // As with the x shift, summing both edges and halving (the 0.5 below) gives the centre
        // movement: a source from 100 to 180 and a target from 140 to 300 give (440 - 280) * 0.5 =
        // 80, moving the centre from 140 to 220.
        final float yAvatar = mAvatarDst.bottom + mAvatarDst.top - mAvatarSrcRect.bottom - mAvatarSrcRect.top;
        // Scale ratio minus one, so growing from 80 to 160 pixels gives 1, and the view reaches
        // scale 2 when the pane is fully open.
        final float scaleXAvatar = mAvatarDst.width() / mAvatarSrcRect.width() - 1f;
        final float scaleYAvatar = mAvatarDst.height() / mAvatarSrcRect.height() - 1f;
        mAdherenceAvatar.setTranslationX(xAvatar * (interpolate * 0.5f));
        mAdherenceAvatar.setTranslationY(yAvatar * (interpolate * 0.5f));
        mAdherenceAvatar.setScaleX(1f + scaleXAvatar * interpolate);
        mAdherenceAvatar.setScaleY(1f + scaleYAvatar * interpolate);
        // Adjust Subtitle
        final float xSubtitle = mSubtitleDst.left + mSubtitleDst.right - mSubtitleSrcRect.left - mSubtitleSrcRect.right;
        final float ySubtitle = mSubtitleDst.top + mSubtitleDst.bottom - mSubtitleSrcRect.top - mSubtitleSrcRect.bottom;
        mAdherenceBannerSubTitleContainer.setTranslationX(xSubtitle * (interpolate * 0.5f));
        mAdherenceBannerSubTitleContainer.setTranslationY(ySubtitle * (interpolate * 0.5f));
        // Adjust Banner Day
        final float xBannerDay = mAdherenceBannerDayDstRect.left + mAdherenceBannerDayDstRect.right
                - mAdherenceBannerDaySrcRect.left - mAdherenceBannerDaySrcRect.right;
        // The day and date lines only move sideways.
        mAdherenceBannerDay.setTranslationX(xBannerDay * (interpolate * 0.5f));
        // Adjust Banner Date
        final float xBannerDate = mAdherenceBannerDateDstRect.left + mAdherenceBannerDateDstRect.right
                - mAdherenceBannerDateSrcRect.left - mAdherenceBannerDateSrcRect.right;
        mAdherenceBannerDate.setTranslationX(xBannerDate * (interpolate * 0.5f));
    }

    final void markTakeAll() {
        // mTakeAllAsked keeps whatever checkAll returns, replacing the URI flag.
        CareDroidToast.make(getActivity(), "Hooray! You took all your meds!", CareDroidToast.Style.INFO).show();
        mTakeAllAsked = ((AdherenceAdapter) mAdapter).checkAll();
    }

    final void closeAdherenceViewer() {
        content().edit();
        // If a save under this ID is still running, no second one starts and the parent is told
        // the edit was cancelled.
        if (!Content.Edit.isRunning(ADHERENCE_DATA_POINTS_SAVER_ID)) {
            // The dialog stays up until the save's result runnable hides it on the main looper.
            showProgressDialog(false, getString(R.string.saving));
            content().edit().post(ADHERENCE_DATA_POINTS_SAVER_ID,
                    new AdherenceEditFragment$StoreAdherenceDataPoints(this, ((AdherenceAdapter) mAdapter).getAdherenceDataPoints()));
        } else {
            performActionCancelled();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_medications_adherence;
    }

    private boolean isToday() {
        return DateUtils.isToday(mDateTime.toLocalDate());
    }

    private boolean isFuture() {
        // Compares the exact instant, unlike isFutureDay and isPastDay, which pass DateUtils only
        // the calendar date.
        return mDateTime.isAfterNow();
    }

    final boolean isFutureDay() {
        return DateUtils.isFutureDay(mDateTime.toLocalDate());
    }

    private boolean isPastDay() {
        return DateUtils.isPastDay(mDateTime.toLocalDate());
    }

    @Override
    protected int getContentType() {
        return 35;
    }

    @Override
    public int getLoaderId() {
        return ADHERENCE_EVENT_OF_DAY_LOADER_ID;
    }

    @Override
    protected Loader getLoader(final int id, final Bundle args) {
        // Day loader: events at the URI's timestamp, post-processed with the content and the URI.
        return content().getSyncableDao(AdherenceEvent.class).getSessionListLoader(getBaseActivity(), mAdherenceEventsOfDayQuery, true, new AdherenceEventPostProcessor(content(), getUri()));
    }

    @Override
    public Loader onCreateLoader(final int id, final Bundle args) {
        // The base class builds a loader for any ID; for the week ID that result is dropped and
        // the week query is used instead.
        final Loader loader = super.onCreateLoader(id, args);
        if (id == ADHERENCE_EVENT_OF_WEEK_LOADER_ID) {
            return content().getSyncableDao(AdherenceEvent.class).getSessionListLoader(getBaseActivity(), mAdherenceEventsOfWeekQuery, true, new AdherenceEventPostProcessor(content(), getUri()));
        } else {
            return loader;
        }
    }

    @Override
    public void onLoadFinished(final Loader loader, final LoaderResult result) {
        super.onLoadFinished(loader, result);

        if (loader.getId() == ADHERENCE_EVENT_OF_DAY_LOADER_ID) {
            // No events for this time yet, so a sync of adherence events is requested for the
            // person; a failure to build the request is only reported.
            if (result.getCount() == 0) {
                try {
                    UiUtils.sync(getBaseActivity(), ModuleUri.getPersonId(getUri()), 35, AdherenceEventsConnector.create().serialize());
                } catch (SQLException e) {
                    CareDroidBugReport.report(TAG, "Error attempting to sync adherence events", e);
                }
            } else {
                // With events present, a take-all from the URI is applied as soon as the day
                // loads.
                if (mTakeAllAsked) {
                    markTakeAll();
                }
            }
            // Every day result, empty or not, ends by handing the week loader ID and this fragment
            // to the loader manager; the week's results arrive in the branch below.
            getLoaderManager().b(ADHERENCE_EVENT_OF_WEEK_LOADER_ID, null, this);
        } else if (loader.getId() == ADHERENCE_EVENT_OF_WEEK_LOADER_ID) {
            // The week data is read as data points, and each taken one adds to the count, so 5
            // taken of 7 gives AvatarSetup 71%.
            final List<AdherenceDataPoint> dataPoints = (List<AdherenceDataPoint>) result.getData();
            // A null result leaves the counts untouched, so the banner is not updated.
            if (dataPoints != null) {
                int taken = 0;
                final int total = dataPoints.size();
                for (final AdherenceDataPoint adherenceDataPoint : dataPoints) {
                    if (adherenceDataPoint.isTaken()) {
                        ++taken;
                    }
                }
                mAvatarSetup.setCounts(taken, total);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears the bound view fields, which is why AvatarSetup tests them for null.
        mUnbinder.unbind();
        getLoaderManager().a(ADHERENCE_EVENT_OF_WEEK_LOADER_ID);
    }

    /**
     * Otto subscriber that forwards adherence sync progress to the base class's collection sync
     * handling.
     */
    @Subscribe
    public void onSyncAdherenceEventsChanged(final AdherenceEventsSyncEvent event) {
        onSyncCollectionChange(event.getLocalId(), event.getResult(), event.getProgress());
    }

    @Override
    public AdapterExt getAdapter() {
        // Passing this fragment as the status listener routes item changes to onUpdateStatus.
        return new AdherenceAdapter(getActivity(), getUri(), mCallback, this);
    }

    @Override
    public AdapterView getAdapterView() {
        return mAdherenceList;
    }

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    public void onSegmentPeopleLoaded(final Person person) {
        final Contact contact = person.getContact();
        mAdherenceAvatar.load(contact.getAvatarMedium(), contact.getLocalId(), R.dimen.avatar_huge_size);
        // The full name is preferred, falling back to the best name when it is empty; setName may
        // then complete AvatarSetup and fill the banner.
        final String name = (!TextUtils.isEmpty(contact.getFullName())) ? contact.getFullName() : contact.getBestName();
        mAvatarSetup.setName(name);
    }

    @Override
    public void onUpdateStatus(final AdherenceDataPoint data) {
        // The ID is recorded before a possible close, so the save task includes this point.
        mStoreIds.add(data.getLocalId());
        // With a single item in the list, its first status change closes the screen and saves at
        // once.
        if (mAdapter.getCount() == 1) {
            closeAdherenceViewer();
        }
    }

    @Override
    public boolean offlineModeSupported(final Uri update) {
        return super.offlineModeSupported(update);
    }

    final void performActionCancelled() {
        // Tells the parent the edit closed as cancelled, using the cancelled action for this
        // person.
        mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forPerson(getUri()).on("adherence").build());
    }
}
