package com.jalneto.cbeebies.rest.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.jalneto.cbeebies.preferences.SubscriptionPreferencesManager;

import java.io.Serializable;

/**
 * Base for billable content. Access is granted by free billing, a receipt status of 1, or a stored
 * promo-code pin.
 */
class BaseBillingModel implements Serializable {
    @SerializedName("billing")
    private String billing;

    /**
     * Set through setReceiptStatus. Only the value 1 counts as a valid receipt.
     */
    private int receiptStatus;

    int getReceiptStatus() {
        return receiptStatus;
    }

    public void setReceiptStatus(int receiptStatus) {
        this.receiptStatus = receiptStatus;
    }

    /**
     * Checks if model can be accessed on the app.
     *
     * @param context the context.
     * @return true if model can be accessed, otherwise false.
     */
    public boolean canAccess(Context context) {
        // Short-circuits, so preferences are read only when the item is neither free nor
        // receipted.
        return this.isFree() || this.hasValidReceipt() || SubscriptionPreferencesManager.hasPromoCodePin(context);
    }

    /**
     * Checks if model is free.
     *
     * @return true if model is free, otherwise false.
     */
    public boolean isFree() {
        // Null-safe, exact and case-sensitive. Any other billing text, or none, counts as not
        // free.
        return billing != null && billing.equals("Gratuito");
    }

    /**
     * Checks if model has valid receipt.
     *
     * @return true if model has valid receipt, otherwise false.
     */
    public boolean hasValidReceipt() {
        return receiptStatus == 1;
    }
}
