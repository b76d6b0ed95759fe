package com.evvinex.caredroid.careapp.ui.modules;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.service.executor.exception.CiuriResolverException;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.common.content.PersonQueryUtil;

import java.sql.SQLException;
import java.util.List;

/**
 * One resolver per module turns a ciuri into a module uri through pre, resolve and post steps.
 */
public abstract class ModuleResolver {

    public static class Result {

        public boolean mIsSuccess;
        public Uri mModuleUri;
        public Exception mException;

        public Result() {

        }

        public static Result failure(Exception e) {
            Result result = new Result();
            result.mIsSuccess = false;
            result.mException = e;
            return result;
        }

        public static Result success(Uri moduleUri) {
            Result result = new Result();
            result.mIsSuccess = true;
            result.mModuleUri = moduleUri;
            return result;
        }

        public Exception getException() {
            return mException;
        }

        public boolean isSuccess() {
            return mIsSuccess;
        }
    }

    public final Context mAppContext;
    public final ModuleConfig mConfig;

    public ModuleResolver(Context context, ModuleConfig config) {
        mAppContext = context;
        mConfig = config;
    }

    /**
     * Returns Uri.EMPTY, never null, when no first action parameter or it is empty after decoding.
     */
    public static Uri getCiUri(Uri moduleUri) {

        Uri child = Uri.EMPTY;

        // The first parameter should be a ciuri
        final List<String> parameters = ModuleUri.getActionParameters(moduleUri);
        if (parameters != null && parameters.size() > 0) {
            // The ciuri travels encoded inside the module uri, so it must be decoded before
            // parsing.
            String ciuri = Uri.decode(parameters.get(0));
            if (!TextUtils.isEmpty(ciuri)) {
                child = Uri.parse(ciuri);
            }
        }
        return child;
    }

    /**
     * Falls back when the stored person is missing or not a beloved, and throws if no beloved
     * exists at all.
     */
    private String getCurrentPersonId() {
        final long localId = getCurrentPersonLocalId();
        Person person = OrmLiteUtils.queryPersonById(localId);
        if (person == null || !person.isBeloved()) {
            person = getFallbackPerson();
        }
        if (person == null) {
            throw new IllegalStateException("No current beloved found");
        } else {
            return person.getId();
        }
    }

    private Person getFallbackPerson() {
        Person person = getUser();
        if (person == null || !person.isBeloved()) {
            person = PersonQueryUtil.getFirstBeloved();
        }
        return person;
    }

    private Person getUser() {
        String userId = SessionController.getInstance().getPersonId();
        Person user = OrmLiteUtils.queryPersonById(userId);
        return user;
    }

    public ModuleConfig getConfig() {
        return mConfig;
    }

    public long getCurrentPersonLocalId() {
        return SettingsController.getInstance().getCurrentPersonLocalId();
    }

    public <E extends BaseCachedModel> E getLocalEntity(Class<E> cls, String remoteId) {
        try {
            return OrmLiteUtils.query(Content.get().getBaseDao(cls), "id", remoteId);
        } catch (SQLException e) {
            // Database errors are rethrown unchecked so callers need no handling.
            throw new RuntimeException(e); // let it crash
        }
    }

    public Person getPerson(Uri moduleUri) {
        final String id = getPersonId(moduleUri);
        // Returns null without a query when the uri carries no person id.
        return !TextUtils.isEmpty(id) ? OrmLiteUtils.queryPersonById(id) : null;
    }

    public String getPersonId(Uri moduleUri) {
        String person = null;
        final List<String> segments = moduleUri.getPathSegments();
        if (segments != null && segments.size() > 0) {
            final String host = moduleUri.getHost();
            if (TextUtils.equals(ModuleConfig.CIURI_PEOPLE, host)) {
                // if there is a host and that it is for people, then assume that the very first path segment is the user's remote id.
                person = segments.get(0);
            } else {
                // otherwise search for path that matches one pattern with user remote id behind it.
                final int N = segments.size();
                int n = 0;
                for (final String segment : segments){
                    // The pre-increment makes n the index after "people"; a trailing "people" with
                    // nothing after is skipped and the search goes on.
                    if (TextUtils.equals(ModuleConfig.CIURI_PEOPLE, segment)
                            && ++n < N) {
                        person = segments.get(n);
                        break;
                    } else {
                        n++;
                    }
                }
            }
            //handling cur case
            if (TextUtils.equals(person, ModuleCiUri.Constants.CUR)) {
                // "cur" stands for the current beloved and may throw when none can be found.
                person = getCurrentPersonId();
            }
        }
        return person;
    }

    /**
     * Zero means unresolved at each step: uri person, then stored current person, then fallback
     * person.
     */
    public long getPersonLocalIdOrDefault(Uri moduleUri) throws Exception {
        long personId = ModuleUri.isPeopleUri(moduleUri) ? ModuleUri.getPersonId(moduleUri) : 0L;
        if (personId == 0L) {
            personId = getCurrentPersonLocalId();
        }
        if (personId == 0L) {
            BaseCachedModel person = getFallbackPerson();
            if (person != null){
                personId =  person.getLocalId();
            }
        }
        // cannot resolve an action without a person
        if (personId == 0L) {
            // Resolution cannot go on without a person, so this fails the action instead of
            // returning 0.
            throw new CiuriResolverException("Unable to resolve person local id: " + moduleUri.toString());
        } else {
            return personId;
        }
    }

    /**
     * Resolve the CiuriClient into another module uri to forward to
     *
     * @return the next moduleUri or Uri.EMPTY to stop the resolve chain or a server error occurred and the execution can't continue
     */
    public abstract Uri resolveCiUri(Uri ciuri) throws Exception;

    /**
     * Process the result of the resolve for this Ciuri module
     *
     * @param fragmentActivity Originating activity (optional)
     * @param ciuri       The initial CiuriClient
     * @param moduleUri   the resolver's output
     * @param result      will be Result.success() if all is good, Result.failure() if server error occurred
     */
    public abstract void postResolveCiUri(BaseActivity fragmentActivity, Uri ciuri, Uri moduleUri, Result result);

    /**
     * @param fragmentActivity Originating activity (optional)
     * @param ciuri the CiuriClient
     * @return true if match has been processed by this resolver (will stop chain)
     */
    public abstract boolean preResolveCiUri(BaseActivity fragmentActivity, Uri ciuri);
}
