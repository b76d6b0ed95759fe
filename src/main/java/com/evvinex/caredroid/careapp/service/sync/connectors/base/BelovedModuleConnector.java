/*
 * Narrows the generic module connector to entities owned by a Person by fixing the owner type to
 * Person. It also requires a BelovedsModuleApi for the entity type.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors.base;

import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;

public abstract class BelovedModuleConnector<T extends BaseCachedModel> extends ModuleConnector<T, Person>
{
    /***********************************************************************************************
     * CONSTRUCTOR
     **********************************************************************************************/

    public BelovedModuleConnector(String name, BelovedsModuleApi<T> api, String personIdColumn, boolean prefetchRequired)
    {
        // Forwards the name, API, owner column and prefetch flag unchanged.
        super(name, api, personIdColumn, prefetchRequired);
    }
}
