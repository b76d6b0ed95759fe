package com.evvinex.caredroid.careapp.ui.common.adapter.base;

import java.util.Collection;

/**
 * Interface methods for adapters that support custom collection types.
 */
public interface AdapterExt<COLLECTION extends Collection> {

    /**
     * Replaces the adapter's data with the given collection.
     */
    public void updateCollection(COLLECTION pCollection);
}
