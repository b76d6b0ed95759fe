/*
 * Draws each reminder card as a list row, with the reminder's time and frequency on top and its
 * medications stacked below with separators. Data arrives through swapResult as the processor's
 * id-to-card map, which getCount and getView read; getItem is not supported. Taps and long presses
 * on medications and reminders become module URIs. These go to a weakly held ModuleCallback and
 * are dropped once it has been collected.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.CareDroidToast.Style;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationReminders;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.Formatter.CZFormatter;
import com.evvinex.caredroid.careapp.ui.view.FrequencyView;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

class MedicationsAdapterActive extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener,
        AdapterExt {

    private Context                                        context;
    private LayoutInflater                                 inflater;
    private MedicationsAdapterActive$AdapterResult         result;
    /**
     * Held weakly so the adapter does not keep the callback alive; each use checks get() for null
     * again.
     */
    private final WeakReference<ModuleCallback> callback;

    private final CZFormatter                    formatter;
    /**
     * Black is used for the "no time set" label and the theme's primary color for set times.
     */
    private final int                                      defaultTextColor;
    private final int                                      themeColor;

    /**
     * Written directly by the fragment's setSelectedPersonId.
     */
    String selectedPersonId;
    /**
     * Separators span the full width at card_separator_height, inset by card_margin on both sides;
     * these params are built once and reused for every separator.
     */
    private final LinearLayout.LayoutParams separatorParams;
    private final Uri uri;

    public MedicationsAdapterActive(final Activity context, final Uri uri,
            final ModuleCallback callback) {
        this.context = context;
        this.inflater = CareDroidTheme.from(context);
        this.formatter = CZFormatter.getInstance();
        this.uri = uri;
        
        new WeakReference<Activity>(context);
        this.callback = new WeakReference<ModuleCallback>(callback);

        this.defaultTextColor = this.context.getResources().getColor(android.R.color.black);
        this.themeColor = CareDroidTheme.getInstance().getPrimaryColor();

        final Resources resources = context.getResources();
        final int margin = resources.getDimensionPixelSize(R.dimen.card_margin);
        final int height = resources.getDimensionPixelSize(R.dimen.card_separator_height);
        this.separatorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        this.separatorParams.setMargins(margin, 0, margin, 0);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflated without a parent; a recycled convertView is reused as is, so each branch
            // below resets what the other branch sets.
            view = this.inflater.inflate(R.layout.list_item_medication_card_time, null);
        }

        // Reminder
        final View reminderRoot = view.findViewById(R.id.list_item_medication_card_time_reminder_root);
        final TextView reminderTime = (TextView) view.findViewById(R.id.list_item_medication_card_time_reminder_time);
        final FrequencyView reminderFrequency = (FrequencyView) view
                .findViewById(R.id.list_item_medication_card_time_reminder_frequency);

        // Medications
        final LinearLayout medicationsRoot = (LinearLayout) view
                .findViewById(R.id.list_item_medication_card_time_medications_root);
        final LinearLayout medicationsAnchor = (LinearLayout) view
                .findViewById(R.id.list_item_medication_card_time_medications_anchor);

        // Get item by iterating on hash map values, the last one if the position is past the end
        AdapterUtils.CardItem item = null;
        // Walks the map's values in order up to position; a position past the end leaves item as
        // the last card. Example: with three cards, position 5 gives the third. Each row costs a
        // scan from the start.
        int i = 0;
        for (AdapterUtils.CardItem card : this.result.values()) {
            item = card;
            if (i == position) {
                break;
            }
            i++;
        }

        // Reminder
        final MedicationReminders reminder = item.getReminder();
        // Set cards get the tag, listeners, frequency and theme-colored time. Unset cards clear
        // all of these and show the no-time text in the default color, because a recycled view may
        // still carry the other state.
        if (item.isSet()) {
            // Set listener
            reminderRoot.setTag(reminder);
            reminderRoot.setOnClickListener(this);
            reminderRoot.setOnLongClickListener(this);
            reminderRoot.setHapticFeedbackEnabled(true);

            // Set frequency
            reminderFrequency.setRRule(reminder.getRRule());

            // Set reminder time
            reminderTime.setText(this.formatter.formatTimeFrom24H(reminder.getRemindAt()));

            // Set colors
            reminderTime.setTextColor(this.themeColor);
            reminderFrequency.setVisibility(View.VISIBLE);
        } else {
            // Unset listener
            reminderRoot.setTag(null);
            reminderRoot.setOnClickListener(null);
            reminderRoot.setOnLongClickListener(null);
            reminderRoot.setHapticFeedbackEnabled(false);

            // No time set
            reminderTime.setText(R.string.module_medications_reminders_no_time_set);

            // Unset colors
            reminderTime.setTextColor(this.defaultTextColor);
            reminderFrequency.setVisibility(View.GONE);
        }

        // Hidden first and shown again only when the card has medications, so a recycled view
        // never shows the previous card's list.
        medicationsRoot.setVisibility(View.GONE);

        // Medications
        medicationsAnchor.removeAllViews();
        final List<Medication> medications = item.getMedications();
        // The size check guarantees the first next() call has an element, which the do-while
        // needs. A separator follows a medication only if another comes after it, so n medications
        // give n − 1 separators. Example: 3 medications give 3 rows and 2 separators.
        if (medications != null && medications.size() > 0) {
            final Iterator<Medication> it = medications.iterator();
            boolean hasNext;
            do {
                final Medication medication = it.next();
                final View medicationView = this.inflater.inflate(R.layout.list_item_medication_time,
                        null);

                // Bind view
                AdapterUtils.bindMedicationView(this.context,
                        medicationView.findViewById(R.id.list_item_medication_common_root), medication);

                // Set listener
                medicationView.setTag(medication);
                medicationView.setOnClickListener(this);
                medicationView.setOnLongClickListener(this);
                medicationView.setHapticFeedbackEnabled(true);

                // Add to anchor
                medicationsAnchor.addView(medicationView);

                if ((hasNext = it.hasNext())) {
                    final View separator = this.inflater.inflate(R.layout.view_card_separator,
                            null);
                    separator.setLayoutParams(this.separatorParams);
                    medicationsAnchor.addView(separator);
                }

            } while (hasNext);
            medicationsRoot.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {

            // A medication tap opens that medication's viewer and then calls tapConfirmMedication;
            // both are skipped if the callback is gone or the tag is null.
            case R.id.list_item_medication_root: {
                final Medication medication = (Medication) view.getTag();

                // Notify module fragment
                if (this.callback.get() != null && medication != null) {
                    this.callback.get().onModuleActionAsked(ModuleUri.performActionViewer()
                            .forPerson(this.uri)
                            .on("medications")
                            .withId(medication.getLocalId())
                            .build());

                    MedicationUtils.tapConfirmMedication(medication);
                }
                break;
            }

            case R.id.list_item_medication_card_time_reminder_root: {
                final MedicationReminders reminder = (MedicationReminders) view.getTag();
                // A reminder can be edited only once its id is non-empty; otherwise an info toast
                // is shown and no edit is requested. The context is cast to Activity, which is the
                // type the constructor takes.
                if (!TextUtils.isEmpty(reminder.getId())) {
                    // Notify module fragment
                    if (this.callback.get() != null && reminder != null) {
                        this.callback.get().onModuleActionAsked(ModuleUri.performActionEdit()
                            .forPerson(this.uri)
                            .on("reminders")
                            .withId(reminder.getLocalId()).build());
                    }
                } else {
                    CareDroidToast.showText((Activity) this.context,
                            R.string.module_medication_reminder_edit_reminder_not_sync,
                            CareDroidToast.Style.INFO);
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    public boolean onLongClick(final View view) {
        switch (view.getId()) {

            // A long press on a medication opens its editor instead of the viewer; a long press on
            // a reminder without an id is ignored here, with no toast.
            case R.id.list_item_medication_root: {
                final Medication medication = (Medication) view.getTag();

                // Notify module fragment
                if (this.callback.get() != null && medication != null) {
                    this.callback.get().onModuleActionAsked(ModuleUri.performActionEdit()
                            .forPerson(this.uri)
                            .on("medications")
                            .withId(medication.getLocalId())
                            .build());
                }
                break;
            }

            case R.id.list_item_medication_card_time_reminder_root: {
                final MedicationReminders reminder = (MedicationReminders) view.getTag();
                if (!TextUtils.isEmpty(reminder.getId())) {
                    // Notify module fragment
                    if (this.callback.get() != null && reminder != null) {
                        this.callback.get().onModuleActionAsked(ModuleUri.performActionEdit()
                            .forPerson(this.uri)
                            .on("reminders")
                            .withId(reminder.getLocalId()).build());
                    }
                }
                break;
            }

            default:
                break;
        }

        // Always consumes the long press, so the click listener does not also fire for it.
        return true;
    }

    @Override
    public int getCount() {
        // Zero before any result arrives or after swapResult(null).
        return this.result != null ? this.result.size() : 0;
    }

    @Override
    public Object getItem(final int position) {
        // Rows are read from the map inside getView, so looking up an item by position is refused.
        throw new IllegalStateException("Not accepted");
    }

    @Override
    public long getItemId(final int position) {
        // The position doubles as the id, so an id follows the row's place in the list, not its
        // reminder.
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void swapResult(final LoaderResult data) {
        // Null clears the data and invalidates observers; otherwise the payload must be the
        // processor's map, or the cast throws.
        if (data == null) {
            this.result = null;
            notifyDataSetInvalidated();
        } else {
            this.result = (MedicationsAdapterActive$AdapterResult) data.getData();
            notifyDataSetChanged();
        }
    }

    @Override
    public LoaderResult getResult() {
        // Wraps the current map, which may be null, in a new LoaderResult.
        return new LoaderResult(this.result);
    }
}
