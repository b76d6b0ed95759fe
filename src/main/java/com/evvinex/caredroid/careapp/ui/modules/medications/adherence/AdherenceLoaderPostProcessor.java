package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.net.Uri;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.RunnableExt;

import org.joda.time.DateTime;

/**
 * Runs after a list loader that only watches for changes: reads the person's adherence around the
 * date again and gives the resolved schedule as the post-process result. With a date it gives a
 * common.AdherenceResolver (day and calendar pages); with a reminder timestamp it gives this
 * package's AdherenceResolver (reminder screen) and also runs the extra loader given.
 */
public class AdherenceLoaderPostProcessor implements LoaderResult.PostLoaderProcessor {

    public static final String TAG = AdherenceLoaderPostProcessor.class.getSimpleName();

    private final Uri mUri;
    private final DateTime mDate;
    private final String mTimestamp;
    private final RunnableExt mExtraLoader;

    public AdherenceLoaderPostProcessor(Uri uri, DateTime date) {
        mUri = uri;
        mDate = date;
        mTimestamp = null;
        mExtraLoader = null;
    }

    public AdherenceLoaderPostProcessor(Uri uri, String timestamp, RunnableExt extraLoader) {
        mUri = uri;
        mDate = null;
        mTimestamp = timestamp;
        mExtraLoader = extraLoader;
    }

    @Override
    public Object postQueryProcessor(LoaderResult data) {
        try {
            if (mExtraLoader != null) {
                mExtraLoader.run();
            }
            if (mDate != null) {
                final com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceLoader loader =
                        new com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceLoader(Content.get(), mUri, mDate).perform();
                return new com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceResolver().resolve(loader);
            }
            if (mTimestamp != null) {
                final AdherenceLoader loader = new AdherenceLoader(Content.get(), mUri, DateUtils.getDateTimeFromTimestamp(mTimestamp));
                loader.run();
                final AdherenceResolver resolver = new AdherenceResolver();
                resolver.resolve(loader);
                return resolver;
            }
        } catch (Exception e) {
            CareDroidBugReport.report("Failed to load the adherence schedule", e);
        }
        return null;
    }
}
