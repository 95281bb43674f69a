/*
 * Renders a mixed paged list of purchase items. getItemViewType maps each item to a layout,
 * onCreateViewHolder inflates the matching binding, and onBindViewHolder wires the item and one
 * shared IAPAdapterHandler into that binding. The handler is invoked from the layouts to start a
 * Play billing flow or open subscription help and management pages.
 */
package com.fenrovo.android.iap

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.fenrovo.android.databinding.IabCoverListItemBinding
import com.fenrovo.android.databinding.IapInfoListItemBinding
import com.fenrovo.android.databinding.InAppSkuListItemBinding
import com.fenrovo.android.databinding.SubSkuListItemBinding

class IAPAdapter :
    PagedListAdapter<Any, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

    /**
     * One handler instance is shared by every bound row, so it must hold no per-row state.
     */
    private val handler = IAPAdapterHandler()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        var holder: RecyclerView.ViewHolder
        // Any view type other than the three matched here falls through to the cover layout.
        if (viewType == VIEW_TYPE_IN_APP_SKU) {
            holder = InAppSkuViewHolder(
                InAppSkuListItemBinding.inflate(
                    layoutInflater,
                    parent,
                    false
                )
            )
        } else if (viewType == VIEW_TYPE_SUB_SKU) {
            holder = SubSkuViewHolder(
                SubSkuListItemBinding.inflate(
                    layoutInflater,
                    parent,
                    false
                )
            )
        } else if (viewType == VIEW_TYPE_BOTTOM_INFO) {
            holder = InfoButtonViewHolder(
                IapInfoListItemBinding.inflate(
                    layoutInflater,
                    parent,
                    false
                )
            )
        } else {
            holder = CoverViewHolder(
                IabCoverListItemBinding.inflate(
                    layoutInflater,
                    parent,
                    false
                )
            )
        }
        return holder
    }

    /**
     * Each branch checks both holder type and item type, so a mismatched item leaves the holder
     * unbound rather than failing a cast.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        if (holder is SubSkuViewHolder && item is SkuDetailsViewModel) {
            holder.binding.viewModel = item
            holder.binding.handler = handler
        } else if (holder is InAppSkuViewHolder && item is SkuDetailsViewModel) {
            holder.binding.viewModel = item
            holder.binding.handler = handler
        } else if (holder is InfoButtonViewHolder) {
            holder.binding.handler = handler
        } else if (holder is CoverViewHolder && IAPHelper.COVER_RES_ID > 0) {
            holder.binding.coverResId = IAPHelper.COVER_RES_ID
        }
    }

    /**
     * getItem may return null for a paging placeholder, and null matches no branch, so it shows as
     * a cover row.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return if (item is SkuDetailsViewModel) {
            // A null or blank subscriptionPeriod means a one-time product (type 1); a period such
            // as "P1M" selects the subscription layout (type 2).
            if (item.skuDetails.subscriptionPeriod.isNullOrBlank()) VIEW_TYPE_IN_APP_SKU else VIEW_TYPE_SUB_SKU
        } else if (item is IAPDataSource.InfoButton) VIEW_TYPE_BOTTOM_INFO else
        VIEW_TYPE_COVER
    }

    class SubSkuViewHolder(val binding: SubSkuListItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    class InAppSkuViewHolder(val binding: InAppSkuListItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    class CoverViewHolder(val binding: IabCoverListItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    class InfoButtonViewHolder(val binding: IapInfoListItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    /**
     * Click callbacks referenced from the row layouts; each one gets the clicked view to reach its
     * context.
     */
    class IAPAdapterHandler() {

        fun onClickPurchaseButtonListener(view: View, skuDetailsViewModel: SkuDetailsViewModel) {
            // A context that isn't an Activity can't host the billing flow, so the click is
            // ignored.
            val activity = view.context as? Activity ?: return
            // loading takes the launchBillingFlow result, or null when IAPHelper has no instance.
            skuDetailsViewModel.loading.value =
                IAPHelper.getInstance()?.launchBillingFlow(activity, skuDetailsViewModel.skuDetails)
            // Only a true result calls notifyChange, so bound views re-read the view model's
            // observable fields only in that case.
            if (skuDetailsViewModel.loading.value == true)
                skuDetailsViewModel.notifyChange()
        }

        fun onHowToUnsubscribeListener(view: View) {
            val url = "https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid"
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            view.context.startActivity(intent)
        }

        fun onClickCancelSubscription(view: View, skuDetailsViewModel: SkuDetailsViewModel) {
            // The product id and this app's package name go into the query string, so the store
            // page opens on this subscription.
            val url = "https://play.google.com/store/account/subscriptions?sku=${skuDetailsViewModel.skuDetails.sku}&package=${view.context.packageName}"
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            view.context.startActivity(intent)
        }
    }

    /**
     * View type ids returned by getItemViewType and matched in onCreateViewHolder; each must be
     * distinct.
     */
    companion object {
        private val VIEW_TYPE_IN_APP_SKU = 1
        private val VIEW_TYPE_SUB_SKU = 2
        private val VIEW_TYPE_COVER = 3
        private val VIEW_TYPE_BOTTOM_INFO = 4

        /**
         * This diff callback informs the PagedListAdapter how to compute list differences when new
         * PagedLists arrive.
         *
         * @see DiffUtil
         */
        private val DIFF_CALLBACK: DiffUtil.ItemCallback<Any> =
            object : DiffUtil.ItemCallback<Any>() {
                override fun areItemsTheSame(
                    oldItem: Any, newItem: Any
                ): Boolean {
                    // Identity uses equals; IAPCoverViewModel and InfoButton don't override it, so
                    // fresh instances from a reload count as new items.
                    return oldItem == newItem
                }

                override fun areContentsTheSame(
                    oldItem: Any,
                    newItem: Any
                ): Boolean {
                    // Uses the same equals test as identity, so items judged the same are never
                    // rebound just to update their contents.
                    return oldItem == newItem
                }
            }
    }
}
