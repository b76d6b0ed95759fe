package com.evvinex.caredroid.careapp.content;

/**
 * Told by a syncable {@link BaseDao} when the rows it watches change. An observer registers
 * under a local id ({@link BaseDao#registerContentObserver(long, ContentObserver)}) and is held
 * weakly, so it must be kept alive by its owner.
 */
public interface ContentObserver {

    /**
     * @param id the local id the observer registered under
     */
    void onContentChanged(long id);
}
