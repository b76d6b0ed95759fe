/*
 * Describes the request for the offers resource: a GET on the offers path of the endpoint held by
 * SettingsController, sent with the given session.
 */
package com.evvinex.caredroid.careapp.service.api;

import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.service.executor.ClientRequest;
import com.evvinex.caredroid.careapp.service.executor.ClientRequest.Method;

class OffersApi$OffersRequest extends ClientRequest {

	// ///////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS
	// ///////////////////////////////////////////////////////////////////////

	/**
	 * Instantiates a new request.
	 */
	public OffersApi$OffersRequest(Session session) {
		// The endpoint is read from the SettingsController singleton each time a request is built.
		super(SettingsController.getInstance().getEndpoint(), "offers", ClientRequest.Method.GET, session);
	}
}
