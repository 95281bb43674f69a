/*
 * Holds the first-line text view and the reconnect button of a row, each looked up once by id in
 * the constructor so binding code can reach them directly.
 */
package com.valrotor.bbmap.spot;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valrotor.bbmap.R;

public class EmptyThreadViewHolder extends RecyclerView.ViewHolder {
	public TextView textViewFirst;
	public View buttonReconnect;

	public EmptyThreadViewHolder(View itemView) {
		super(itemView);
		textViewFirst = (TextView)itemView.findViewById(R.id.text_first_line);
		buttonReconnect = itemView.findViewById(R.id.button_reconnect);
	}
}
