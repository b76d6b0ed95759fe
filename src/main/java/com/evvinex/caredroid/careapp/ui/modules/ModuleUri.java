package com.evvinex.caredroid.careapp.ui.modules;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.IntDef;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidAuthorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.OrmliteLoader;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.ui.activity.CaptureActivity;
import com.evvinex.caredroid.careapp.ui.activity.PhotoViewActivity;
import com.evvinex.caredroid.careapp.ui.common.content.PersonQueryUtil;
import com.evvinex.caredroid.careapp.ui.common.permissions.PermissionRationaleDialogFragment;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerParameters;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerType;
import com.evvinex.caredroid.careapp.utils.Base64Utils;
import com.j256.ormlite.stmt.PreparedQuery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * <p/>
 * ContentProvider-like interface to build and parse Module Uris
 * <p/>
 * <ul>
 * <li>Generic module matching scheme for matching a module uri</li>
 * <li>Builder pattern for constructing modules uris</li>
 * </ul>
 */
public final class ModuleUri {
    /*
        + -------------------------------------------------------------------------------------------------+
        |                                             MODULE URIS                                         |
        + -------------------------------------------------------------------------------------------------+
    */

    /**
     * Path segment followed by the person id in person related module uris
     */
    public static final String PEOPLE_URI_SEGMENT = "people";

    /**
     * Person id string standing for everyone
     */
    public static final String EVERYONE_ID_STR = "*";

    /**
     * Action marking an internal module uri
     */
    public static final String INTERNAL_MODULE_ACTION = "module";

    /*
        + -------------------------------------------------------------------------------------------------+
        |                                        ACTION DEFINITIONS                                       |
        + -------------------------------------------------------------------------------------------------+
    */

    /**
     * {@link String} "viewer" action
     */
    public static final String ACTION_VIEWER = "viewer";

    /**
     * {@link String} "view" action
     */
    public static final String ACTION_VIEW = "view";

    /**
     * {@link String} action used to get "add" view type context
     */
    public static final String ACTION_ADD = "add";

    /**
     * {@link String} action used to get "edit" view type context
     */
    public static final String ACTION_EDIT = "edit";

    /**
     * {@link String} result parameter used to
     * specify in a result Uri that it is a canceled result
     */
    public static final String ACTION_PARAMETER_CANCEL = "cancel";

    /**
     * {@link String} result parameter used to
     * specify in a result Uri that it is a failed result
     */
    public static final String ACTION_PARAMETER_ERROR = "error";

    /**
     * {@link String} result parameter used to
     * specify in a result Uri that the module needs to finish
     */
    public static final String ACTION_PARAMETER_FINISH = "finish";

    /**
     * {@link String} result parameter telling that the current
     * beloved has been deleted
     */
    public static final String ACTION_PARAMETER_DELETE_BELOVED = "delete_beloved";

    /**
     * {@link String} result parameter used to
     * specify in a result Uri that a sync is needed before finishing
     */
    public static final String ACTION_PARAMETER_SYNC = "sync";

    /**
     * {@link String} parameter name to ask for unloading the current module in favor of the new module
     */
    public static final String ACTION_PARAMETER_UNLOAD = "unload";

    /**
     * {@link String} Action used to sign out of the application.
     */
    public static final String ACTION_SIGNOUT = "sign_out";

    /**
     * {@link String} parameter name to close a bottom sheet that is currently opened
     */
    public static final String ACTION_PARAMETER_CLOSE_OPENED_SHEET = "close_sheet";

    /**
     * {@link String} parameter name to open a bottom sheet
     */
    public static final String ACTION_PARAMETER_OPEN_BOTTOM_SHEET = "open_bottom_sheet";

    /**
     * {@link String} parameter name to close bottom sheet
     */
    public static final String ACTION_PARAMETER_CLOSE_BOTTOM_SHEET = "close_bottom_sheet";

    /**
     * {@link String} parameter name to show a in-app notification.
     */
    public static final String ACTION_PARAMETER_SHOW_INAPP_NOTIFICATION = "showNotification";

    /**
     * {@link String} action to start an {@link android.app.Activity}
     */
    public static final String ACTION_START_ACTIVITY = "startActivity";

    /**
     * {@link String} action to ask for permissions
     */
    public static final String ACTION_PERMISSION_REQUEST = "permissionRequest";

    /**
     * {@link String} action to start {@link com.evvinex.caredroid.careapp.ui.activity.PhotoViewActivity}
     */
    public static final String ACTION_PHOTO_VIEW = "photoView";

    /**
     * {@link String} action to start a scan
     */
    public static final String ACTION_SCAN = "scan";

    /**
     * {@link String} action to start the resource picker
     */
    public static final String ACTION_RESOURCE_PICKER = "resource_picker";

    /**
     * {@link String} ciUri action
     */
    public static final String ACTION_CIURI = "ci_uri";

    /**
     * {@link String} action to start speech recognition
     */
    public static final String ACTION_SPEECH_RECOGNITION = "speech_recognition";

    /*
        + -------------------------------------------------------------------------------------------------+
        |                                        PARAMETER DEFINITIONS                                        |
        + -------------------------------------------------------------------------------------------------+
    */

    /**
     * {@link String} boolean argument key set when the module is opened from the navigation bar
     */
    public static final String URI_PARAMETER_ACTION_FROM_NAV_BAR = "from_navigation_bar";

    /**
     * {@link String} url parameter key to get/set the activity enter animation parameters
     */
    public static final String URI_PARAMETER_KEY_ENTER_ACTIVITY_OPTIONS = "enter_activity_options";

    /**
     * {@link String} url parameter key to get/set the activity return animation parameters
     */
    public static final String URI_PARAMETER_KEY_RETURN_ACTIVITY_OPTIONS = "return_activity_options";

    /**
     * {@link String} action parameter key to get/set local {@link Intent}
     */
    public static final String URI_PARAMETER_KEY_INTENT = "intent";

    /**
     * {@link String} parameter key for the session module source
     */
    public static final String URI_PARAMETER_SESSION_MODULE_SOURCE = "Session module source";

    /**
     * {@link String} parameter value to set in {@link #URI_PARAMETER_KEY_VIEW_TYPE} when module should be opened as an inline view
     */
    public static final String URI_PARAMETER_VIEW_TYPE_INLINE = "inline";

