// Stand-in for Google Play Billing (not served): there is no store here, so nothing is bought.
package com.android.billingclient.api;

/**
 * Empty, unlike the library's class, which carries product id, name and prices.
 */
public class ProductDetails {
}
