/*
 * Shows a list of CloudProduct options as rows that each display a fixed title and the option's
 * current monthly price, colours both texts by the option's selected flag, and passes taps to the
 * caller's callback. The adapter never changes any selected flag itself, so a highlight moves only
 * when the caller updates the flags and rebinds the rows.
 */
package com.android.app.cloud.pay

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.app.cloud.data.CloudProduct
import com.mibelor.dualaid.R

class SubscriptionAdapter(
    private val options: List<CloudProduct>,
    private val onOptionSelected: (CloudProduct) -> Unit
) : RecyclerView.Adapter<SubscriptionAdapter.ViewHolder>() {

    private val tag = "SubscriptionAdapter"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_subscription_cloud, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position indexes options directly, so the list's size must match what getItemCount
        // last reported.
        holder.bind(options[position])
    }

    override fun getItemCount(): Int = options.size

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val durationView: TextView = view.findViewById(R.id.tv_duration)
        private val priceView: TextView = view.findViewById(R.id.tv_price)

        fun bind(option: CloudProduct) {
            Log.d(tag, "bind: $option")
            val context = itemView.context
            // Every row shows the same title whatever the option, so only the price tells options
            // apart.
            durationView.text = context.getString(R.string.cloud_phone)
            // An orderCurrentPrice of 30, for example, shows as "￥ 30/月".
            priceView.text = "￥ ${option.orderCurrentPrice}/月"
            // The selected option is highlighted
            durationView.setTextColor(context.resources.getColor(if(option.selected)R.color.color_6542dd else com.kwad.sdk.R.color.color_333333))
            priceView.setTextColor(context.resources.getColor(if(!option.selected)com.kwad.sdk.R.color.color_333333 else R.color.color_6542dd))
            // The listener is replaced on each bind, so a recycled row reports the option it now
            // shows, not the one it showed before.
            itemView.setOnClickListener {
                onOptionSelected(option)
            }
        }
    }
}
