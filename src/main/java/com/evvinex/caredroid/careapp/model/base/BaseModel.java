package com.evvinex.caredroid.careapp.model.base;

/**
 * Root of every model the app reads from the server or stores locally. It holds no state:
 * models cached in the database extend {@link BaseCachedModel}, which adds the local and server
 * ids and the sync flags; plain API payloads extend this class directly. The sync connectors and
 * module APIs take any model through this type.
 */
public abstract class BaseModel {

    public BaseModel() {
    }
}