    /**
     * {@link String} parameter value to set in {@link #URI_PARAMETER_KEY_VIEW_TYPE} when module should be opened as a modal view
     */
    public static final String URI_PARAMETER_VIEW_TYPE_MODAL = "modal";

    /**
     * {@link String} parameter key to set/get modal with bottomNav
     */
    public static final String URI_PARAMETER_KEY_WITH_BOTTOM_NAV = "withBottomNav";

    /**
     * {@link String} parameter key to set/get the meta data associated for the module
     */
    public static final String URI_PARAMETER_WITH_BUNDLE_ARGUMENTS = "bundle_arguments";

    /**
     * {@link String} parameter key to set/get the view type associated for the module
     */
    public static final String URI_PARAMETER_KEY_VIEW_TYPE = "viewType";

    /**
     * {@link String} parameter key to set/get the module orientation to use
     */
    public static final String URI_PARAMETER_KEY_ORIENTATION = "orientation";

    /**
     * {@link String} parameter key to set/get the origin of the moduleUri
     */
    public static final String URI_PARAMETER_SOURCE = "source";

    /**
     * {@link String} parameter key to set/get the source module uri
     */
    public static final String URI_PARAMETER_MODULE_SOURCE_URI = "module_source_argument";

    /**
     * {@link String} parameter key to get/set the result uri associated for the module
     */
    public static final String URI_PARAMETER_MODULE_RESULT_URI = "module_result";

    public static final String URI_PARAMETER_USER_ID = "userId";

    /**
     * {@link String} default action parameter
     */
    public static final String ACTION_PARAMETER_DEFAULT = "defaultAction";

    /*
        + -------------------------------------------------------------------------------------------------+
        |                                        UTIL DEFINITIONS                                       |
        + -------------------------------------------------------------------------------------------------+
    */

    public static final String TAG = "ModuleUri";

    /**
     * {@link String} uri parameter name
     */
    public static final String URI_PARAMETER_ACTION = "action";

    /**
     * {@link String} action parameter value name
     */
    public static final String URI_PARAMETER_ACTION_PARAMETER = "actionParameter";

    /**
     * {@link String} parameter key for internal module parameters
     */
    public static final String ACTION_PARAMETER_INTERNAL_MODULE = "module_params";

    /**
     * {@link String} navigate action parameter
     */
    public static final String ACTION_PARAMETER_NAVIGATE = "navigate";

    /*
        + -------------------------------------------------------------------------------------------------+
        |                                        BUNDLE KEYS                                       |
        + -------------------------------------------------------------------------------------------------+
    */

    public static final String KEY_BUNDLE_SERIALIZABLE_ARGUMENT = Authorities.createKeyConst(TAG, ".bundle.serializable_arguments");
    public static final String KEY_BUNDLE_PARCELABLE_ARGUMENT = Authorities.createKeyConst(ModuleUri.class.getSimpleName(), ".bundle.parcelable_arguments");

    /*
        + -------------------------------------------------------------------------------------------------+
        |                                         BUILDER STATE                                       |
        + -------------------------------------------------------------------------------------------------+
    */

    public Uri.Builder mBuilder = newBuilder();

    /**
     * Built once at class load, so it holds whatever user id the session had then.
     */
    public static final Uri EMPTY = newBuilder().build();

    /*
        + -------------------------------------------------------------------------------------------------+
        |                                            URI BUILDER                                             |
        + -------------------------------------------------------------------------------------------------+
    */

    public PersonUri forEveryone() {
        // -1 is the everyone id, matching the value peopleIdFromString returns for "*".
        return forPerson(-1L);
    }

    public PersonUri forPerson(long personId) {
        // An id of 0 means no person, so no people/<id> segments are added; -1 is written as "-1",
        // not as the "*" form that peopleIdFromString reads.
        if (personId != 0L) {
            this.mBuilder.appendPath(PEOPLE_URI_SEGMENT);
            this.mBuilder.appendPath(String.valueOf(personId));
        }
        return new PersonUri(this.mBuilder);
    }

    public PersonUri forPerson(Uri uri) {
        final long personId = getPersonId(uri);
        // Same 0 rule as forPerson(long); getPersonId throws IllegalArgumentException when the
        // source uri has the people segment without a numeric or "*" id.
        if (personId != 0L) {
            this.mBuilder.appendPath(PEOPLE_URI_SEGMENT);
            this.mBuilder.appendPath(String.valueOf(personId));
        }
        return new PersonUri(this.mBuilder);
    }

    /**
     * For all action set we will only consider {@link #URI_PARAMETER_ACTION_FROM_NAV_BAR} as a valid indication if
     * it is set via {@link #withBooleanArgument(String, boolean)} setter
     *
     * @see {@link #withBooleanArgument(String, boolean)} documentation
     */
    public ModuleUri fromNavigationBar() {
        return withBooleanArgument(URI_PARAMETER_ACTION_FROM_NAV_BAR, true);
    }

    public ModuleUri inline() {
        return withParameter(URI_PARAMETER_KEY_VIEW_TYPE, URI_PARAMETER_VIEW_TYPE_INLINE);
    }

    public ModuleUri modal() {
        return withParameter(URI_PARAMETER_KEY_VIEW_TYPE, URI_PARAMETER_VIEW_TYPE_MODAL);
    }

    public ModuleUri modal(boolean withBottomNav) {
        return modal()
                .withBooleanArgument(URI_PARAMETER_KEY_WITH_BOTTOM_NAV, withBottomNav);
    }

    /*
        + -------------------------------------------------------------------------------------------------+
        |                                        URI EXTERNAL METHODS                                         |
        + -------------------------------------------------------------------------------------------------+
    */

    public static boolean containsActions(final Uri moduleUri) {
        final List<String> actions = getActions(moduleUri);
        // getActions returns an empty list for null or Uri.EMPTY, so the null check guards only
        // the result.
        return moduleUri != null && actions != null && actions.size() > 0;
    }

    public static boolean containsAction(final Uri moduleUri, String action) {
        final List<String> actions = getActions(moduleUri);
        // The action list is read once before the null checks; contains is reached only after
        // containsActions confirms a non-empty list.
        return containsActions(moduleUri) && action != null && actions.contains(action);
    }

    /*
        + -------------------------------------------------------------------------------------------------+
        |                                        URI PARAMETERS GETTER                                        |
        + -------------------------------------------------------------------------------------------------+
    */

    public static Bundle getBundleArgument(final Uri moduleUri) {
        return getBundleArgument(moduleUri, URI_PARAMETER_WITH_BUNDLE_ARGUMENTS);
    }

