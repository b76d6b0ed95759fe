/*
 * Turns a path-style link into an in-app module URI. The constructor splits the path on slashes,
 * and the private getters read the beloved id, module, item id and sub item id from fixed slots of
 * that array. getActionUri uses them in order: it looks the person and item up in the local
 * database by server id, then builds a ModuleUri whose action depends on the module type,
 * recording why it failed in mError. Resolver runs that resolution as a task and hands the URI and
 * error to a callback.
 */
package com.evvinex.caredroid.careapp.ui.modules;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.modules.journals.Config;
import com.evvinex.caredroid.careapp.utils.task.AuthenticatedAsyncTask;

import java.sql.SQLException;

// People urls are laid out as /people/<beloved id>/<module>/<item id>[/.../<sub item id>]

public class ClientIndependentUrl {

    public static final String TAG = ClientIndependentUrl.class.getSimpleName();

    private static final String URL_PREFIX = "https://app.example/launch";

    /**
     * A leading slash leaves an empty first element: "/people/12/journals/34/comments/56" gives
     * ["", "people", "12", "journals", "34", "comments", "56"], so the beloved id is at index 2,
     * the module at 3, the item at 4 and the sub item at 6.
     */
    private String[] mComponents;

    /**
     * Set by getActionUri on each call; null until the first call.
     */
    private Error mError;

    public enum Error {
        NO_ERROR,
        MISSING_ITEM,       // cannot find item in local database
        MISSING_MODULE,     // cannot find module somewhere in url
        NOT_SUPPORTED       // people url without a beloved id
    }

    public ClientIndependentUrl(Uri uri) {
        this(uri.getPath());
    }

    public ClientIndependentUrl(String url) {
        // String.split drops trailing empty strings, so "/people/12/" yields three elements and
        // therefore no module.
        mComponents = url.split("/");
    }

    private Boolean isPeopleUrl() {
        // Index 1 is checked because a path with a leading slash puts an empty element at index 0.
        return mComponents.length > 1 && mComponents[1].equalsIgnoreCase("people");
    }

    private String getBelovedId() {
        return isPeopleUrl() && mComponents.length > 2 ? mComponents[2] : null;
    }

    private String getItemId() {
        // People links use the fixed slot 4. Other links with at least three components use the
        // last one, so "/offers/42" gives "42". Anything shorter yields null.
        return isPeopleUrl() && mComponents.length > 4 ? mComponents[4] :
               !isPeopleUrl() && mComponents.length > 2 ? mComponents[mComponents.length - 1] : null;
    }

    private String getSubItemId() {
        // Only modules whose config is exactly the journals Config class have a sub item, read
        // from slot 6. Slot 5 is not read.
        return (getModuleConfig().getClass() == Config.class) && isPeopleUrl() && mComponents.length > 6 ? mComponents[6] : null;
    }

    private ModuleConfig getModuleConfig() {
        final ModulesProvider modulesProvider = ModulesProvider.getInstance();
        // Matches only a bare "settings" path, since "/settings" splits into two elements.
        if (mComponents.length == 1 && mComponents[0].equalsIgnoreCase("settings")) {
            return modulesProvider.get("settings");
        } else if (isPeopleUrl() && mComponents.length > 3) {
            // Slot 3 of a people link names the module and is looked up by that name.
            return modulesProvider.get(mComponents[3]);
        } else if (mComponents != null && mComponents.length > 0) {
            // Non-people links are matched only by an "offers" component anywhere in the path,
            // mapped to the "offer" module. Any other path gives null.
            for (String component : mComponents) {
                if (component.equalsIgnoreCase("offers")) {
                    return modulesProvider.get("offer");
                }
            }
        }
        return null;
    }

    public Error getError() { return mError; }
    
