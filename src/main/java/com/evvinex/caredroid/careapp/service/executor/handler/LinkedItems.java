package com.evvinex.caredroid.careapp.service.executor.handler;

import com.evvinex.caredroid.careapp.model.base.BaseModel;

import java.util.HashMap;
import java.util.List;

/**
 * Linked items in service response, grouped by model class.
 */
public class LinkedItems extends HashMap<Class<? extends BaseModel>, List<? extends BaseModel>> {
}