    public static long getEntityId(final Uri moduleUri) {
        long entityId;
        try {
            final String segment = getEntityIdString(moduleUri);
            // Any failure, including a short path or a non-numeric segment, falls back to 0, the
            // same value used for no entity.
            entityId = TextUtils.isEmpty(segment) ? 0L : Long.parseLong(segment);
        } catch (Exception e) {
            entityId = 0L;
        }
        return entityId;
    }

    /**
     * @return the id found at path segment 5, or 0 when missing or not a number
     */
    public static long getNestedEntityId(final Uri moduleUri) throws IllegalArgumentException {
        long entityId = 0L;
        try {
            // Index 5 holds a second entity id, as in people/<id>/<entity>/<id>/<entity2>/<id2>;
            // missing or non-numeric gives 0.
            final String segment = moduleUri.getPathSegments().get(5);
            if (!TextUtils.isEmpty(segment)) {
                entityId = Long.parseLong(segment);
            }
        } catch (Exception e) {
        }
        return entityId;
    }

    public static String getEntityIdString(final Uri moduleUri) {
        final boolean isPeopleUri = isPeopleUri(moduleUri);
        // Path layout is people/<personId>/<entity>/<id> or <entity>/<id>, so the id sits at index
        // 3 or 1; a shorter path throws IndexOutOfBoundsException from here.
        return moduleUri.getPathSegments().get(isPeopleUri ? 3 : 1);
    }

    public static String getEntityName(final Uri moduleUri) throws IllegalArgumentException {
        String actionSegment;
        try {
            // Search for action path at 2 (people/<id>/<type>) or 0 (<entity>)
            final int index = isPeopleUri(moduleUri) ? 2 : 0;
            actionSegment = moduleUri.getPathSegments().get(index);
        } catch (Exception e) {
            // Wraps every lookup failure, including a null uri, in IllegalArgumentException so
            // callers catch a single type.
            throw new IllegalArgumentException(String.format("Couldn't get entity_name segment from uri: %s", moduleUri.toString()));
        }
        return actionSegment;
    }

    /**
     * @return the name found at path segment 4, or null when missing
     */
    public static String getNestedEntityName(final Uri moduleUri) throws IllegalArgumentException {
        String entityName = null;
        try {
            // Index 4 holds a second entity name; a shorter path gives null instead of throwing.
            entityName = moduleUri.getPathSegments().get(4);
        } catch (Exception e) {
        }
        return entityName;
    }

    public static String getOptionalEntityName(final Uri moduleUri) {
        String entityName;
        try {
            // Turns the throwing getter into a null result for optional names.
            entityName = getEntityName(moduleUri);
        } catch (Exception e) {
            entityName = null;
        }
        return entityName;
    }

    public static String getSource(final Uri moduleUri) {
        return getParameter(moduleUri, URI_PARAMETER_SOURCE);
    }

    public static long getPersonId(final Uri moduleUri) {
        final long personId;
        try {
            // Segment 1 is the person id; "*" maps to -1 for everyone, any other non-number throws
            // and is rethrown as IllegalArgumentException. A uri without the people segment yields
            // 0.
            personId = isPeopleUri(moduleUri) ? peopleIdFromString(moduleUri.getPathSegments().get(1)) : 0L;
        } catch (Exception e) {
            throw new IllegalArgumentException("Given uri must contain the person id");
        }
        return personId;
    }

    public static String getUserId(Uri moduleUri) throws IllegalArgumentException {
        final String value = moduleUri.getQueryParameter(URI_PARAMETER_USER_ID);
        if (TextUtils.isEmpty(value)) {
            throw new IllegalArgumentException("Given uri must content the user id");
        }
        return value;
    }

    public static boolean isActionViewer(final Uri moduleUri) {
        return containsAction(moduleUri, ACTION_VIEWER);
    }

    public static boolean isActionView(final Uri moduleUri) {
        return containsAction(moduleUri, ACTION_VIEW);
    }

    public static boolean isActionAdd(final Uri moduleUri) {
        return containsAction(moduleUri, ACTION_ADD);
    }

    public static boolean isActionEdit(final Uri moduleUri) {
        return containsAction(moduleUri, ACTION_EDIT);
    }

    public static boolean isActionCiUri(final Uri moduleUri) {
        return containsAction(moduleUri, ACTION_CIURI);
    }

    public static boolean isEveryone(final Uri moduleUri) {
        // Only a people uri whose id segment is "*" counts, since that is the only form mapping to
        // -1.
        return moduleUri != null && isPeopleUri(moduleUri) && getPersonId(moduleUri) == -1L;
    }

    /**
     * @param moduleUri the {@link Uri} to test
     * @return true when this uri is used as internal module action, false otherwise
     */
    public static boolean isInternalModuleAction(final Uri moduleUri) {
        return containsAction(moduleUri, INTERNAL_MODULE_ACTION);
    }

    /**
     * @param moduleUri the {@link Uri} to test
     * @return true when the given uri was opened from the navigation bar
     */
    public static boolean isFromNavigationBar(final Uri moduleUri) {
        return moduleUri != null && getBooleanArgument(moduleUri, URI_PARAMETER_ACTION_FROM_NAV_BAR, false);
    }

    /**
     * @param moduleUri the {@link Uri} to test
     * @return true when this uri is associated modals, otherwise false
     */
    public static boolean isModal(final Uri moduleUri) {
        return isViewType(moduleUri, URI_PARAMETER_VIEW_TYPE_MODAL);
    }

    /**
     * @param moduleUri the {@link Uri} to test
     * @return true when this uri is associated inline,
     * otherwise false
     */
    public static boolean isInline(final Uri moduleUri) {
        return isViewType(moduleUri, URI_PARAMETER_VIEW_TYPE_INLINE);
    }

    /*
        + -------------------------------------------------------------------------------------------------+
        |                                             PUBLIC API                                              |
        + -------------------------------------------------------------------------------------------------+
    */

    public static ModuleUri performResult(String... actionParameters) {
        final ModuleUri moduleUri = new ModuleUri();
        if (actionParameters != null) {
            for (String actionParameter : actionParameters) {
                // No action is added, so the uri carries only action parameters; each value is
                // Uri.encode'd before the builder encodes it again.
                moduleUri.mBuilder.appendQueryParameter(URI_PARAMETER_ACTION_PARAMETER, Uri.encode(actionParameter));
            }
        }
        return moduleUri;
    }

