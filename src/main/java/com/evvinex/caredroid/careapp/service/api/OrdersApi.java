/*
 * Creates, resumes and updates orders on the server and merges the orders it returns into the
 * local database. post sends a new order for a person and offer, and resume asks for the order to
 * continue for a person and offer name. put sends an existing order back. All three route the
 * response through OrdersHandler, and post and resume return the first order it parsed. The
 * handler maps each returned order's server person id to a local person id, using a roster read
 * from the Person table, and hands the order to ContentProcessor with a merge callback.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.model.Order;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.OrderDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.api.contract.OrderContract;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.PharmacyMedicationHelperKt;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class OrdersApi extends BelovedsModuleApi<Order>
{
   private static final String TAG = OrdersApi.class.getSimpleName();

   /**
    * Builds a map from server id to Person out of every stored person whose id is not null. If two
    * rows share an id, the later one in the query result wins. On any exception it logs to the bug
    * report and returns the map as it stands. If the query itself failed, that map is empty and
    * every order is treated as unmatched.
    */
   private static Map<String, Person> getPersonMap(final Content output)
   {
      final Map<String, Person> roster = new HashMap<String, Person>();
      try
      {
         List<Person> ppl = output.getBaseDao(Person.class).queryBuilder().where().isNotNull("id").query();
         if (ppl != null && !ppl.isEmpty())
         {
            for (Person p : ppl)
            {
               roster.put(p.getId(), p);
            }
         }
      }
      catch (Exception e)
      {
         CareDroidBugReport.logException(TAG, "Failed to build person map", e);
      }
      return roster;
   }

   /**
    * The order is built locally from the person's two ids and the offer id and serialized as the
    * request body. The value returned is not this local object but the first order the handler
    * parsed, or null when the handler's list is null or empty.
    */
   public static Order post(final Session session, final Person person, final String offerId) throws Exception
   {
      Log.v(TAG, "post");

      final Order order = Order.create(person.getLocalId(), person.getId(), offerId);

      final HttpRequest httpRequest = HttpRequest.Builder.newUri().session(session).method(HttpRequest.Method.POST).segment("orders")
              .build();
      // Uses the one-argument handler constructor with only the person's local id, unlike put,
      // which also passes the order's local id as back reference.
      final OrdersHandler handler = new OrdersHandler(order.mPersonLocalId);
      httpRequest.setHandler(handler);
      httpRequest.setPersonId(person.getId());
      httpRequest.setContent(order.serializeForPost());

      HttpExecutor.getInstance().execute(httpRequest);

      return handler.mOrderList != null && !handler.mOrderList.isEmpty() ? handler.mOrderList.get(0) : null;
   }

   // Get the order to resume for the given person and offer name
   public static Order resume(final Session session, final Person person, final String offerId) throws Exception
   {
      Log.v(TAG, "order/resume");

      final HttpRequest httpRequest = HttpRequest.Builder.newUri()
                                                         .skipEtag(true)
                                                         .session(session)
                                                         .method(HttpRequest.Method.GET)
                                                         .segment("orders")
                                                         .segment("resume")
                                                         .build();
      // The person's server id and the offer id are sent as the beloved_id and offer_name query
      // parameters. The result is the first parsed order or null, as in post.
      httpRequest.addQueryParameter("beloved_id", person.getId());
      httpRequest.addQueryParameter("offer_name", offerId);

      final OrdersHandler handler = new OrdersHandler(person.getLocalId());
      httpRequest.setHandler(handler);
      httpRequest.setPersonId(person.getId());

      HttpExecutor.getInstance().execute(httpRequest);

      return handler.mOrderList != null && !handler.mOrderList.isEmpty() ? handler.mOrderList.get(0) : null;

   }

   /**
    * Sends the serialized order to orders/{order id}. The handler receives the order's local id as
    * back reference, and the merge callback reports that id from localIdForMerge.
    */
   @Override
   public void put(final Context context, final Session session, final SyncParameters syncParams, final Person person, final Order order) throws Exception
   {
      Log.v(TAG, "put");

      final HttpRequest httpRequest = HttpRequest.Builder.newUri().session(session).method(HttpRequest.Method.PUT).segment("orders")
            .id(order.getId()).build();
      final OrdersHandler handler = new OrdersHandler(order.mPersonLocalId, order.getLocalId());
      httpRequest.setHandler(handler);
      httpRequest.setPersonId(person.getId());
      httpRequest.setContent(order.serializeForPost());

      HttpExecutor.getInstance().execute(httpRequest);
   }

   /**
    * Parses an OrderContract.Response, exposes its order list for the caller and stores each order
    * through ContentProcessor.
    */
   public static class OrdersHandler extends BaseJsonHandler
   {
      /**
       * post and resume read this after execute. It is null until parse assigns it, and it stays
       * null when the response carries no list.
       */
      public List<Order> mOrderList;

      public OrdersHandler(final long personLocalId, final long backReference)
      {
         super(personLocalId, backReference);
      }

      public OrdersHandler(final long personLocalId)
      {
         super(personLocalId);
      }

      @Override
      public void parse(final Context context, final HttpRequest request, final HttpResponse response, Content output)
            throws HandlerException, IOException, RemoteException, SQLException, OperationApplicationException
      {
         Log.v(TAG, "parse()");
         final Reader reader = response.getReader();
         try
         {
            final Gson gson = GsonFactory.getModelsFactoryDeserializer();
            final OrderContract.Response responseOrders = gson.fromJson(reader, OrderContract.Response.class);

            final OrderDao dao = (OrderDao) output.getBaseDao(Order.class);

            // The roster is read once per response and shared by every order in it.
            Map<String, Person> roster = getPersonMap(output);

            mOrderList = responseOrders.mOrderList;

            // A missing or empty list stores nothing, though mOrderList has already been set
            // above.
            if((responseOrders.mOrderList != null) && (responseOrders.mOrderList.size() > 0))
            {
               for(Order order : responseOrders.mOrderList)
               {
                  // An order whose person id is empty or not found among the stored persons gets
                  // local person id 0. For example, an order naming a server id with no matching
                  // Person row is stored with mPersonLocalId 0.
                  if(!TextUtils.isEmpty(order.mPersonId) && roster.containsKey(order.mPersonId))
                  {
                     order.mPersonLocalId = roster.get(order.mPersonId).getLocalId();
                  }
                  else
                  {
                     order.mPersonLocalId = 0L;
                  }

                  // Each order is handed to ContentProcessor together with a callback. The
                  // callback supplies the handler's back reference as the local id, the five
                  // column names below, and a merge step.
                  ContentProcessor.handle(dao, order, new ContentProcessor.ForceMergeCallback<Order>() {

                     @Override
                     public long localIdForMerge()
                     {
                        return OrdersHandler.this.getBackReferenceId();
                     }

                     @Override
                     public String[] columnsForMerge() {
                        return new String[] {
                                "scan_session_ids",
                                "delivery_info_suggestion",
                                "submission_delayed",
                                "unsynced_medications",
                                "medications"
                        };
                     }

                     // The scan session ids, delivery suggestion and delayed-submission flag are
                     // copied as whole references. The medication lists are left to
                     // resolveUnsyncedMedication, which receives both orders.
                     @Override
                     public void merge(final Order xOrder, final Order curOrder)
                     {
                        // Carry these fields over from the first order into the second one.
                        curOrder.mPendingScanSessionIdList = xOrder.mPendingScanSessionIdList;
                        curOrder.mDeliveryInfoSuggestion = xOrder.mDeliveryInfoSuggestion;
                        curOrder.mCareflowSubmissionDelayed = xOrder.mCareflowSubmissionDelayed;
                        PharmacyMedicationHelperKt.resolveUnsyncedMedication(xOrder, curOrder);
                     }
                  });
               }
            }
         }
         catch (Exception e)
         {
            // Every exception, SQL errors included, is wrapped in a HandlerException carrying the
            // request.
            throw new HandlerException(request, "Failed to parse: " + TAG, e);
         }
         finally
         {
            // The reader is closed whether parsing succeeded or failed.
            IOUtils.closeQuietly(reader);
         }
      }
   }
}
