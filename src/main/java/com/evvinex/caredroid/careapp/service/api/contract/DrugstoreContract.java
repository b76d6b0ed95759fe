/*
 * Holds the path segment name for the drugstore entity.
 */
package com.evvinex.caredroid.careapp.service.api.contract;

public class DrugstoreContract {

    public static final String ENTITY_DRUGSTORE = "drugstore";
}
