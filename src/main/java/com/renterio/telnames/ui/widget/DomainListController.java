/*
 * Fills list rows for Folder items. newView inflates a row and keeps its title and expiry views in
 * a tagged ViewHolder. bindView sets the alternating background and the folder name.
 */
package com.renterio.telnames.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renterio.telnames.model.Folder;
import com.cyvafen.tel.R;

public class DomainListController extends ListController<Folder> {

	public DomainListController(Context context , int itemLayoutResourceId ){
		super(context,itemLayoutResourceId);
	}
	
	@Override
	public View newView(Context context, ViewGroup parent) {
		// Inflated without a parent; the holder tag set below is what bindView reads.
		View view = mInflater.inflate(mItemLayoutResourceId , null);
		
		ViewHolder holder = new ViewHolder();
		holder.titleText = (TextView) view.findViewById( R.id.item_title );
        holder.expiryText =  (TextView)view.findViewById( R.id.item_expiry);
      
        
        
        view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View itemView, Context context, int position) {
		ViewHolder holder = (ViewHolder) itemView.getTag(); 
		Folder relatedItem = mAdapter.getItemList().get(position);
		
		// The adapter picks the background from the position, so neighbouring rows alternate.
		itemView.setBackgroundDrawable(mAdapter.selectBackgroundDrawableForPosition(position));

		holder.titleText.setText(relatedItem.getName());
		// The expiry text is always cleared, so a reused row shows no stale value.
		holder.expiryText.setText("");

	}

	public class ViewHolder{
    	public TextView titleText;
    	public TextView expiryText;
    }
	
}
