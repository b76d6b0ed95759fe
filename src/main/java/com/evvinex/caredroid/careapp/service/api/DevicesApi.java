package com.evvinex.caredroid.careapp.service.api;

import com.evvinex.caredroid.careapp.model.DeviceInfo;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;

/**
 * Registers this device with the server; the response carries no handler, so nothing is parsed or
 * stored.
 */
public class DevicesApi {
    /**
     * Post a device.
     * 
     * @param deviceInfo The deviceInfo to send in the body
     * @throws com.evvinex.caredroid.careapp.service.executor.exception.ServerException If the server responde an unexpected error
     * @throws com.evvinex.caredroid.careapp.service.executor.exception.ClientException If the client can't handle the server response
     */
    public void postDevice(Session session, DeviceInfo deviceInfo) throws ServerException, ClientException {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.POST;
        builder.append("devices");
        HttpRequest request = builder.build();
        // The body is built with the cache Gson, not the models deserializer used for the other
        // endpoints.
        request.mContent = GsonFactory.getCacheFactory().toJson(deviceInfo);
        HttpExecutor.getInstance().execute(request);
    }
}
