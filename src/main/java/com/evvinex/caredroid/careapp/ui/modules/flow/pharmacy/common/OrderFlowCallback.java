package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common;

import android.net.Uri;

import com.evvinex.caredroid.careapp.model.Order;

import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.LocalOrderData;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.base.ReconfigurationReason;

import java.util.Map;

/**
 * Link from order-flow pages to the flow that hosts them.
 */
public interface OrderFlowCallback {

    OrderFlowCallback FALLBACK = new OrderFlowCallback() {

        @Override
        public void exitFlow(Uri uri) {
            //nothing to do here
        }

        @Override
        public void exitFlow() {
            //nothing to do here
        }

        @Override
        public boolean hasPreviousPage() {
            return false;
        }

        @Override
        public void trackOfferInteraction(String offer, String action) {
            //nothing to do here
        }

        @Override
        public void trackOfferInteraction(String offer, String action, Map<String, Object> map) {
            //nothing to do here
        }

        @Override
        public OrderFlowParameters getOrderFlowParameters() {
            return null;
        }

        @Override
        public LocalOrderData getLocalOrderData() {
            return new LocalOrderData();
        }

        @Override
        public void requestFlowReconfiguration(ReconfigurationReason reason) {

        }

        @Override
        public Order getOrder() {
            return null;
        }

        @Override
        public void updateOrderInfo(BaseOrderFlowPageFragment fragment) {
            //nothing to do here
        }

        @Override
        public void submitOrder() {
            //nothing to do here
        }

        @Override
        public void markSubmittedWithError() {
            //nothing to do here
        }
    };

    OrderFlowParameters getOrderFlowParameters();
    LocalOrderData getLocalOrderData();

    void exitFlow(Uri uri);
    void exitFlow();
    boolean hasPreviousPage();
    /**
     * The shorter overload sends no extra parameters.
     */
    void trackOfferInteraction(String offer, String action); //NOSONAR
    void trackOfferInteraction(String offer, String action, Map<String, Object> additionalParams);

    void requestFlowReconfiguration(ReconfigurationReason reason);

    /**
     * The order the flow fills; null until the flow has loaded it for the person.
     */
    Order getOrder();

    /**
     * Asks the page to write its fields into the order.
     */
    void updateOrderInfo(BaseOrderFlowPageFragment fragment);

    /**
     * Writes every page's fields into the order, then completes and sends it.
     */
    void submitOrder();

    /**
     * Records that a submit was refused because of invalid fields (sent with the abandon event).
     */
    void markSubmittedWithError();
}