    public static ModuleUri performActionEdit(String... actionParameters) {
        // Edit and add results always open as modal.
        return perform(ACTION_EDIT, actionParameters).modal();
    }

    public static ModuleUri performActionAdd(String... actionParameters) {
        return perform(ACTION_ADD, actionParameters).modal();
    }

    public static ModuleUri performActionEditClose() {
        return performActionEdit(ACTION_PARAMETER_FINISH);
    }

    @Deprecated
    public static ModuleUri performActionEditCloseSend() {
        // Kept for callers that still finish with a sync.
        return performActionEdit(ACTION_PARAMETER_FINISH, ACTION_PARAMETER_SYNC);
    }

    public static ModuleUri performActionEditCloseCancelled() {
        return performActionEdit(ACTION_PARAMETER_CANCEL);
    }

    public static ModuleUri performActionEditCloseFailed() {
        return performActionEdit(ACTION_PARAMETER_ERROR);
    }

    public static ModuleUri performActionView(String... actionParameters) {
        return perform(ACTION_VIEW, actionParameters);
    }

    public static ModuleUri performActionViewer(String... actionParameters) {
        return perform(ACTION_VIEWER, actionParameters);
    }

    public static ModuleUri performActionStartActivity(Intent intent) {
        return perform(ACTION_START_ACTIVITY).withParcelableArgument(URI_PARAMETER_KEY_INTENT, intent);
    }

    public static ModuleUri performActionCiUri(String... actionParameters) {
        return perform(ACTION_CIURI, actionParameters);
    }

    public static ModuleUri performActionSpeechRecognition() {
        return perform(ACTION_SPEECH_RECOGNITION);
    }

    private ModuleUri withCameraPermission() {
        // Scans needing the camera carry the request code and permission in the same uri, in the
        // keys PermissionUri reads.
        return withParameter(PermissionUri.REQUEST_CODE, String.valueOf(CaptureActivity.CAPTURE_REQUEST_ID))
                .withParameter(PermissionUri.PERMISSION, Manifest.permission.CAMERA);
    }

    public static ModuleUri performActionScanCard() {
        return perform(ACTION_SCAN, ScannerParameters.create(ScannerType.CARD_SCAN).toActionParameters())
                .withCameraPermission();
    }

    public static ModuleUri performActionScanMedication() {
        return perform(ACTION_SCAN, ScannerParameters.create(ScannerType.MEDICATION_SCAN).toActionParameters())
                .withCameraPermission()
                .withParameter(PermissionUri.FALLBACK_MODULE, "medications")
                .withParameter(PermissionUri.RATIONALE_TYPE, 1);
    }

    public static ModuleUri performActionScanMedication(boolean typeItManually, boolean showScanInformation) {
        return perform(ACTION_SCAN, ScannerParameters.create(ScannerType.MEDICATION_SCAN, showScanInformation).toActionParameters())
                .withCameraPermission()
                .withParameter(PermissionUri.FALLBACK_MODULE, "medications")
                .withParameter(PermissionUri.RATIONALE_TYPE, 1);
    }

    public static ModuleUri performActionScanCreditCard() {
        return perform(ACTION_SCAN, ScannerParameters.create(ScannerType.CREDIT_CARD_SCAN).toActionParameters());
    }

    public static ModuleUri performActionPhotoView(String url, boolean isToolbarTransparent) {
        final ArrayList<String> photos = new ArrayList<>();
        photos.add(url);
        return performActionPhotoView(photos, isToolbarTransparent, null);
    }

    public static ModuleUri performActionPhotoView(List<String> photos, boolean isToolbarTransparent, String selectedPhoto) {
        return performActionPhotoView(photos, isToolbarTransparent, false,selectedPhoto);
    }

    public static ModuleUri performActionPhotoView(List<String> photos, boolean isToolbarTransparent, boolean isShareVisible, String selectedPhoto) {
        return perform(ACTION_PHOTO_VIEW, PhotoViewActivity.Parameters.create(photos).setShareButton(isShareVisible).setToolbarTransparent(isToolbarTransparent).setSelectedUrl(selectedPhoto).toActionParameters());
    }

    public static ModuleUri performActionPicker(ResourcePicker.Builder builder) {
        return perform(ModuleUri.ACTION_RESOURCE_PICKER, builder.toActionParameter());
    }

    /*
        + -------------------------------------------------------------------------------------------------+
        |                                          INTERNAL BUILDER                                           |
        + -------------------------------------------------------------------------------------------------+
    */

    /**
     * Create default {@link ModuleUri} with encoded or not action parameters
     *
     * @param action           the desired action to set in the given {@link Uri}
     * @param actionParameters the desired action parameters
     * @return a new instance builder, more {@link Uri} could be appended
     */
    public static ModuleUri perform(final String action, final String... actionParameters) {
        final ModuleUri moduleUri = new ModuleUri();
        // With an empty action nothing is appended, action parameters included.
        if (!TextUtils.isEmpty(action)) {
            moduleUri.mBuilder.appendQueryParameter(URI_PARAMETER_ACTION, action);
            if (actionParameters != null) {
                for (String actionParameter : actionParameters) {
                    // Each parameter is repeated under the same key, keeping order; values are
                    // encoded once here and again by the builder.
                    moduleUri.mBuilder.appendQueryParameter(URI_PARAMETER_ACTION_PARAMETER, Uri.encode(actionParameter));
                }
            }
        }
        return moduleUri;
    }

    /**
     * Create the default builder to start appending none default {@link Uri} components
     *
     * @return a new instance builder, more {@link Uri} could be appended
     */
    public static Uri.Builder newBuilder() {
        // Every builder starts with the current session person id as the userId query, read at
        // creation time; the field initializer and EMPTY both run this, so the session must exist
        // when the class is used.
        return CareDroidAuthorities.BASE_UI_CONTENT_URI
                .buildUpon()
                .appendQueryParameter(URI_PARAMETER_USER_ID, SessionController.getInstance().getPersonId());
    }

    /*
        + -------------------------------------------------------------------------------------------------+
        |                                     INTERNAL GENERIC API                                            |
        + -------------------------------------------------------------------------------------------------+
    */

    public ModuleUri withParameter(String key, String value) {
        mBuilder.appendQueryParameter(key, value);
        return this;
    }

