package com.evvinex.caredroid.careapp.ui.modules.contacts;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseArrayAdapter;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;

/**
 * Adapter for contact list rows; it reuses views through a holder stored as a tag.
 */
public class ContactsAdapter extends BaseArrayAdapter<Contact> {

    public ContactsAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final Contact contact, View convertView, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        if (convertView != null) {
            // Recycled rows already carry their holder under the same tag key it was stored with.
            viewHolder = (ViewHolder) convertView.getTag(R.id.list_item_holder);
        } else {
            convertView = inflate(R.layout.list_item_contact);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(R.id.list_item_holder, viewHolder);
        }

        ViewUtils.toggleVisibility(contact.isSynthetic(), viewHolder.mContactSynthetic);
        handleNames(viewHolder.mContactCalledBy, viewHolder.mContactFullName, null, contact.getCalledBy(),
                    contact.getFullName(), contact.getCompanyName());

        updateStatus(viewHolder.mContactStatus, contact);

        return convertView;
    }

    /**
     * Shows up to three names without duplicates. The name field gets the first non-empty of
     * calledBy, fullName or companyName, and the later fields take whatever follows. Example:
     * calledBy "Bob", fullName "Robert" shows Bob / Robert / company. textOrganization may be
     * null, as it is from the list adapter.
     */
    public static void handleNames(TextView textContactName, TextView textFullName, TextView textOrganization,
                                   String calledBy, String fullName, String companyName) {
        // All fields are cleared first because views are recycled and may still hold another
        // contact's text.
        textContactName.setText(null);
        textFullName.setText(null);
        if (textOrganization != null) {
            textOrganization.setText(null);
        }
        textContactName.setVisibility(View.VISIBLE);

        // Now we need to put stuff in the correct place, organization is off course always after the full name
        if (!TextUtils.isEmpty(calledBy)) {
            // The card has a 'calledBy', so we set it and put stuff accordingly to this guy
            textContactName.setText(calledBy);
            // When fullName is empty or equal to calledBy, the second line shows the company
            // instead.
            if (TextUtils.isEmpty(fullName) || TextUtils.equals(calledBy, fullName)) {
                // The user doesn't have multiple 'names' as everything is 'called by' so we set the organization
                // after.
                handleTextField(textFullName, companyName);
            } else {
                // the user has fullname and calledby different, so we need to populate the organization as well.
                handleTextField(textFullName, fullName);
                handleTextField(textOrganization, companyName);
            }
        } else if (!TextUtils.isEmpty(fullName)) {
            // no calledBy so we are going to displays the fullname first
            textContactName.setText(fullName);
            handleTextField(textFullName, companyName);
        } else if (!TextUtils.isEmpty(companyName)) {
            // we only have the company name, so we will display it first.
            textContactName.setText(companyName);
        } else {
            textContactName.setText(null);
        }

        // The second line is hidden when it repeats the first line or is empty. Visibility is
        // never set back to VISIBLE here; handleTextField is what restores it.
        if (TextUtils.equals(textContactName.getText(), textFullName.getText()) || TextUtils.isEmpty(textFullName
                .getText())) {
            textFullName.setVisibility(View.GONE);
        }
        if (textOrganization != null) {
            // The organization line is hidden when it duplicates either line above it or is empty.
            if (TextUtils.equals(textContactName.getText(), textOrganization.getText())
                    || TextUtils.equals(textFullName.getText(), textOrganization.getText())
                    || TextUtils.isEmpty(textOrganization.getText())) {
                textOrganization.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handle a text field, if the text is empty we collapse it automaticaly
     */
    public static void handleTextField(TextView textField, String text) {
        // A null field is skipped, so optional views can be passed in.
        if (textField == null) {
            return;
        }
        textField.setText(text);
        final boolean visible = !TextUtils.isEmpty(text);
        ViewUtils.toggleVisibility(visible, textField);
    }

    /**
     * Return a prepared query to retrieve all non-deleted contacts for the given person.
     *
     * @param personLocaId The local id of the person to get contacts for.
     * @return The prepared query.
     */
    public static PreparedQuery<Contact> prepareContactForPersonQuery(long personLocaId) {
        // Soft-deleted contacts are excluded from the query. An SQLException is rethrown
        // unchecked, so callers get no checked error.
        try {
            return Content.get().getBaseDao(Contact.class)
                    .queryBuilder()
                    .where()
                    .eq("person_local_id", personLocaId)
                    .and()
                    .eq("is_deleted", false)
                    .prepare();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Holds the row's views, filled in by ButterKnife from list_item_contact.
     */
    public static class ViewHolder {

        @BindView(R.id.list_item_contact_status) public View mContactStatus;

        @BindView(R.id.list_item_contact_called_by) public TextView mContactCalledBy;

        @BindView(R.id.list_item_contact_full_name) public TextView mContactFullName;

        @BindView(R.id.list_item_contact_synthetic) public TextView mContactSynthetic;

        public ViewHolder(View v) {
            ButterKnife.bind(this, v);
        }
    }
}
