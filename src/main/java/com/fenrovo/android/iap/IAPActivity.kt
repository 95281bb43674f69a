/*
 * Shows the purchase screen as a RecyclerView fed by the paged list from IAPViewModel. On every
 * purchase update and every resume, it turns ads on or off from IAPHelper.isDonated and
 * invalidates the view model's data source so the list reloads.
 */
package com.fenrovo.android.iap

import android.os.Bundle
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.fenrovo.android.databinding.IapActivityBinding
import com.zenbevio.android.common.ui.BaseActivity
import com.zenbevio.android.common.ui.ads.AdUtils

class IAPActivity : BaseActivity() {

    private val viewModel: IAPViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = IapActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true) // show back button
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // The listener is set on the shared IAPHelper instance; if getInstance returns null, no
        // listener is registered and purchase updates won't refresh this screen.
        IAPHelper.getInstance()?.onPurchaseUpdateListener = {
            viewModel.invalidate()
            AdUtils.setAdEnabled(!IAPHelper.isDonated(this@IAPActivity))
        }

        binding.recyclerview.apply {
            layoutManager = LinearLayoutManager(this@IAPActivity)
            val adapter = IAPAdapter()
            viewModel.data.observe(this@IAPActivity) {
                adapter.submitList(it)
            }
            this.adapter = adapter
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume, so donation-based ad state and the list are recomputed whenever the
        // screen returns to the foreground.
        IAPHelper.getInstance()?.onInit {
            it.queryPurchases()
            AdUtils.setAdEnabled(!IAPHelper.isDonated(this))

            viewModel.invalidate()
        }
    }
}
