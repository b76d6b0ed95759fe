/*
 * Loads every stored insurance provider record through the shared content DAO, with no filtering.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance

import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.InsuranceProviders

fun queryInsuranceProviders(): List<InsuranceProviders> = Content.get().getBaseDao(InsuranceProviders::class.java).queryForAll()
