/*
 * Static ORMLite helpers over the Content DAOs for the pharmacy flow: look up a person's
 * medication or orders, check for pharmacy-locked medications, and strip a medication from pending
 * orders' unsynced lists. Each method turns a SQLException into an unchecked RuntimeException, so
 * callers handle no checked error but a query failure still propagates.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.Order;
import com.evvinex.caredroid.careapp.model.dao.OrderDao;
import com.evvinex.caredroid.careapp.utils.ListProcessor;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class OrderUtil
{
    /**
     * Returns the first non-deleted medication of the person that matches the client reference, or
     * null when none matches, since queryForFirst gives null on an empty result.
     */
    public static Medication getMedication(long personLocalId, String medicationClientId)
    {
        try
        {
            return Content.get().getBaseDao(Medication.class).queryBuilder()
                                .where()
                                .eq("person_local_id", personLocalId).and()
                                .eq("client_ref_id", medicationClientId).and()
                                .eq("is_deleted", false)
                                .queryForFirst();
        }
        catch (SQLException ex)
        {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Newest first: false in orderBy means descending updated_at.
     */
    public static List<Order> getOrders(long personLocalId)
    {
        try
        {
            return Content.get().getBaseDao(Order.class).queryBuilder()
                           .orderBy("updated_at", false)
                           .where()
                           .eq("person_local_id", personLocalId).and()
                           .eq("is_deleted", false)
                           .query();
        }
        catch (SQLException ex)
        {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Matches on person and lock flag only, with no is_deleted condition, so a deleted locked
     * medication still counts.
     */
    public static boolean hasLockedMedications(long personLocalId)
    {
        try
        {
            final List<Medication> medications = Content.get().getBaseDao(Medication.class).queryBuilder()
                                                              .where()
                                                              .eq("person_local_id", personLocalId).and()
                                                              .eq("locked_by_pharmacy", true)
                                                              .query();
            return !medications.isEmpty();
        }
        catch (SQLException ex)
        {
            throw new RuntimeException(ex);
        }
    }

    public static void deleteUnsycnedMedication(Medication medication)
    {
        // A null or empty client reference returns at once without touching any order.
        if (TextUtils.isEmpty(medication.getClientRefId()))
        {
            return;
        }

        try
        {

            final OrderDao orderDao = (OrderDao) Content.get().getBaseDao(Order.class);
            // Scans the incomplete orders of every person, not only those of the medication's
            // owner.
            List<Order> orders = orderDao.queryBuilder()
                                         .where()
                                         .eq("complete", false)
                                         .query();

            final UpdateBuilder<Order, Long> updateBuilder = orderDao.updateBuilder();
            for (Order order : orders)
            {
                // Orders for which ListProcessor.hasItems is false are skipped and not written.
                if (ListProcessor.hasItems(order.mUnsyncedMedications))
                {
                    // Drop the first pending medication with the same client reference
                    Iterator<Medication> it = order.mUnsyncedMedications.iterator();
                    // For pending client refs A, B, A and medication A, the loop leaves B, A.
                    while (it.hasNext())
                    {
                        Medication unsynMedication = it.next();
                        String unsynClientRef = unsynMedication.getClientRefId();
                        String medicationClientRef = medication.getClientRefId();

                        if (TextUtils.equals(medicationClientRef, unsynClientRef))
                        {
                            it.remove();
                            break;
                        }
                    }

                    // The list is written back even when no entry matched, so each scanned order
                    // with items gets an update.
                    updateBuilder.updateColumnValue("unsynced_medications", order.mUnsyncedMedications)
                                 .where().eq("_id", order.getLocalId());
                    updateBuilder.update();
                    // reset clears the column and where clause set above; without it the next
                    // order's where would be added to this one's.
                    updateBuilder.reset();
                }
            }
        }
        catch (SQLException ex)
        {
            throw new RuntimeException(ex);
        }
    }
}
