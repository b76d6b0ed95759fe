/*
 * Interface with no methods, used as the element type of the provider list in HomeCardsProviders.
 */
package com.evvinex.caredroid.careapp.ui.modules.home;

public interface HomeCardsProviders$Provider {

}
