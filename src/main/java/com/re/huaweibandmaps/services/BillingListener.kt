/*
 * Callback through which a purchase found to be completed is reported to its observer.
 */
package com.re.huaweibandmaps.services

import com.android.billingclient.api.Purchase

interface BillingListener {
    fun onBillingPurchaseResult(purchase: Purchase)
}
