/*
 * Connects to Google Play Billing, loads the "unlock_features" in-app product, launches its
 * purchase flow and handles the purchases Play reports. One shared instance from getInstance
 * serves as the client's purchase listener and its connection listener, so setup results, purchase
 * updates and disconnects all come back into this class. instantiateAndConnectToPlayBillingService
 * must run before any other call that uses the billing client, because the client is only assigned
 * there. New purchases and purchases found at connection time both pass through processPurchases,
 * which records each purchase, acknowledges it when needed and notifies the single registered
 * BillingListener.
 */
package com.re.huaweibandmaps.services

import android.app.Activity
import android.content.Context
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import java.lang.ref.WeakReference

class BillingService(private val context: Context) : PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Assigned only in instantiateAndConnectToPlayBillingService; any use before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var playStoreBillingClient: BillingClient

    var LOG_TAG: String = "billng"
    /**
     * Set only inside the querySkuDetailsAsync callback, so reading it before a successful
     * non-empty result throws UninitializedPropertyAccessException.
     */
    lateinit var skuItem: SkuDetails
    /**
     * Holds the last PURCHASED purchase of this package seen by processPurchases; it stays null
     * until one arrives.
     */
    var purchaseVar: Purchase? = null
    /**
     * Held weakly so the listener can still be garbage-collected; it starts empty, so any purchase
     * processed before addListener notifies nobody.
     */
    var listener = WeakReference<BillingListener>(null)


    //Init method
    fun instantiateAndConnectToPlayBillingService() {
        // setListener(this) sends purchase updates to onPurchasesUpdated.
        playStoreBillingClient = BillingClient.newBuilder(context)
            .enablePendingPurchases()
            .setListener(this)
            .build()
        connectToPlayBillingService()
    }

    //Returns true if a new connection was started, false if already connected or on error
    private fun connectToPlayBillingService(): Boolean {
        try {
            Log.d(LOG_TAG, "connectToPlayBillingService")
            if (!playStoreBillingClient.isReady) {
                // The outcome arrives later in onBillingSetupFinished, not in this return value.
                playStoreBillingClient.startConnection(this)
                return true
            }
            return false
        } catch (e: Exception) {
            Log.d(LOG_TAG, "connectToPlayBillingServiceError")
        }
        return false
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        when (responseCode) {
            // The queries run only after a successful setup because they need a ready client;
            // querying purchases here reports an earlier purchase to the listener at startup.
            BillingClient.BillingResponseCode.OK -> {
                Log.d(LOG_TAG, "onBillingSetupFinished successfully")
                querySkuDetailsAsync(BillingClient.SkuType.INAPP, listOf("unlock_features"))
                queryPurchasesAsync()
            }
            else -> Log.d(LOG_TAG, debugMessage)
        }
    }

    private fun processPurchases(purchasesResult: Set<Purchase>) {
        for (purchase in purchasesResult) {
            // Only PURCHASED is handled; pending and other states are skipped without notifying
            // anyone.
            when (purchase.purchaseState) {
                Purchase.PurchaseState.PURCHASED-> {
                        // Grant entitlement to the user.

                    if(purchase.packageName=="com.re.huaweibandmaps"){
                        purchaseVar=purchase
                        // Acknowledge the purchase if it hasn't already been acknowledged.
                        if (!purchase.isAcknowledged) {
                            val acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.purchaseToken)
                            // Acknowledgement is asynchronous, and a failure is only logged.
                            playStoreBillingClient.acknowledgePurchase(
                                acknowledgePurchaseParams.build(),
                                object : AcknowledgePurchaseResponseListener {
                                    override fun onAcknowledgePurchaseResponse(
                                        billingResult: BillingResult
                                    ) {
                                        val responseCode = billingResult.responseCode
                                        if (responseCode != BillingClient.BillingResponseCode.OK)
                                            Log.e("ack","ackError")
                                    }
                                }
                            )
                        }

                        // The listener is called right after the acknowledgement is requested,
                        // without waiting for its response. It is also called for purchases that
                        // were already acknowledged, so it fires again for the same purchase each
                        // time purchases are queried.
                        listener.get()?.onBillingPurchaseResult(purchase)

                    }

                }
            }
        }
    }


    override fun onBillingServiceDisconnected() {
        Log.d(LOG_TAG, "onBillingServiceDisconnected")
        // If the reconnect succeeds, setup runs again and re-queries the product details and
        // purchases.
        connectToPlayBillingService()
    }



    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // On OK, a null list is ignored; converting to a set drops duplicate entries.
                if (purchases != null) processPurchases(purchases.toSet())
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> Log.i(LOG_TAG, debugMessage)
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> connectToPlayBillingService()
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                Log.d(LOG_TAG, debugMessage)
                // Re-querying lets an already-owned purchase reach processPurchases and the
                // listener.
                queryPurchasesAsync()
            }
            else -> Log.i(LOG_TAG, debugMessage)
        }
    }

    fun queryPurchasesAsync() {
        Log.d(LOG_TAG, "queryPurchasesAsync called")
        // A null result or a null list leaves this set empty, and processPurchases then does
        // nothing.
        val purchasesResult = HashSet<Purchase>()
        val result = playStoreBillingClient.queryPurchases(BillingClient.SkuType.INAPP)
        Log.d(LOG_TAG, "queryPurchasesAsync INAPP results: ${result?.purchasesList?.size}")
        result?.purchasesList?.apply { purchasesResult.addAll(this) }
        processPurchases(purchasesResult)
    }

    private fun querySkuDetailsAsync(@BillingClient.SkuType skuType: String, skuList: List<String>) {
        val params = SkuDetailsParams.newBuilder()

            // Add SKU strings and type to the skuList (you can use subscription instead of inapp)
            .setSkusList(skuList)
            .setType(skuType)
            .build()
        Log.d(LOG_TAG, "querySkuDetailsAsync for $skuType")
        playStoreBillingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            val responseCode = billingResult.responseCode
            when (responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    // This is true only for a non-null, non-empty list.
                    if (!(skuDetailsList ?: emptyList()).isEmpty() && skuDetailsList != null) {
                        // Each entry overwrites skuItem, so it ends up holding the last returned
                        // entry; non-OK responses leave it unchanged.
                        for (skuDetails in skuDetailsList) {
                          skuItem = skuDetails
                        }
                    }
                }
            }
        }
    }

    companion object {
        @Volatile private var instance: BillingService? = null

        /**
         * The fast path reads the volatile field without a lock. The second check inside
         * synchronized stops two threads from both creating an instance. The context passed on
         * later calls is ignored.
         */
        fun getInstance(context: Context): BillingService = instance
            ?: synchronized(this) {
                instance
                    ?: BillingService(context).also { instance = it }
            }
    }

    /**
     * Replaces any previous listener, so only one is registered at a time.
     */
    fun addListener(listener: BillingListener) {
        this.listener = WeakReference(listener)
    }

    fun launchBillingFlow(activity: Activity) {

        val params = SkuDetailsParams.newBuilder()

            // Add SKU strings and type to the skuList (you can use subscription instead of inapp)
            .setSkusList(listOf("unlock_features"))
            .setType(BillingClient.SkuType.INAPP)
            .build()
        // Fetches the product details again rather than reading skuItem, and does nothing if the
        // query fails or returns no entries.
        playStoreBillingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            val responseCode = billingResult.responseCode
            when (responseCode) {
                BillingClient.BillingResponseCode.OK -> {

                    if (!(skuDetailsList ?: emptyList()).isEmpty() && skuDetailsList != null) {
                        skuDetailsList.forEach {
                            // Start the purchase flow...

                        val flowParams = BillingFlowParams.newBuilder()
                            // Can use a different sku item as well

                            .setSkuDetails(it)
                            .build()

                        // A billing flow is launched for each returned entry, and its outcome
                        // comes back through onPurchasesUpdated.
                        playStoreBillingClient.launchBillingFlow(activity, flowParams)


                        }
                    }


                }
            }
        }

    }


}