    public ModuleUri withParameter(String key, int value) {
        return withParameter(key, String.valueOf(value));
    }

    /**
     * Update uri with the {@link #URI_PARAMETER_KEY_ENTER_ACTIVITY_OPTIONS} argument taken into parameter
     *
     * @param activityOptions the options to set
     * @return the updated builder
     */
    public ModuleUri withEnterActivityOptions(final ActivityAnimationOptions activityOptions) {
        return withParcelableArgument(URI_PARAMETER_KEY_ENTER_ACTIVITY_OPTIONS, activityOptions);
    }

    /**
     * Update uri with the {@link #URI_PARAMETER_KEY_RETURN_ACTIVITY_OPTIONS} argument taken into parameter
     *
     * @param activityOptions the options to set
     * @return the updated builder
     */
    public ModuleUri withReturnActivityOptions(final ActivityAnimationOptions activityOptions) {
        return withParcelableArgument(URI_PARAMETER_KEY_RETURN_ACTIVITY_OPTIONS, activityOptions);
    }

    /**
     * Update uri with the {@link #URI_PARAMETER_KEY_ORIENTATION} argument taken into parameter
     *
     * @param orientation the orientation to set
     * @return the updated builder
     */
    public ModuleUri withOrientation(final int orientation) {
        return withParameter(URI_PARAMETER_KEY_ORIENTATION, Integer.toString(orientation));
    }

    /**
     * Update uri with the {@link #URI_PARAMETER_SOURCE} parameter
     *
     * @param message the desired source
     * @return the updated builder
     */
    public ModuleUri withSource(final String message) {
        return withParameter(URI_PARAMETER_SOURCE, message);
    }

    public ModuleUri withSource(Uri moduleSourceUri) {
        return withParameter(URI_PARAMETER_SOURCE, getSource(moduleSourceUri));
    }

    public ModuleUri withModuleSourceUri(Uri moduleSourceUri) {
        if (moduleSourceUri != null) {
            mBuilder.appendQueryParameter(URI_PARAMETER_MODULE_SOURCE_URI, moduleSourceUri.toString());
        }
        return this;
    }

    public ModuleUri withModuleResultUri(Uri moduleResultUri) {
        if (moduleResultUri != null) {
            mBuilder.appendQueryParameter(URI_PARAMETER_MODULE_RESULT_URI, moduleResultUri.toString());
        }
        return this;
    }

    public ModuleUri withStringArgument(String key, String value) {
        mBuilder.appendQueryParameter(key, value);
        return this;
    }

    public ModuleUri withBooleanArgument(String key, boolean value) {
        mBuilder.appendQueryParameter(key, String.valueOf(value));
        return this;
    }

    public ModuleUri withSerializableArgument(String key, Serializable serializableObject) {
        final Bundle bundle = new Bundle();
        // Wrapped under a fixed inner key so getSerializableArgument can fetch it back from any
        // outer parameter name.
        bundle.putSerializable(KEY_BUNDLE_SERIALIZABLE_ARGUMENT, serializableObject);
        return withBundleArgument(key, bundle);
    }

    public ModuleUri withParcelableArgument(String key, Parcelable parcelableObject) {
        final Bundle bundle = new Bundle();
        // Same wrapping as serializable arguments, under its own fixed inner key.
        bundle.putParcelable(KEY_BUNDLE_PARCELABLE_ARGUMENT, parcelableObject);
        return withBundleArgument(key, bundle);
    }

    public ModuleUri withBundleArgument(Bundle args) {
        return withBundleArgument(URI_PARAMETER_WITH_BUNDLE_ARGUMENTS, args);
    }

    /**
     * Update uri with the {@link #URI_PARAMETER_WITH_BUNDLE_ARGUMENTS} argument taken into parameter
     * "parcel" the extras inside a bundle
     *
     * @param parameterName the name of the argument to set
     * @param args          the args to set
     * @return the updated builder
     */
    public ModuleUri withBundleArgument(String parameterName, Bundle args) {
        // The bundle is marshalled to bytes and Base64 encoded so it travels as a single query
        // value; recycle returns the parcel to the pool after the bytes are taken.
        final Parcel parcel = Parcel.obtain();
        parcel.writeBundle(args);
        final String value = Base64Utils.encodeBytes(parcel.marshall());
        parcel.recycle();
        mBuilder.appendQueryParameter(parameterName, value);
        return this;
    }

    public static boolean getBooleanArgument(Uri moduleUri, String key, boolean defaultValue) {
        return moduleUri.getBooleanQueryParameter(key, defaultValue);
    }

    public static boolean getBooleanArgument(Uri moduleUri, String key) {
        return getBooleanArgument(moduleUri, key, false);
    }

    public static Bundle getBundleArgument(final Uri moduleUri, String key) {
        final String bundleEncode = moduleUri.getQueryParameter(key);
        // Bundle.EMPTY is shared and immutable, so callers must not write into the result when the
        // key is missing.
        Bundle args = Bundle.EMPTY;
        if (!TextUtils.isEmpty(bundleEncode)) {
            final Parcel parcel = Parcel.obtain();
            try {
                // The value is decoded with Uri.decode before Base64 decoding; getQueryParameter
                // has already decoded it once.
                byte[] buffer = Base64Utils.decode(Uri.decode(bundleEncode));
                parcel.unmarshall(buffer, 0, buffer.length);
                // The read position must be rewound after unmarshall, or readBundle starts at the
                // end and finds nothing.
                parcel.setDataPosition(0);
                args = parcel.readBundle();
                // Sets the class loader so parcelables and serializables from this app can be read
                // back from the bundle.
                args.setClassLoader(ModuleUri.class.getClassLoader());
            } catch (Exception e) {
                // A corrupt value is reported, not thrown, and the caller receives Bundle.EMPTY.
                CareDroidBugReport.report("Failed to deserialize parcelled bundle", e);
            } finally {
                parcel.recycle();
            }
        }
        return args;
    }

    public static String getParameter(final Uri moduleUri, String key, String defaultValue) {
        final String value = moduleUri.getQueryParameter(key);
        return value == null ? defaultValue : value;
    }

    public static String getStringArgument(final Uri moduleUri, String key) {
        return moduleUri.getQueryParameter(key);
    }

    public static String getParameter(final Uri moduleUri, String key) {
        return getParameter(moduleUri, key, null);
    }

