/*
 * Shows the premium screen: a snapping carousel of purchasable packages, a second snapping
 * carousel of feature details with four dot indicators, and a close button that pops the back
 * stack. onCreateView builds the views in init, which measures the screen width used to size both
 * carousels and then opens a BillingClient connection. Once setup succeeds, it queries three
 * subscription SKUs and one in-app SKU, plus existing purchases, through listener objects that are
 * handed this fragment. Taps from the package adapter arrive at onClickInfo, which starts a
 * purchase or a subscription replacement depending on purchaseUsing, or at onClickFailed, which
 * reconnects when online and otherwise opens a retry dialog. On destroy, the VIP flag is published
 * as a fragment result.
 */
package com.solladex.notebook.ui.fragments

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.solladex.notebook.R
import com.solladex.notebook.adapter.DetailsVipAdapter
import com.solladex.notebook.adapter.InfoPremiumAdapter
import com.solladex.notebook.common.Common
import com.solladex.notebook.custom.SliderLayoutManagerInfoPremium
import com.solladex.notebook.custom.SliderLayoutManagerViewPager
import com.solladex.notebook.ui.MainActivity
import kotlin.jvm.internal.Ref

/**
 * Registered as the package adapter's click listener in configInfoPremiumRlvSile, so taps in that
 * carousel arrive at onClickInfo and onClickFailed.
 */
