/*
 * Keeps the title text view of a country row, found once by id so binding code can set its text.
 */
package com.valrotor.bbmap.ui;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valrotor.bbmap.R;

public class CountryViewHolder extends RecyclerView.ViewHolder {
	public TextView textViewTitle;
	public CountryViewHolder(View v) {
		super(v);
		textViewTitle = (TextView)v.findViewById(R.id.title);
	}
}