    public static List<String> getActions(final Uri moduleUri) {
        // Reference comparison with Uri.EMPTY only; another empty uri still goes to
        // getQueryParameters.
        return moduleUri != null && moduleUri != Uri.EMPTY ? moduleUri.getQueryParameters(URI_PARAMETER_ACTION) : new ArrayList<String>();
    }

    public static List<String> getParameters(final Uri moduleUri, final String key) {
        return moduleUri.getQueryParameters(key);
    }

    public static <T extends Serializable> T getSerializableArgument(final Uri moduleUri, String key) {
        T value = null;
        final Bundle bundle = getBundleArgument(moduleUri, key);
        if (bundle != null) {
            // On a missing or unreadable value the bundle is empty and this yields null; the cast
            // is unchecked, so a wrong T fails at the caller.
            value = (T) bundle.get(KEY_BUNDLE_SERIALIZABLE_ARGUMENT);
        }
        return value;
    }

    public static <T extends Parcelable> T getParcelableArguments(final Uri moduleUri, String key) {
        T value = null;
        final Bundle bundle = getBundleArgument(moduleUri, key);
        if (bundle != null) {
            // Unchecked cast; the type must match what withParcelableArgument stored under this
            // key.
            value = (T) bundle.get(KEY_BUNDLE_PARCELABLE_ARGUMENT);
        }
        return value;
    }

    public static boolean isParameterExist(final Uri moduleUri, String key) {
        final List<String> parametersValues = getParameters(moduleUri, key);
        return parametersValues != null && !parametersValues.isEmpty();
    }

    public static boolean isParameterContains(final Uri moduleUri, String key, String parameterValue) {
        return isParameterExist(moduleUri, key) && getParameters(moduleUri, key).contains(parameterValue);
    }

    public static List<String> getActionParameters(final Uri moduleUri) {
        // Action parameters are stored Uri.encode'd, so values read here are still in that encoded
        // form.
        return moduleUri != null && moduleUri != Uri.EMPTY ? moduleUri.getQueryParameters(URI_PARAMETER_ACTION_PARAMETER) : new ArrayList<String>();
    }

    /**
     * @return the potential associated module result {@link Uri},
     * if exist, otherwise null
     */
    public static Uri getModuleResultUri(final Uri moduleUri) {
        final String moduleResult = moduleUri.getQueryParameter(URI_PARAMETER_MODULE_RESULT_URI);
        return !TextUtils.isEmpty(moduleResult) ? Uri.parse(moduleResult) : null;
    }

    /**
     * @return the potential {@link Uri} set by a module source,
     * if exist, otherwise {@link Uri#EMPTY}
     */
    public static Uri getModuleSourceUri(final Uri moduleUri) {
        Uri emptyUri = Uri.EMPTY;
        final String moduleSource = moduleUri.getQueryParameter(URI_PARAMETER_MODULE_SOURCE_URI);
        return !TextUtils.isEmpty(moduleSource) ? Uri.parse(moduleSource) : emptyUri;
    }

    public static boolean isPeopleUri(final Uri moduleUri) {
        // Only a first path segment equal to "people" counts, matching the segment indexes used by
        // the id and name getters.
        final List<String> segments = moduleUri.getPathSegments();
        return !segments.isEmpty() && PEOPLE_URI_SEGMENT.equals(segments.get(0));
    }

    public static boolean isViewType(final Uri moduleUri, final String desiredViewType) {
        // Unlike getActions this expects a non-null uri.
        final List<String> actions = getParameters(moduleUri, URI_PARAMETER_KEY_VIEW_TYPE);
        // With several viewType values the last one wins, so modal() after inline() turns the uri
        // modal.
        return !actions.isEmpty() && actions.get(actions.size() - 1).equals(desiredViewType);
    }

    public static boolean isModuleUri(final Uri moduleUri) {
        // Prefix match on the string form only; the scheme and authority must match exactly.
        return moduleUri != null && moduleUri.toString() != null && moduleUri.toString().startsWith(CareDroidAuthorities.BASE_UI_CONTENT_URI.toString());
    }

    /**
     * @param moduleUri the moduleUri from which we want to get the desired orientation
     * @return the desired {@link android.content.pm.ActivityInfo#screenOrientation} or if undefined
     * return {@link android.content.pm.ActivityInfo#SCREEN_ORIENTATION_UNSPECIFIED}
     */
    @SuppressWarnings("ResourceType")
    public static int getOrientation(Uri moduleUri) {
        int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        if (moduleUri != null) {
            final String orientationString = moduleUri.getQueryParameter(URI_PARAMETER_KEY_ORIENTATION);
            if (!TextUtils.isEmpty(orientationString)) {
                try {
                    // A non-numeric value is ignored and the unspecified orientation is kept.
                    orientation = Integer.valueOf(orientationString);
                } catch (Exception e) {
                }
            }

        }
        return orientation;
    }

    /*
        + -------------------------------------------------------------------------------------------------+
        |                                          INTERNAL IDS                                               |
        + -------------------------------------------------------------------------------------------------+
    */

    public static long peopleIdFromString(final String personId) {
        // "*" is the everyone marker; other values must parse as long or a NumberFormatException
        // escapes.
        return !EVERYONE_ID_STR.equals(personId) ? Long.valueOf(personId) : -1L;
    }

    public static String peopleIdToString(long personId) {
        // Inverse of peopleIdFromString: -1 round-trips through "*".
        return personId != -1L ? String.valueOf(personId) : EVERYONE_ID_STR;
    }

    // OTHER
    public static PermissionUri performPermissionRequest() {
        return new PermissionUri(perform(ACTION_PERMISSION_REQUEST).mBuilder);
    }

    public static Uri removeUriParam(Uri uri, String parameterToDelete) {
        Uri.Builder uriBuilder = uri.buildUpon();
        Set<String> paramKeys = uri.getQueryParameterNames();
        if (paramKeys != null) {
            // The query is rebuilt from names, keeping every value of each key, and the order
            // follows the name set.
            uriBuilder.clearQuery();
            for (String param : paramKeys) {
                if (!TextUtils.equals(param, parameterToDelete)) {
                    // Values are re-appended decoded and encoded again by the builder.
                    for (String value : uri.getQueryParameters(param)) {
                        uriBuilder.appendQueryParameter(param, value);
                    }
                }
            }
        }
        return uriBuilder.build();
    }

