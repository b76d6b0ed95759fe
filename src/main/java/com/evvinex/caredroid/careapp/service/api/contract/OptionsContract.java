/*
 * Names the options entity, which, unlike other paths, carries a .json suffix.
 */
package com.evvinex.caredroid.careapp.service.api.contract;

public class OptionsContract
{
    public static final String ENTITY_OPTIONS = "options.json";
}
