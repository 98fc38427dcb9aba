package com.android.billingclient.api;

/**
 * Among the tests alone: the steps that set the billing stand-in's store to paid and back.
 */
public class TiendaDePrueba {

    /** The store approves the purchases that are asked for from now on. */
    public static void aprobarCompras() {
        BillingClient.approved = true;
    }

    /** Forgets every purchase and goes back to unpaid. */
    public static void vaciar() {
        BillingClient.owned.clear();
        BillingClient.approved = false;
    }
}