    public static class PermissionUri {
        public static final String REQUEST_CODE = "request_code";
        public static final String PROMPT_WHEN = "prompt_when";
        public static final String RATIONALE_TYPE = "rationale_type";
        public static final String PERMISSION = "permission";
        public static final String FALLBACK_MODULE = "fallback_module";
        public static final String RETRYABLE = "retryable";

        public final Uri.Builder mBuilder;

        public PermissionUri(Uri.Builder uriBuilder) {
            // A null builder starts a fresh module uri with the current user id.
            mBuilder = uriBuilder == null ? newBuilder() : uriBuilder;
        }

        public Uri build() {
            return this.mBuilder.build();
        }

        public PermissionUri rationalePrompt(@PermissionRationaleDialogFragment.Type int type, @PromptWhen int promptWhen, boolean retryable) {
            mBuilder.appendQueryParameter(RATIONALE_TYPE, String.valueOf(type));
            mBuilder.appendQueryParameter(PROMPT_WHEN, String.valueOf(promptWhen));
            mBuilder.appendQueryParameter(RETRYABLE, String.valueOf(retryable));
            return this;
        }

        public PermissionUri permissionReadContacts() {
            mBuilder.appendQueryParameter(PERMISSION, Manifest.permission.READ_CONTACTS);
            // Request code 1 is fixed for contact permission requests; callers match results on
            // it.
            mBuilder.appendQueryParameter(REQUEST_CODE, String.valueOf(1));
            return this;
        }

        /**
         * Get the {@link PromptWhen} stored on the given {@link Uri}
         *
         * @param uri that supposedly contains the parameter
         * @return {@link PromptWhen#INVALID} if there's no permission found or the {@link PromptWhen} value
         */
        @PromptWhen
        public static int getPromptWhen(Uri uri) {
            @PromptWhen int promptWhen = PermissionUri.PromptWhen.INVALID;
            final String promptWhenString = uri.getQueryParameter(PROMPT_WHEN);
            if (!TextUtils.isEmpty(promptWhenString)) {
                // A non-numeric value throws NumberFormatException here, unlike getOrientation.
                promptWhen = Integer.valueOf(promptWhenString);
            }
            return promptWhen;
        }

        public static int getRationaleType(Uri uri) {
            @PermissionRationaleDialogFragment.Type int type = 0;
            final String typeString = uri.getQueryParameter(RATIONALE_TYPE);
            if (!TextUtils.isEmpty(typeString)) {
                // Non-numeric values throw; a missing value leaves type 0.
                type = Integer.valueOf(typeString);
            }
            return type;
        }

        public static int getRequestCode(final Uri uri) {
            final String requestCode = uri.getQueryParameter(REQUEST_CODE);
            // -1 stands for no request code; non-numeric values throw.
            return !TextUtils.isEmpty(requestCode) ? Integer.valueOf(requestCode) : -1;
        }

        public static String getPermission(Uri uri) {
            return uri.getQueryParameter(PERMISSION);
        }

        public static boolean isRetryable(final Uri uri) {
            // Missing or non-"true" values read as false.
            return Boolean.valueOf(uri.getQueryParameter(RETRYABLE));
        }

        @IntDef({PromptWhen.INVALID, PromptWhen.PRE_PROMPT, PromptWhen.POST_DENY_PROMPT})
        public @interface PromptWhen {
            int INVALID = 0;
            int PRE_PROMPT = 1;
            int POST_DENY_PROMPT = 2;
        }

    }

    /*
        + -------------------------------------------------------------------------------------------------+
        |                                          INNER CLASSES                                               |
        + -------------------------------------------------------------------------------------------------+
    */

    public static class EntityUri {
        public final PersonUri mPersonUri;

        public EntityUri(final PersonUri personUri) {
            mPersonUri = personUri;
        }

        public PersonUri withId(Uri uri) {
            final long entityId = getEntityId(uri);
            return withId(entityId);
        }

        public PersonUri withId(String segment) {
            if (!TextUtils.isEmpty(segment)) {
                // Empty segments are skipped so no blank path part is added.
                mPersonUri.getBuilder().appendPath(segment);
            }
            return mPersonUri;
        }

        public PersonUri withId(long entityId) {
            // An id of 0 means no entity and adds no segment, matching the 0 fallback of
            // getEntityId.
            if (entityId != 0L) {
                mPersonUri.getBuilder().appendPath(String.valueOf(entityId));
            }
            return mPersonUri;
        }

        public Uri build() {
            return mPersonUri.build();
        }
    }

    public static class PersonUri {
        public final Uri.Builder mBuilder;

        public PersonUri() {
            this((Uri.Builder) null);
        }

        /**
         * @param uriBuilder could be null if you want to create default {@link ModuleUri}
         */
        public PersonUri(final Uri.Builder uriBuilder) {
            // Passing null starts a new module uri; otherwise the given builder is shared and
            // mutated in place.
            mBuilder = uriBuilder == null ? newBuilder() : uriBuilder;
        }

        /**
         * @param userId the path segment to append, ignored when empty
         * @return an {@link EntityUri} built on this uri
         */
        public EntityUri from(String userId) {
            // Appended as a path segment, not as the userId query parameter.
            if (!TextUtils.isEmpty(userId)) {
                mBuilder.appendPath(userId);
            }
            return new EntityUri(this);
        }

        public EntityUri on(Uri uri) {
            return on(getEntityName(uri));
        }

        public EntityUri on(String entityName) {
            if (!TextUtils.isEmpty(entityName)) {
                mBuilder.appendPath(entityName);
            }
            return new EntityUri(this);
        }

        public Uri.Builder getBuilder() {
            return mBuilder;
        }

        public Uri build() {
            return mBuilder.build();
        }

    }

    public static final class UriLoader implements UriSegmentLoader.Callback {
        public static interface Callback {
            public void onSegmentLoaded(String segment, BaseModel model);

            public void onSegmentsLoaded();

            public LoaderResult.PostLoaderProcessor getSegmentPostProcessor(String segment);

            public Callback FALLBACK = new Callback() {

                @Override
                public LoaderResult.PostLoaderProcessor getSegmentPostProcessor(String segment) {
                    return null;
                }

                @Override
                public void onSegmentsLoaded() {
                }

                @Override
                public void onSegmentLoaded(String segment, BaseModel model) {
                }
            };

        }

        public final boolean mLoad;
        public final Fragment mFragment;
        public final Callback mCallback;
        public final List<UriSegmentLoader> mSegmentLoaders = new ArrayList<>(2);
        public long mSegmentLoaderCount;

