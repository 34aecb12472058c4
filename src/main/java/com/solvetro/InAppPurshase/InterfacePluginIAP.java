/*
 * Listener for billing events; only errors carry data, an integer code.
 */
package com.solvetro.InAppPurshase;

public interface InterfacePluginIAP {
    void OnProductPurchased();
    void OnBillingError(int errorCode);
    void OnPurchaseHistoryRestored();
    void OnBillingInitialized();
}
