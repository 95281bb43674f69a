/*
 * Keeps the icon and label views of one picker row, found once when the holder is made so binding
 * needs no repeated view lookup.
 */
package com.valrotor.bbmap.spot

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valrotor.bbmap.R

class NavigationPickerItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val imageView: ImageView = itemView.findViewById(R.id.icon)
    val textView: TextView = itemView.findViewById(R.id.text)
}
