/*
 * Declares the operations a module exposes for one cached model type: fetching all entries up to a
 * cache end time, and creating, updating or deleting a single entity, each given a context, a
 * session and sync parameters.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;

import java.io.UnsupportedEncodingException;

public interface ModuleApi<T extends BaseCachedModel> {
	public void fetchAll(final Context context, final Session session, final SyncParameters parameters,
			long cacheEnd);
	public void create(final Context context, final Session session, final SyncParameters parameters, final T entity);
	public void update(final Context context, final Session session, final SyncParameters parameters, final T entity);
	public void delete(final Context context, final Session session, final SyncParameters parameters, final T entity)
			throws UnsupportedEncodingException;
}
