/*
 * Binds PaymentCurrency items into selectable list rows through the ListController base, which
 * supplies the inflater, the layout id and the adapter. newView inflates a row and caches its
 * description, summary and tick views in a ViewHolder tag. bindView fills those views for a
 * position, attaches the adapter's item click listener and shows the tick for items marked
 * selected.
 */
package com.renterio.telnames.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renterio.telnames.model.PaymentCurrency;
import com.cyvafen.tel.R;

public class PaymentCurrenciesListController extends ListController<PaymentCurrency> {

	public PaymentCurrenciesListController( Context context, int itemLayoutResourceId ) {
		super(context, itemLayoutResourceId);
	}

	@Override
	public View newView(Context context, ViewGroup parent) {
		
		View view = mInflater.inflate(mItemLayoutResourceId, null);
		
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.desc = (TextView) view.findViewById(R.id.list_option_item_desc);
		viewHolder.summery = (TextView) view.findViewById(R.id.list_option_item_summery);
		viewHolder.tick = (ImageView)view.findViewById(R.id.list_option_item_tick);
		
		view.setTag(viewHolder);
		
		return view;
	}

	@Override
	public void bindView( final View aItemView, Context aContext, int aPosition ) {
		
		ViewHolder viewHolder = (ViewHolder) aItemView.getTag();
		
		PaymentCurrency relatedItem = mAdapter.getItemList().get(aPosition);
		
		// The position is stored on the holder at each bind, so it matches the item the row
		// currently shows.
		viewHolder.position = aPosition;
		viewHolder.desc.setText(relatedItem.getCurrencyDesc());
		
		// The summary is the currency code and symbol joined by a dash; for example, code USD and
		// symbol $ give "USD - $".
		StringBuffer sb = new StringBuffer();
		sb.append(relatedItem.getCurrencyCode());
		sb.append(" - ");
		sb.append(relatedItem.getCurrencySymbol());
		
		viewHolder.summery.setText(sb.toString());
				
		aItemView.setBackgroundDrawable(mAdapter.selectBackgroundDrawableForPosition(aPosition));
		// Every row gets the same adapter-supplied click listener.
		aItemView.setOnClickListener(mAdapter.getItemOnClickListener());
				
		if(relatedItem.isSelected()){
			viewHolder.tick.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE keeps the tick's space, so the row layout does not shift between selected
			// and unselected items.
			viewHolder.tick.setVisibility(View.INVISIBLE);
		}		
	}
	
	public class ViewHolder {
		
		public int position;
		public TextView desc;
		public TextView summery;
		public ImageView tick;
	}
}
