/*
 * Syncs a person's journal entries and their comments with the server, listing them with GET,
 * creating them with POST and removing them with DELETE. JournalsHandler parses the response
 * object, sending the comments array to handleComments and the journal_entries array to
 * handleJournals. Before parsing it records the owner's local journals of related type JOURNAL and
 * every comment under them. Ids seen in the response are removed from these sets, and after a GET
 * the leftovers are deleted unless stale handling is off. The overridden get, post and delete
 * overloads cast their arguments and delegate to typed versions that build the request.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.model.Comment;
import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.model.MutableEntry;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.CommentDao;
import com.evvinex.caredroid.careapp.model.dao.JournalDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.sql.SQLException;

import org.apache.commons.io.IOUtils;

import app.util.SharedHelpers;

public final class JournalApi extends BelovedsModuleApi {

  public static class JournalsHandler extends BaseJsonHandler {
    /**
     * Back-reference id passed to handleComments. It stays 0 unless the four-argument constructor
     * sets it.
     */
    public long mCommentReferenceId = 0;
    /**
     * When false, parse deletes no stale journals or comments even after a GET. Only the boolean
     * constructor can set it to false.
     */
    public final boolean mHandleStalesRef;

    public JournalsHandler(long personId) {
      super(personId);
      mHandleStalesRef = true;
    }

    public JournalsHandler(long personId, boolean handleSatlesRef) {
      super(personId);
      mHandleStalesRef = handleSatlesRef;
    }

    public JournalsHandler(long personId, long backRefLocalId) {
      super(personId, backRefLocalId);
      mHandleStalesRef = true;
      mCommentReferenceId = 0;
    }

    public JournalsHandler(long personId, long backRefLocalId, long commentRefLocalId) {
      super(personId, backRefLocalId);
      mHandleStalesRef = true;
      mCommentReferenceId = commentRefLocalId;
    }

    /**
     * Filters on both person_local_id and related_type, so journals of any other related type are
     * never counted as stale here.
     */
    public static ContentProcessor.StaleRefs getJournalStalesList(Content content, long parentId, final Journal.RelatedType relatedType) throws SQLException {
      return ContentProcessor.getStaleRefsWithFilter(
          content,
          Journal.class,
          "person_local_id",
          parentId,
          "related_type",
          relatedType.getValue()
      );
    }

    /**
     * Iterates the values of staleJournals, using each one as a journal_entry_local_id, and merges
     * the comments found under each journal into one set. A null or empty input yields an empty
     * set. parse calls this before any journal id is removed, so the set covers the comments of
     * every journal in the snapshot.
     */
    public static ContentProcessor.StaleRefs getCommentsStalesList(Content content, ContentProcessor.StaleRefs staleJournals) throws SQLException {
      ContentProcessor.StaleRefs result = new ContentProcessor.StaleRefs();
      if (staleJournals != null) {
        for (Long key : staleJournals.values()) {
          ContentProcessor.StaleRefs stalesRefs = ContentProcessor.getStaleRefs(content, Comment.class, "journal_entry_local_id", key.longValue());
          result.concatenate(stalesRefs);
        }
      }
      return result;
    }

    /**
     * Each comment is passed to ContentProcessor.handle along with the journal DAO and the
     * comment's journal entry id. The returned Reference's local id is recorded under the
     * comment's server id. The map is returned instead of editing a stale set, and parse uses its
     * keys only after the whole object is read.
     */
    public static ContentProcessor.ParseList handleComments(Content content, JsonReader reader, Gson gson, long backRefLocalId)
        throws IOException, RemoteException, OperationApplicationException, HandlerException, SQLException {
      final ContentProcessor.ParseList comments = new ContentProcessor.ParseList();
      if (Log.isLoggable("CZSync", Log.DEBUG)) {
        Log.d(JournalsHandler.class.getSimpleName(), "Starting handling comments");
      }
      JournalDao journalDao = (JournalDao) content.getBaseDao(Journal.class);
      CommentDao commentDao = (CommentDao) content.getBaseDao(Comment.class);
      reader.beginArray();
      while (reader.hasNext()) {
        Comment comment = gson.fromJson(reader, Comment.class);
        Reference reference =
            ContentProcessor.handle(journalDao, Journal.class, comment.getJournalEntryId(), commentDao, comment, "_id", backRefLocalId);
        comments.put(comment.getId(), reference.mLocalId);
      }
      reader.endArray();

      if (Log.isLoggable("CZSync", Log.DEBUG)) {
        Log.d(JournalsHandler.class.getSimpleName(), "Finish handling comments");
      }

      return comments;
    }

    public static void handleJournals(final Content content, JsonReader reader, Gson gson, final long personId, final long backRefLocalId, ContentProcessor.StaleRefs staleRef)
        throws IOException, RemoteException, OperationApplicationException, HandlerException, SQLException {
      if (Log.isLoggable("CZSync", Log.DEBUG)) {
        Log.d(JournalsHandler.class.getSimpleName(), "Starting handling journal entries");
      }
      JournalDao journalDao = (JournalDao) content.getBaseDao(Journal.class);
      reader.beginArray();
      while (reader.hasNext()) {
        // Entries are read as MutableEntry; only Journal instances are stored and marked as seen,
        // while any other entry is consumed and dropped.
        MutableEntry entry = gson.fromJson(reader, MutableEntry.class);
        if (entry instanceof Journal) {
          final Journal journal = (Journal)entry;
          // Uses the owner's local id, the same value that getJournalStalesList filters
          // person_local_id on.
          journal.setPersonLocalId(personId);
          ContentProcessor.handle(journalDao, journal, backRefLocalId);
          // Removing the server id keeps this journal out of the set that may be deleted after a
          // GET.
          staleRef.remove(journal.getId());
        }

      }
      reader.endArray();
      if (Log.isLoggable("CZSync", Log.DEBUG)) {
        Log.d(JournalsHandler.class.getSimpleName(), "Finish handling journal entries");
      }
    }

    @Override
    public void parse(Context context, HttpRequest request, HttpResponse response, Content content)
        throws HandlerException, IOException, RemoteException, SQLException, OperationApplicationException {

      if (Log.isLoggable("CZSync", Log.DEBUG)) {
        Log.d(JournalsHandler.class.getSimpleName(), SharedHelpers.newBuilderFrom("request=").append(request.toString()).toString());
      }
      JsonReader reader = new JsonReader(response.mReader);
      try {
        Gson gson = GsonFactory.getModelsFactoryDeserializer();

        // Both sets are built before parsing, because staleComments is derived from staleJournals
        // while it still holds every local journal.
        ContentProcessor.StaleRefs staleJournals = getJournalStalesList(content, mOwnerId, Journal.RelatedType.JOURNAL);
        ContentProcessor.StaleRefs staleComments = getCommentsStalesList(content, staleJournals);

        // Stays null when the response has no comments key. In that case no comment ids are
        // removed, and after a GET every comment in staleComments is deleted if stale handling is
        // on.
        ContentProcessor.ParseList comments = null;
        reader.beginObject();
        while (reader.hasNext()) {
          String name = reader.nextName();
          if (name.equals("comments"))
            comments = handleComments(content, reader, gson, mCommentReferenceId);
          else if (name.equals("journal_entries")) {
            handleJournals(content, reader, gson, mOwnerId, mBackReferenceId, staleJournals);
          }
          else {
             reader.skipValue();
          }
        }
        reader.endObject();
        // Pruning runs only for GET. The POST and DELETE requests built below still parse their
        // responses but never delete stale rows.
        if (request.mHttpMethod == HttpRequest.Method.GET) {
          if (comments != null) {
            // Keys are comment server ids, matching how handleJournals removes journal ids from
            // its own set.
            for (String key : comments.keySet()) {
              staleComments.remove(key);
            }
          }
          if (mHandleStalesRef) {
            ContentProcessor.deleteStaleRefs(content, Journal.class, staleJournals);
            ContentProcessor.deleteStaleRefs(content, Comment.class, staleComments);
          }
        }
      } catch (JsonParseException e) {
        throw new HandlerException(request, "Failed to parse: JournalsHandler", e);
      } catch (SQLException e) {
       throw new HandlerException(request, "Failed to parse: JournalsHandler", e);
      } finally {
        IOUtils.closeQuietly(reader);
      }

    }
  }


  @Override
  public LinkedItems get(final Context context, final Session session, final SyncParameters syncParameters, final BaseModel parent) throws Exception {
    return get(context, session, syncParameters, (Person)parent);
  }

  @Override
  public LinkedItems get(final Context context, final Session session, final SyncParameters syncParameters, final Person parent) throws Exception {
    HttpRequest.Builder builder = HttpRequest.Builder.newUri();
    builder.mSession = session;
    builder.mMethod = HttpRequest.Method.GET;
    // Builds the journal_entries listing path under people for this parent through the shared
    // person-request helper.
    HttpRequest request = SharedHelpers.buildPersonRequest(builder, "people", parent, "journal_entries");
    // The owner is the person's local id and stale handling is on, so a full listing prunes local
    // journals and comments that are gone.
    request.setHandler(new JournalsHandler(parent.getLocalId()));
    request.mPersonId = parent.getId();

    return SharedHelpers.executeRequest(request);
  }

  @Override
  public LinkedItems post(final Context context, final Session session, final SyncParameters syncParameters, final BaseModel parent, final BaseModel child)
      throws Exception {
    return post(session, (Person)parent, (Journal)child);
  }

  @Override
  public LinkedItems post(final Context context, final Session session, final SyncParameters syncParameters, final Person parent, final BaseModel child)
      throws Exception {
    return post(session, parent, (Journal)child);
  }

  @Override
  public void delete(final Context context, final Session session, final SyncParameters syncParameters, final BaseModel parent, final BaseModel child)
      throws Exception {
    delete(session, (Person)parent, (Journal)child);
  }

  @Override
  public void delete(final Context context, final Session session, final SyncParameters syncParameters, final Person parent, final BaseModel child)
      throws Exception {
    delete(session, parent, (Journal)child);
  }

    /**
     * Sends a DELETE to people/{person id}/journal_entries/{journal id} through the executor
     * directly. No LinkedItems is returned, and the handler is built with the journal's person
     * local id.
     */
    public void delete(final Session session, final Person parent, final Journal journal) throws Exception {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.DELETE;
        builder.append("people");
        builder.append(parent.getId());
        builder.append("journal_entries");
        builder.append(journal.getId());
        HttpRequest request = builder.build();
        request.setHandler(new JournalsHandler(journal.getPersonLocalId()));
        request.mPersonId = parent.getId();

        // Ignore response
        HttpExecutor.getInstance().execute(request);
    }

    /**
     * POSTs the journal's serialized body to the person's journal_entries. The journal's local id
     * is passed to ContentProcessor.handle as backRefLocalId for each returned entry. The comment
     * reference stays 0.
     */
    public LinkedItems post(final Session session, final Person parent, Journal journal) throws Exception {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.POST;
        HttpRequest request = SharedHelpers.buildPersonRequest(builder, "people", parent, "journal_entries");
        request.setHandler(new JournalsHandler(journal.getPersonLocalId(), journal.getLocalId()));
        request.mContent = journal.serializeForPost();
        request.mPersonId = parent.getId();
        return SharedHelpers.executeRequest(request);
    }
  }
