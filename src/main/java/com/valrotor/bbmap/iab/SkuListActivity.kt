/*
 * Shows the in-app products in a list and starts a purchase when one is tapped. One IabHelper is
 * shared with the adapter, product details are requested only after the helper's init callback,
 * and every row is redrawn when the helper reports a purchase update.
 */
package com.valrotor.bbmap.iab

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.valrotor.bbmap.R
import com.valrotor.bbmap.ui.BaseActivity
import kotlinx.android.synthetic.main.sku_list_activity.*

class SkuListActivity : BaseActivity() {

    lateinit var mIapHelper: IabHelper
    lateinit var mAdapter: SkuListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.sku_list_activity)

        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }

        mIapHelper = IabHelper(this)

        mAdapter = SkuListAdapter(mIapHelper).apply {
            // Tapping a row starts the billing flow for that row's product id.
            setOnItemClickListener { view, sku ->
                mIapHelper.launchBillingFlow(sku.sku)
            }
        }
        recyclerview.apply {
            layoutManager = LinearLayoutManager(this@SkuListActivity)
            adapter = mAdapter
        }


        // A full refresh makes each row re-check its purchase state.
        mIapHelper.setOnPurchaseUpdateListener { mAdapter.notifyDataSetChanged() }
        mIapHelper.setOnInitListener {
            mIapHelper.queryItemsAsync {
                mAdapter.updateData(it.toTypedArray(), false, null)
            }
        }
    }

}
