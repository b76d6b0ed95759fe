package com.evvinex.caredroid.careapp.ui.common.preferences;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Person;

/**
 * A settings row for one person: their name, and the medications and tracking reminder labels,
 * each in the colour that tells whether those reminders are on.
 */
public class PersonPreference extends Preference {

    public Person mPerson;
    public int mMedicationsViewColor;
    public int mTrackersViewColor;

    public PersonPreference(Context context) {
        super(context);
    }

    public void setPerson(Person person) {
        mPerson = person;
        setTitle(person != null && person.getContact() != null ? person.getContact().getBestName() : null);
        notifyChanged();
    }

    public void setMedicationsViewColor(int color) {
        mMedicationsViewColor = color;
        notifyChanged();
    }

    public void setTrackersViewColor(int color) {
        mTrackersViewColor = color;
        notifyChanged();
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        final Context context = parent.getContext();
        final LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        final int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding / 2, padding, padding / 2);
        final TextView title = new TextView(context);
        title.setId(android.R.id.title);
        row.addView(title);
        final LinearLayout indicators = new LinearLayout(context);
        indicators.setOrientation(LinearLayout.HORIZONTAL);
        final TextView medications = new TextView(context);
        medications.setId(R.id.preference_person_medications);
        medications.setText(R.string.module_title_medications);
        medications.setPadding(0, 0, padding, 0);
        indicators.addView(medications);
        final TextView trackers = new TextView(context);
        trackers.setId(R.id.preference_person_trackers);
        trackers.setText(R.string.module_title_tracking);
        indicators.addView(trackers);
        row.addView(indicators);
        return row;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ((TextView) view.findViewById(R.id.preference_person_medications)).setTextColor(mMedicationsViewColor);
        ((TextView) view.findViewById(R.id.preference_person_trackers)).setTextColor(mTrackersViewColor);
    }
}