    // Returns:
    //  resolved uri: if everything is fine
    //  null: if any error (=> check mError)
    public Uri getActionUri(Context context) {
        // Reset first, so a reused instance does not report an error from an earlier call.
        mError = Error.NO_ERROR;
        try {
            if (!isPeopleUrl()) {
                // Try to resolve local modules
                final ModuleConfig moduleConfig = getModuleConfig();
                if (moduleConfig == null) {
                    mError = Error.MISSING_MODULE;
                } else {
                    // Local modules get an edit action with the "view.modal" and "sync" arguments
                    // for everyone, keyed by the id taken from the end of the path.
                    return ModuleUri.performActionEdit("view.modal", "sync").forEveryone().on(moduleConfig.getName()).withId(getItemId()).build();
                }
            } else {
                // Try to resolve people modules
                final String belovedId = getBelovedId();
                if (belovedId == null) {
                    mError = Error.NOT_SUPPORTED;
                } else {
                    // The person is matched on the server id column "id". The built URI uses the
                    // person's local id instead.
                    final Person person = Content.get().getSyncableDao(Person.class).queryBuilder().where().eq("id", belovedId).queryForFirst();
                    if (person == null) {
                        mError = Error.MISSING_ITEM;
                    } else {
                        final ModuleConfig moduleConfig = getModuleConfig();
                        if (moduleConfig == null) {
                            mError = Error.MISSING_MODULE;
                        } else { 
                            final String moduleName = moduleConfig.getName();
                            final String itemId = getItemId();
                            if (itemId == null) {
                                return ModuleUri.performActionView("replace").forPerson(person.getLocalId()).on(moduleName).withId(0L).build();
                            } else {
                                final BaseCachedModel item = fetchItem(context, moduleConfig, itemId);
                                if (item == null) {
                                    mError = Error.MISSING_ITEM;
                                } else {
                                    // These are exact class comparisons, so a subclass of either
                                    // Config falls through to the last branch.
                                    if (moduleConfig.getClass() == Config.class) {
                                        // journals
                                        final String subItemId = getSubItemId();
                                        // fetchItem returns null for a null sub id, so this branch
                                        // covers both a link without a comment and an unknown
                                        // comment. Only the second sets MISSING_ITEM, and a view
                                        // URI is still returned alongside that error.
                                        if (fetchItem(context, ModulesProvider.getInstance().get("comments"), subItemId) == null) {
                                            if (subItemId != null) {
                                                mError = Error.MISSING_ITEM;
                                            }
                                            return ModuleUri.performActionView("replace").forPerson(person.getLocalId()).on(moduleName).withId(item.getLocalId()).build();
                                        } else {
                                            // When the comment is found, the journal item opens in
                                            // the viewer instead.
                                            return ModuleUri.performActionViewer("replace").forPerson(person.getLocalId()).on(moduleName).withId(item.getLocalId()).build();
                                        }
                                    } else if (moduleConfig.getClass() == com.evvinex.caredroid.careapp.ui.modules.todos.Config.class) {
                                        return ModuleUri.performActionView("replace").forPerson(person.getLocalId()).on(moduleName).withId(item.getLocalId()).build();
                                    } else {
                                        return ModuleUri.performActionViewer("replace").forPerson(person.getLocalId()).on(moduleName).withId(item.getLocalId()).build();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (SQLException e) {
            // mError is still NO_ERROR at this point, so callers get null with no error code.
            Log.e(TAG, e.toString());
        }
        return null;
    }

    /**
     * Looks up a module's item by server id in that module's model table. Returns null when the
     * module has no model class, the id is null, nothing matches, or the query throws.
     */
    private BaseCachedModel fetchItem(Context context, ModuleConfig moduleConfig, String serverId) {
        final Class classModel = moduleConfig.getModelClass();
        if (classModel != null && serverId != null) {
            try {
                return (BaseCachedModel) Content.get().getSyncableDao(classModel).queryBuilder().where().eq("id", serverId).queryForFirst();
            } catch (SQLException e) {
                Log.e(TAG, e.toString());
            }
        }
        return null;
    }
    
    // Rebuilds the launch url from the path components
    public Uri getLaunchUri() {
        // The components are rejoined with "/", so the empty leading element puts the leading
        // slash back after the prefix.
        return Uri.parse(URL_PREFIX + TextUtils.join("/", mComponents));
    }

    /**
     *
     * {@link com.evvinex.caredroid.careapp.ui.modules.ClientIndependentUrl} resolver
     *
     */

    public static class Resolver extends AuthenticatedAsyncTask<BaseActivity, String, Void, Uri> {

        /**
         * Receives the URI, or null, together with the error recorded by getActionUri.
         */
        public interface Callback {
            void onCompletion(Uri resolvedUri, Error error);
        }

        private Callback mCallback;

        private Error mError;

        private Resolver(BaseActivity activity, Callback callback) {
            super(activity, null);
            mError = Error.NO_ERROR;
            mCallback = callback;
        }

        public static void resolve(BaseActivity activity, String location, Callback callback) {
            // This is the only way to create a resolver. The location is passed as the single task
            // parameter.
            new Resolver(activity, callback).executeSerial(location);
        }

        @Override
        public Uri run(String... params) {
            final ClientIndependentUrl clientIndependentUrl = new ClientIndependentUrl(params[0]);
            Uri uri = clientIndependentUrl.getActionUri(getActivity().getApplicationContext());
            // Copied onto the task because the ClientIndependentUrl instance exists only inside
            // run.
            mError =  clientIndependentUrl.getError();
            return uri;
        }

        @Override
        public void onCancelled(Uri resolvedUri) {
            // Cancellation does not call the callback.
            super.onCancelled(resolvedUri);
        }

        @Override
        public void onSuccess(Uri resolvedUri) {
            super.onSuccess(resolvedUri);
            // Delivers the URI together with the error captured in run.
            mCallback.onCompletion(resolvedUri, mError);
        }
    }
}