        /**
         * Loads the entities related to each segment of the uri inside the fragment's {@link LoaderManager}.
         * Posts the call back when all the segments have loaded.
         *
         * @param fragment    the fragment owning the loaders
         * @param uri         the module uri to load segments from
         * @param callback    the callback to notify, a no-op one is used when null
         * @param load        whether loading is enabled
         * @param uriSegments the segments to load
         */
        public UriLoader(final Fragment fragment, final Uri uri, final Callback callback, final boolean load, final String... uriSegments) {
            mFragment = fragment;
            // A no-op callback keeps later calls free of null checks.
            mCallback = (callback == null) ? Callback.FALLBACK : callback;
            mLoad = load;
            if (uri != null && !TextUtils.isEmpty(uri.toString()) && mLoad && uriSegments != null && uriSegments.length > 0) {
                for (String segment : uriSegments) {
                    if (mFragment != null) {
                        final UriSegmentLoader segmentLoader = new UriSegmentLoader(mFragment, uri, segment, this, mCallback.getSegmentPostProcessor(segment));
                        // Segments with no query, such as the everyone people segment or unknown
                        // names, are dropped, so the completion count only covers real loaders.
                        final boolean hasPersonQuery = segmentLoader.mPersonQuery != null;
                        if (hasPersonQuery) {
                            mSegmentLoaders.add(segmentLoader);
                        }
                    }
                }
            }
        }

        public void start() {
            if (!mLoad) {
                return;
            }
            // The counter is reset before loaders start so completion is counted per run.
            mSegmentLoaderCount = 0;
            if (mSegmentLoaders.isEmpty()) {
                mCallback.onSegmentsLoaded();
            }
            for (UriSegmentLoader segmentLoader : mSegmentLoaders) {
                if (mFragment != null)
                    mFragment.getLoaderManager().initLoader(segmentLoader.mLoaderId, null, segmentLoader);
            }
        }

        public void restart() {
            if (!mLoad) {
                return;
            }
            mSegmentLoaderCount = 0;
            for (UriSegmentLoader segmentLoader : mSegmentLoaders) {
                if (mFragment != null) {
                    final Loader<LoaderResult> loader = mFragment.getLoaderManager().getLoader(segmentLoader.mLoaderId);
                    // Only loaders that already exist and are not reset are restarted; others stay
                    // idle until start.
                    if (loader != null && !loader.isReset()) {
                        mFragment.getLoaderManager().restartLoader(segmentLoader.mLoaderId, null, segmentLoader);
                    }
                }
            }
        }

        public void destroy() {
            if (!mLoad) {
                return;
            }
            mSegmentLoaderCount = 0;
            for (UriSegmentLoader segmentLoader : mSegmentLoaders) {
                if (mFragment != null)
                    mFragment.getLoaderManager().destroyLoader(segmentLoader.mLoaderId);
            }
        }

        @Override
        public void onSegmentLoaded(String segment, BaseModel model) {
            mSegmentLoaderCount++;
            if (mCallback != null && model != null) {
                mCallback.onSegmentLoaded(segment, model);
            }
            // Fires once every kept loader has delivered; a loader whose result has no person
            // still counts toward completion.
            if (mSegmentLoaderCount == mSegmentLoaders.size() && mCallback != null) {
                mCallback.onSegmentsLoaded();
            }
        }
    }

    /**
     * Loads the {@link Person} matching one uri segment inside the fragment's {@link LoaderManager}
     */
    public static final class UriSegmentLoader implements LoaderManager.LoaderCallbacks<LoaderResult> {
        public interface Callback {
            void onSegmentLoaded(String segment, BaseModel model);
        }

        public final String mSegment;
        public final Callback mCallback;
        public final int mLoaderId;
        public final LoaderResult.PostLoaderProcessor mPostLoaderProcessor;
        public final Fragment mFragment;
        public final Uri mUri;
        public PreparedQuery<Person> mPersonQuery = null;

        public UriSegmentLoader(Fragment fragment, Uri uri, String segment, Callback callback, LoaderResult.PostLoaderProcessor postLoaderProcessor) {
            mUri = uri;
            mFragment = fragment;
            mSegment = segment;
            mCallback = callback;
            // A random id per segment loader keeps loaders in one fragment from colliding, but a
            // new UriLoader never reconnects to earlier loaders after recreation.
            mLoaderId = Authorities.createLoaderId(TAG, UUID.randomUUID().toString());
            mPostLoaderProcessor = postLoaderProcessor;
            if (!TextUtils.isEmpty(uri.toString())) {
                if (TextUtils.equals(mSegment, PEOPLE_URI_SEGMENT) && !ModuleUri.isEveryone(mUri)) {
                    // getPersonId throws for a people uri with a malformed id, so construction
                    // fails instead of skipping the segment.
                    mPersonQuery = PersonQueryUtil.preparePersonQuery(getPersonId(mUri));
                } else if (TextUtils.equals(mSegment, URI_PARAMETER_USER_ID)) {
                    // getUserId throws IllegalArgumentException when the userId query is missing
                    // or empty.
                    mPersonQuery = PersonQueryUtil.preparePersonQuery(getUserId(mUri));
                }
            }
        }

        @Override
        public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
            Loader<LoaderResult> loader = null;
            if (mFragment != null && mPersonQuery != null) {
                // Returns a null loader for segments other than people or userId.
                boolean isFetchable = TextUtils.equals(mSegment, PEOPLE_URI_SEGMENT) || TextUtils.equals(mSegment, URI_PARAMETER_USER_ID);
                if (isFetchable) {
                    loader = OrmliteLoader.createLoader(mFragment.getActivity(), Person.class, mPersonQuery, mPostLoaderProcessor);
                }
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult loaderResult) {
            if (mFragment != null) {
                if (PEOPLE_URI_SEGMENT.equals(mSegment) || URI_PARAMETER_USER_ID.equals(mSegment)) {
                    // The post-processed result is expected to be a Person; a null result is still
                    // reported so completion can be counted.
                    final Person person = (Person) loaderResult.mPostProcessResult;
                    if (mCallback != null) {
                        mCallback.onSegmentLoaded(mSegment, person);
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<LoaderResult> loader) {
        }
    }

    public static abstract class Parameters<T> {
    }

    /**
     * Implemented by objects that provide a module {@link Uri}
     */
    public static interface UriProvider {
        public Uri getUri();
    }
}
