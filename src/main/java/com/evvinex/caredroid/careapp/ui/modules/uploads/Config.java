/*
 * Registers the uploads module with the module framework: bindUris maps the list URI and the item
 * URI to their resolvers, each built with the context and this config. The getters supply the
 * module's icon, title, model class, analytics label, content type and name.
 */
package com.evvinex.caredroid.careapp.ui.modules.uploads;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig {

    public static final String CIURI_UPLOADS = "uploads";

    public Config(Context context) {
        super(context);
    }

    @Override
    public void bindUris(ModuleCiuriMatcher matcher) {
        matcher.addURI(UploadsResolver.UPLOADS_URI, new UploadsResolver(mContext, this));
        matcher.addURI(UploadsItemResolver.UPLOADS_ITEM_URI, new UploadsItemResolver(mContext, this));
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(mContext, R.drawable.icon_attach);
    }

    @Override
    public Class getModelClass() {
        return Upload.class;
    }

    @Override
    public String getTitle() {
        return mContext.getString(R.string.module_title_photosfiles);
    }

    @Override
    public String getAnalyticsType() {
        return "Upload";
    }

    @Override
    public int getContentType() {
        // UploadDeleteAction passes this same 6 to UiUtils.sync after a delete, so the two values
        // must change together.
        return 6;
    }

    @Override
    public String getName() {
        // UploadEditFragment also uses "files" as the module name in the picker URI it builds.
        return "files";
    }


}
