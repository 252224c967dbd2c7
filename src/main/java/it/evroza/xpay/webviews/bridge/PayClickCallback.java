/*
 * Callback that WebPayBridge.onPayClick invokes when page JavaScript reports a pay click.
 */
package it.evroza.xpay.webviews.bridge;

public interface PayClickCallback {
    void onClick();
}
