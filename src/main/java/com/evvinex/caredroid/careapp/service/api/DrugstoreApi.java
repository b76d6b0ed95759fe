/*
 * Downloads a person's drugstore catalogue and replaces the locally stored copy. get builds a GET
 * request for people/{id}/drugstore, attaches a DrugstoreHandler bound to that person and hands it
 * to the shared HttpExecutor. The handler streams the JSON and keeps only the "categories" array.
 * It stamps the person's ids on the result and asks CareDroidPicasso to prefetch every product and
 * carousel image. It then deletes the person's old Drugstore rows before inserting the new one.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.CareDroidPicasso;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Category;
import com.evvinex.caredroid.careapp.model.Drugstore;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Product;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.DrugstoreDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.io.IOUtils;

@SuppressLint("LogTagMismatch")
public class DrugstoreApi extends BelovedsModuleApi<Drugstore>
{
	private static final String TAG = DrugstoreApi.class.getSimpleName();

   /**
    * The catalogue reaches the database through the handler, not through the return value, so
    * callers always get a new, empty LinkedItems.
    */
   @Override
   public LinkedItems get(final Context context, final Session session, final SyncParameters syncParams, final Person person) throws Exception
   {
      Log.v(TAG, "get()");

      // Get Drugstore
      final HttpRequest drugstoreRequest = HttpRequest.Builder.newUri().skipEtag(true).session(session).method(HttpRequest.Method.GET).segment("people")
            .id(person.getId()).segment("drugstore").build();

      // The handler keeps the Person so that parse can fill in both the local and the server id
      // and can limit the delete to this person.
      final DrugstoreHandler drstoreHandler = new DrugstoreHandler(person);
      drugstoreRequest.setHandler(drstoreHandler);
      drugstoreRequest.setPersonId(person.getId());
      HttpExecutor.getInstance().execute(drugstoreRequest);

      return new LinkedItems();
   }

   /**
    * Parses a drugstore response for one person. The two-argument constructor also passes a back
    * reference to BaseJsonHandler, and the one-argument form passes 0.
    */
   public static class DrugstoreHandler extends BaseJsonHandler
   {
      private static final String TAG = "DrugstoreApi$DrugstoreHandler";

      private final Person mPerson;

      public DrugstoreHandler(final Person person)
      {
         this(person, 0);
      }

      public DrugstoreHandler(final Person person, final long backReference)
      {
         super(person.getLocalId(), backReference);
         mPerson = person;
      }

      /**
       * A streaming JsonReader is used so that only the categories are bound to model objects and
       * every other top-level key is skipped.
       */
      @Override
      public void parse(final Context context, final HttpRequest request, final HttpResponse response, Content output)
            throws HandlerException, IOException, RemoteException, SQLException, OperationApplicationException
      {
         Log.v(TAG, "parse()");
         if (Log.isLoggable("CZSync", Log.DEBUG))
         {
            Log.d(TAG, "request=" + request.toString());
         }

         Drugstore drugstore;

         final Reader reader = response.getReader();
         try
         {
            Gson gson = GsonFactory.getModelsFactoryDeserializer();
            drugstore = new Drugstore();
            JsonReader jsonReader = new JsonReader(reader);
            // The body must be a JSON object; beginObject throws when the top-level value is
            // anything else.
            jsonReader.beginObject();

            while (jsonReader.hasNext())
            {
               final String name = jsonReader.nextName();
               // Each element of "categories" is bound to a Category with the model deserializer
               // and passed to addCategory. An empty array adds nothing.
               if (TextUtils.equals(name, "categories"))
               {
                  jsonReader.beginArray();
                  while (jsonReader.hasNext())
                  {
                     final Category category = gson.fromJson(jsonReader, Category.class);
                     drugstore.addCategory(category);
                  }
                  jsonReader.endArray();
               }
               else
               {
                  // Unknown keys, including nested objects and arrays, are skipped whole, so the
                  // reader stays in step for the next name.
                  jsonReader.skipValue();
               }
            }
            jsonReader.endObject();

            // The body carries no owner, so the person's local and server ids are set here before
            // storing. The delete below matches on the server id.
            drugstore.setPersonLocalId(mPerson.getLocalId());
            drugstore.setPersonId(mPerson.getId());

            final List<Category> categories = drugstore.getCategories();
            for (final Category category : categories)
            {
               final List<Product> products = category.getProducts();
               for (final Product product : products)
               {
                  // fetch only warms Picasso's cache and displays nothing. Example: a category
                  // with 2 products, each with 3 carousel images, queues 2 main images plus 6
                  // carousel images, 8 downloads in all.
                  CareDroidPicasso.with(context).load(Uri.parse(product.getImageUrl())).fetch();

                  final Product.Pages.Marketing marketing = product.getPages().getMarketing();
                  final List<String> carouselImageUrls = marketing.getCarouselImageUrls();
                  for (String url : carouselImageUrls)
                  {
                     CareDroidPicasso.with(context).load(Uri.parse(url)).fetch();
                  }
               }
            }

            // Deleting by person_id before create replaces this person's stored drugstore instead
            // of adding another row next to it.
            final DrugstoreDao dao = (DrugstoreDao) output.getBaseDao(Drugstore.class);

            final DeleteBuilder<Drugstore, Long> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq("person_id", mPerson.getId());

            dao.delete(deleteBuilder.prepare());
            dao.create(drugstore);
         }
         catch (JsonParseException e)
         {
            // Only Gson binding errors are wrapped in a HandlerException carrying the request. I/O
            // and SQL errors propagate as declared.
            throw new HandlerException(request, "Failed to parse: " + TAG, e);
         }
         finally
         {
            // The reader is closed on every path, failures included, and closeQuietly swallows any
            // error from closing it.
            IOUtils.closeQuietly(reader);
            Log.v(TAG, "end parse");

         }

      }
   }
}
