/*
 * Fills gallery grid cells with images loaded from URL strings held in the adapter's item list.
 * newView inflates a cell and attaches a ViewHolder as its tag, and bindView reads that tag back.
 * For this reason, only views made by newView can be bound.
 */
package com.renterio.telnames.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.renterio.telnames.utils.NetUtils;
import com.cyvafen.tel.R;

public class TelnamesGallaryGridController extends GridController<String> {

    public TelnamesGallaryGridController(Context context, int itemLayoutResourceId) {
        super(context, itemLayoutResourceId);
    }

    @Override
    public View newView(Context context, ViewGroup parent) {
        final View view = mInflater.inflate(mItemLayoutResourceId, null);

        // Set up ViewHolder for this list.
        final ViewHolder holder = new ViewHolder();
        holder.imageSrc = (LoadableImageView) view.findViewById(R.id.item_image_loader);

        // Set the view's holder.
        view.setTag(holder);

        return view;
    }

    public class ViewHolder {
        public int position;
        public LoadableImageView imageSrc;
    }

    @Override
    public void bindView(View itemView, Context context, int position) {
        ViewHolder holder = (ViewHolder) itemView.getTag();

        String relatedItem = mAdapter.getItemList().get(position);

        holder.position = position;
 
        // The loading state is shown first, so a recycled cell does not keep displaying its
        // previous image while the new one loads.
        holder.imageSrc.showLoading();

        // A null or empty URL resets the image to its empty state instead of making a request; the
        // context must be an Activity for the cast to succeed.
        if (!TextUtils.isEmpty(relatedItem)) {
            NetUtils.populateImageViewByUrl((Activity) context, holder.imageSrc, relatedItem);
        } else {
            holder.imageSrc.resetToEmpty();
        }
        
        itemView.setOnClickListener(mAdapter.getItemOnClickListener());
        itemView.setClickable(true);        
    }
    
}
