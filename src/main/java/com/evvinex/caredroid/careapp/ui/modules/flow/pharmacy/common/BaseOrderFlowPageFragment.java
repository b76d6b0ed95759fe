/*
 * Supplies the base for each page of an order flow. On attach, the page walks up its parent
 * fragments to the nearest OrderFlowCallback; if none is found it uses FALLBACK, so calls never
 * need a null check. Each time the page is shown it renders the flow's order. When it loses
 * visibility, or asks for an immediate update, the flow calls onSaveOrderAsked so the page writes
 * its fields into that order. Analytics actions go through the flow, tagged with the page's
 * analytics name.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.evvinex.caredroid.careapp.model.Order;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.BaseFlowPageFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.LocalOrderData;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.base.ReconfigurationReason;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Provides convenience {@link OrderFlowCallback} instance to its subclasses
 */
public abstract class BaseOrderFlowPageFragment extends BaseFlowPageFragment {

    public FlowPageUiConfig mFlowPageUiConfig;
    public OrderFlowCallback mOrderFlowCallback = OrderFlowCallback.FALLBACK;

    @Override
    public FlowPageUiConfig getFlowPageUiConfig() {
        // The config is built once and cached, so the first-page state is fixed at the first call.
        // For example, on the first page the left swipe is locked and the previous button is
        // hidden.
        if (mFlowPageUiConfig == null) {
            final boolean isFirstPage = !hasPreviousPage();

            mFlowPageUiConfig = FlowPageUiConfig.builder()
                    .lockLeft(isFirstPage)
                    .prevButtonVisible(!isFirstPage)
                    .build();
        }
        return mFlowPageUiConfig;
    }

    public abstract String getAnalyticsPageName();

    public LocalOrderData getLocalOrderData() {
        return mOrderFlowCallback.getLocalOrderData();
    }

    public OrderFlowParameters getParameters() {
        return (OrderFlowParameters) ModuleUri.getParcelableArguments(getUri(), "OrderFlowParameters.Key");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        OrderFlowCallback orderFlowCallback = null;

        Fragment parent = getParentFragment();
        // The loop stops at the first match, so the nearest order-flow ancestor wins.
        while (parent != null && orderFlowCallback == null) {
            if (parent instanceof OrderFlowCallback) {
                orderFlowCallback = (OrderFlowCallback) parent;
            }
            parent = parent.getParentFragment();
        }

        setOrderFlowCallback(orderFlowCallback);
    }

    @Override
    public void onPageVisible() {
        super.onPageVisible();
        final Order order = mOrderFlowCallback.getOrder();
        // The page renders only once the flow has an order and ensureView returns true.
        if (order != null && ensureView()) {
            renderView(order);
        }
    }

    @Override
    public void onPageLostVisibility(boolean isPageDestroyed) {
        super.onPageLostVisibility(isPageDestroyed);
        // What the page holds goes into the order when the user leaves it.
        mOrderFlowCallback.updateOrderInfo(this);
    }

    /**
     * Fills the page's views from the flow's order each time the page is shown; empty by default.
     */
    public void renderView(Order order) {

    }

    /**
     * Writes the page's fields into the order; empty by default.
     */
    public void onSaveOrderAsked(Order order) {

    }

    /**
     * Writes the page's fields into the flow's order now, without waiting for the page to be left.
     */
    public void requestImmediateUpdate() {
        mOrderFlowCallback.updateOrderInfo(this);
    }

    public boolean hasPreviousPage() {
        return mOrderFlowCallback.hasPreviousPage();
    }

    public final void requestReconfiguration(ReconfigurationReason reasons) {
        mOrderFlowCallback.requestFlowReconfiguration(reasons);
    }

    public void setOrderFlowCallback(OrderFlowCallback orderFlowCallback) {
        // A null callback becomes FALLBACK, so mOrderFlowCallback is never null.
        mOrderFlowCallback = orderFlowCallback == null ? OrderFlowCallback.FALLBACK : orderFlowCallback;
    }

    public void trackSubmitAction() {
        trackAction("Submit");
    }

    @Override
    public void trackAction(String action) {
        mOrderFlowCallback.trackOfferInteraction(getAnalyticsPageName(), action);
    }

    public void trackAction(String action, Map<String, Object> props) {
        mOrderFlowCallback.trackOfferInteraction(getAnalyticsPageName(), action, props);
    }

    /**
     * @param fields {@link List<String>} of field names that were invalid
     * @param props  Additional properties to add to the event
     */
    public void trackFormInvalidAction(List<String> fields, Map<String, Object> props) {
        final Map<String, Object> properties = new HashMap<>();
        // The field names go in as a JSONArray, and props are added afterwards, so a "Fields"
        // entry in props replaces the list.
        properties.put("Fields", new JSONArray(fields));
        if (props != null) {
            properties.putAll(props);
        }
        mOrderFlowCallback.trackOfferInteraction(getAnalyticsPageName(), "Form invalid", properties);
    }

    /**
     * Empty by default; a page can add its own properties to the flow's events here.
     */
    public void onTrackOfferInteractionAsked(String page, String action, Analytics.Properties builder) {

    }
}