class VIPFragment : Fragment(), InfoPremiumAdapter.ClickInfoPremiumListener {
    lateinit var rootView: View
    private var widthScreen = 0
    private lateinit var sliderLayoutManager: SliderLayoutManagerInfoPremium
    private lateinit var layoutManagerDetails: SliderLayoutManagerViewPager
    private lateinit var rlvInfoPremium: RecyclerView
    private lateinit var viewDot0: View
    private lateinit var viewDot1: View
    private lateinit var viewDot2: View
    private lateinit var viewDot3: View
    private lateinit var layoutClose: RelativeLayout
    private lateinit var rlvDetail: RecyclerView
    private lateinit var dialogRetryInternet: Dialog
    internal lateinit var imgInternet: ImageView
    internal lateinit var tvStateInternet: TextView
    internal lateinit var tvRequestInternet: TextView
    internal lateinit var tvRetry: TextView
    internal lateinit var layoutInfoInternet: RelativeLayout
    internal lateinit var progressBar: ProgressBar
    internal lateinit var tvOK: TextView
    internal lateinit var infoPremiumAdapter: InfoPremiumAdapter
    /**
     * Slots shown by the package carousel; the adapter receives this same list object, which
     * starts as four nulls.
     */
    internal lateinit var listPackagePremium: ArrayList<SkuDetails?>
    lateinit var sKuDetails: ArrayList<SkuDetails>
    lateinit var billingClient: BillingClient
    /**
     * Starts null; onClickInfo reads it to choose between a fresh purchase and a subscription
     * replacement, and it is also handed to InfoPremiumAdapter while still null during init.
     */
    internal var purchaseUsing: Purchase? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_vip, container, false)
        // init must run before action, because action sets a listener on layoutClose, which init
        // assigns.
        init()
        action()
        return rootView
    }

    private fun init() {
        val displayMetrics = DisplayMetrics()
        // On API 30 and later the activity's display gives real metrics; older versions use the
        // default display. With no activity, the metrics keep their zero width, so every size
        // derived from widthScreen becomes 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val display = activity?.display
            display?.getRealMetrics(displayMetrics)
        } else {
            val display = activity?.windowManager?.defaultDisplay
            @Suppress("DEPRECATION")
            display?.getMetrics(displayMetrics)
        }
        widthScreen = displayMetrics.widthPixels
        Common.setVipTheme(activity, context)

        sKuDetails = ArrayList()
        // Four null placeholders, one per SKU queried in purchaseConfig (three subscriptions and
        // one in-app), created before configInfoPremiumRlvSile hands the list to the adapter.
        listPackagePremium = ArrayList<SkuDetails?>().apply {
            add(null)
            add(null)
            add(null)
            add(null)
        }

        rlvInfoPremium = rootView.findViewById(R.id.rlv_info_premium)
        viewDot0 = rootView.findViewById(R.id.view_1)
        viewDot1 = rootView.findViewById(R.id.view_2)
        viewDot2 = rootView.findViewById(R.id.view_3)
        viewDot3 = rootView.findViewById(R.id.view_4)
        layoutClose = rootView.findViewById(R.id.layout_close)

        rlvDetail = rootView.findViewById(R.id.rlv_detail_vip)
        // Selection callbacks from the detail carousel drive the dot indicators through
        // onDetailSelected.
        layoutManagerDetails = SliderLayoutManagerViewPager(context)
                .apply { setCallback(object : SliderLayoutManagerViewPager.OnItemSelectedListener {
                    override fun onItemSelected(layoutPosition: Int) {
                        onDetailSelected(layoutPosition)
                    }
                }) }
        LinearSnapHelper().attachToRecyclerView(rlvDetail)
        rlvDetail.layoutManager = layoutManagerDetails
        context?.let {
            // Each detail page is the screen width minus 64dp converted by Common.dpToPx; no
            // adapter is set when context is null.
            rlvDetail.adapter = DetailsVipAdapter(it, (widthScreen - Common.dpToPx(64f, it)))
        }

        // Billing setup runs last, after both carousels exist.
        configInfoPremiumRlvSile()
        purchaseConfig()
    }

    private fun configInfoPremiumRlvSile() {
        // Each package item is half the screen wide; with widthScreen 1080 that is 1080*2/4 = 540
        // px.
        context?.let { infoPremiumAdapter = InfoPremiumAdapter(it, this, (widthScreen * 2 / 4), listPackagePremium, purchaseUsing) }
        // Equal side padding of half the screen minus half an item lets the first and last items
        // sit centred: for 1080 px, 540 - 270 = 270, and 270 + 540/2 = 540, the screen centre.
        // Integer division truncates odd widths.
        rlvInfoPremium.setPadding((widthScreen / 2 - widthScreen * 2 / 8), 0, (widthScreen / 2 - widthScreen * 2 / 8), 0)
        sliderLayoutManager = SliderLayoutManagerInfoPremium(context)
                .apply { setCallback(ConfigInfoPremiumItemSelectedListener()) }
        LinearSnapHelper().attachToRecyclerView(rlvInfoPremium)
        rlvInfoPremium.layoutManager = sliderLayoutManager
        rlvInfoPremium.adapter = infoPremiumAdapter
        // Opens the carousel on the second slot rather than the first.
        rlvInfoPremium.smoothScrollToPosition(1)
    }

    private fun action() {
        // Close pops the activity's back stack; nothing happens if the fragment has no activity.
        layoutClose.setOnClickListener { activity?.supportFragmentManager?.popBackStack() }

    }

    /**
     * Shows the dot for the selected detail page at full opacity and dims the other three to 0.3;
     * positions outside 0 to 3 leave the dots unchanged.
     */
    private fun onDetailSelected(position: Int) {
        when (position) {
            0 -> {
                viewDot0.alpha = 1f
                viewDot1.alpha = 0.3f
                viewDot2.alpha = 0.3f
                viewDot3.alpha = 0.3f
            }
            1 -> {
                viewDot0.alpha = 0.3f
                viewDot1.alpha = 1f
                viewDot2.alpha = 0.3f
                viewDot3.alpha = 0.3f
            }
            2 -> {
                viewDot0.alpha = 0.3f
                viewDot1.alpha = 0.3f
                viewDot2.alpha = 1f
                viewDot3.alpha = 0.3f
            }
            3 -> {
                viewDot0.alpha = 0.3f
                viewDot1.alpha = 0.3f
                viewDot2.alpha = 0.3f
                viewDot3.alpha = 1f
            }
        }

    }

    private fun purchaseConfig() {
        context?.let {
            // The purchase-update listener receives the context and this fragment; onClickFailed
            // repeats this same builder chain and replaces billingClient.
            billingClient = BillingClient.newBuilder(it)
                .enablePendingPurchases()
                .setListener(PurchaseUpdateListener(it, this))
                .build()
            billingClient.startConnection(object : BillingClientStateListener {
                // A dropped connection is only logged; no reconnect is attempted here.
                override fun onBillingServiceDisconnected() {
                    Log.d("startConnection", "onBillingServiceDisconnected")
                }

                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    // Queries start only after a successful setup; any other response code issues
                    // none.
                    if (billingResult.responseCode ==  BillingClient.BillingResponseCode.OK) {
                        Log.d("startConnection", "ok")
                        val skuListMonthlyThreeYearly = ArrayList<String>().apply {
                            add("sticky_notes_monthly_package")
                            add("sticky_notes_3_months_package")
                            add("sticky_notes_yearly")
                        }
                        val params = SkuDetailsParams.newBuilder().setSkusList(skuListMonthlyThreeYearly).setType(BillingClient.SkuType.SUBS)
                        val onceParams = SkuDetailsParams.newBuilder()
                            .setSkusList(ArrayList<String>().apply { add("sticky_notes_permanent") }).setType(BillingClient.SkuType.INAPP)
                        // Four independent async calls fetch subscription details, the in-app
                        // item's details, owned subscriptions and owned in-app purchases. Their
                        // callbacks may arrive in any order, each through a listener given this
                        // fragment.
                        billingClient.querySkuDetailsAsync(params.build(), SkuDetailsSlotListener(this@VIPFragment))
                        billingClient.querySkuDetailsAsync(onceParams.build(), SkuDetailsFirstSlotListener(this@VIPFragment))
                        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, SubsPurchasesListener(this@VIPFragment) )
                        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, InAppPurchasesListener(this@VIPFragment) )
                    }
                }
            })
        }
    }

    private fun dialogConnectInternet() {
        context?.let {
            // Every call creates a new dialog and new view references, replacing those from any
            // earlier call.
            dialogRetryInternet = Dialog(it)
            dialogRetryInternet.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialogRetryInternet.setContentView(R.layout.dialog_no_internet)
            // Dialog width is 80% of the screen, for example 1080 * 0.8 = 864 px, and its height
            // wraps the content.
            dialogRetryInternet.window?.setLayout(
                (widthScreen * 0.8).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            dialogRetryInternet.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            imgInternet = dialogRetryInternet.findViewById(R.id.img_internet)
            tvStateInternet = dialogRetryInternet.findViewById(R.id.txt_state_internet)
            tvRequestInternet = dialogRetryInternet.findViewById(R.id.txt_request_internet)
            tvRetry = dialogRetryInternet.findViewById(R.id.txt_retry)
            layoutInfoInternet = dialogRetryInternet.findViewById(R.id.layout_info_internet)
            progressBar = dialogRetryInternet.findViewById(R.id.progress_bar_request_internet)
            tvOK = dialogRetryInternet.findViewById(R.id.txt_ok)
            // The dialog opens with the message layout showing and the spinner and OK button
            // hidden.
            progressBar.visibility = View.INVISIBLE
            tvOK.visibility = View.INVISIBLE
            layoutInfoInternet.visibility = View.VISIBLE

            tvOK.setOnClickListener {
                dialogRetryInternet.dismiss()
            }

            // Mutable counter box shared by every retry made from this dialog and passed to each
            // BillingSetupListener.
            val faultNumber = Ref.IntRef()
            tvRetry.setOnClickListener {
                progressBar.visibility = View.VISIBLE
                layoutInfoInternet.visibility = View.INVISIBLE
            }

            // Retry swaps the message for the spinner and reconnects the existing billingClient,
            // with BillingSetupListener handling the result.
            tvRetry.setOnClickListener {
                progressBar.visibility = View.VISIBLE
                layoutInfoInternet.visibility = View.INVISIBLE
                context?.let { mContext ->
                    billingClient.startConnection(BillingSetupListener(this, faultNumber))
                }
            }
            dialogRetryInternet.show()
        }
    }

    override fun onClickInfo(skuDetails: SkuDetails, view: View) {
        // With an existing purchase, only its first SKU is compared. Choosing that same SKU, or
        // already owning the permanent item, only logs. Choosing the permanent item starts a plain
        // purchase, and any other choice starts a subscription replacement. Without a purchase,
        // the chosen SKU is bought directly.
        if (purchaseUsing != null) {
            if (skuDetails.sku == purchaseUsing!!.skus[0]) {
                Log.d("skuDetails.sku", "1")
            }
            else if (purchaseUsing!!.skus[0] == "sticky_notes_permanent"){
                    Log.d("skuDetails.sku", "2")
            }
            else if (skuDetails.sku == "sticky_notes_permanent") {
                val billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails).build()
                activity?.let { billingClient.launchBillingFlow(it, billingFlowParams) }
            }
            else if (activity != null) {
                    Log.d("skuDetails.sku", "2")
                    // The replacement flow is keyed on the owned purchase's token, so the chosen
                    // subscription takes the place of the owned one.
                    val billingFlowParams = BillingFlowParams.newBuilder()
                        .setSubscriptionUpdateParams(
                            BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                .setOldSkuPurchaseToken(purchaseUsing!!.purchaseToken)
                                .setReplaceSkusProrationMode(5)
                                .build()
                        )
                        .setSkuDetails(skuDetails).build()
                    activity?.let { billingClient.launchBillingFlow(it, billingFlowParams) }
                }
        }
        else {
            val billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails).build()
            activity?.let { billingClient.launchBillingFlow(it, billingFlowParams) }
        }
    }

    override fun onClickFailed() {
        // When online, rebuilds the client and repeats purchaseConfig's setup and four queries;
        // when offline, the retry dialog offers a reconnect instead.
        if (Common.isOnline()) {
            context?.let {
                // The old billingClient reference is replaced by a new client, not reused.
                billingClient = BillingClient.newBuilder(it)
                    .enablePendingPurchases()
                    .setListener(PurchaseUpdateListener(it, this))
                    .build()
                billingClient.startConnection(object : BillingClientStateListener {
                    override fun onBillingServiceDisconnected() {
                        Log.d("startConnection", "onBillingServiceDisconnected")
                    }

                    override fun onBillingSetupFinished(billingResult: BillingResult) {
                        if (billingResult.responseCode ==  BillingClient.BillingResponseCode.OK) {
                            Log.d("startConnection", "ok")
                            val skuListMonthlyThreeYearly = ArrayList<String>().apply {
                                add("sticky_notes_monthly_package")
                                add("sticky_notes_3_months_package")
                                add("sticky_notes_yearly")
                            }
                            val params = SkuDetailsParams.newBuilder().setSkusList(skuListMonthlyThreeYearly).setType(BillingClient.SkuType.SUBS)
                            val onceParams = SkuDetailsParams.newBuilder()
                                .setSkusList(ArrayList<String>().apply { add("sticky_notes_permanent") }).setType(BillingClient.SkuType.INAPP)
                            billingClient.querySkuDetailsAsync(params.build(), SkuDetailsSlotListener(this@VIPFragment))
                            billingClient.querySkuDetailsAsync(onceParams.build(), SkuDetailsFirstSlotListener(this@VIPFragment))
                            billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, SubsPurchasesListener(this@VIPFragment) )
                            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, InAppPurchasesListener(this@VIPFragment) )
                        }
                    }
                })
            }
        }
        else {
            dialogConnectInternet()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        // Publishes MainActivity.isVip under the refresh request key before super.onDestroy, so a
        // result listener registered for that key receives the current VIP flag.
        val bundle = bundleOf("KEY_BUNDLE_VIP" to MainActivity.isVip)
        setFragmentResult("KEY_REQUEST_REFRESH_SST", bundle)
        super.onDestroy()
    }


}
