/*
 * Carries one loader's output: the raw query result, its row count, and an optional value derived
 * from them. Loaders fill the public fields, and callers read them through the getters.
 */
package com.evvinex.caredroid.careapp.content.loader;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;

import java.util.List;

public class LoaderResult<RESULT_TYPE> {

    public interface PostLoaderProcessor<RESULT_TYPE> {
        public Object postQueryProcessor(LoaderResult<RESULT_TYPE> data);
    }

    public long mCount;
    public RESULT_TYPE mRaw;
    public Object mPostProcessResult;

    public RESULT_TYPE getRaw() {
        return mRaw;
    }

    public long getCount() {
        return mCount;
    }

    public Object getPostProcessResult() {
        return mPostProcessResult;
    }

    @SuppressWarnings("unchecked")
    public <T extends BaseCachedModel> T getFirstRaw() {
        // Returns the element only for a List of exactly one. An empty list, a list of two or
        // more, or a non-List raw value such as a Cursor all give null.
        if (mRaw instanceof List) {
            if (((List<T>) mRaw).size() == 1) {
                return ((List<T>) mRaw).get(0);
            }
        }
        return null;
    }
}
