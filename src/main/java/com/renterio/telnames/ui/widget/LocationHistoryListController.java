/*
 * ListController that shows each LocationHistory as one text row with its address. newView
 * inflates the item layout and tags it with a ViewHolder, and ListAdapter.getView relies on that
 * tag to reuse rows. bindView reads the item at the position from the adapter's list, sets the
 * adapter's background, and writes the address into the holder's TextView.
 */
package com.renterio.telnames.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renterio.telnames.model.LocationHistory;
import com.cyvafen.tel.R;

public class LocationHistoryListController extends ListController<LocationHistory> {
	
	public LocationHistoryListController(Context context, int layoutId) {		
		super(context, layoutId);
	}

	@Override
	public View newView(Context context, ViewGroup parent) {
		
		// Inflated with a null parent, so the parent's layout params are not applied to the row.
		View view = mInflater.inflate(mItemLayoutResourceId, null);
		
		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.addressText = (TextView) view.findViewById(R.id.item_title);
		
		// The tag marks the row as reusable; without it ListAdapter.getView builds a new row every
		// time.
		view.setTag(viewHolder);
		return view;
	}
	
	@Override
	public void bindView(View convertView, Context context, int position) {
		ViewHolder viewHolder = (ViewHolder)convertView.getTag();
		// The position must be a valid index into the adapter's list, or get throws.
		final LocationHistory relatedItem = mAdapter.getItemList().get(position);
		convertView.setBackgroundDrawable(mAdapter.selectBackgroundDrawableForPosition(position)); 
		StringBuffer sb = new StringBuffer();
		// A null address is appended as the text "null".
		sb.append(relatedItem.getAddress());
		viewHolder.addressText.setText(sb.toString());
	}

	public static final class ViewHolder {
		public TextView addressText;
	}
}
