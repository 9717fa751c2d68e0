/*
 * Binds TelnamesPayment items to list rows showing the product name or an untitled placeholder, an
 * image loaded by URL, and a drag grabber. newView builds each row and stores a ViewHolder as its
 * tag, which bindView reuses for every position. Dragging mode, as reported by the adapter,
 * controls both the grabber animation and whether rows take clicks. The animation flag and the
 * animation fields come from ListController.
 */
package com.renterio.telnames.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.renterio.telnames.model.TelnamesPayment;
import com.renterio.telnames.utils.NetUtils;
import com.cyvafen.tel.R;

public class TelnamesPaymentItemsListController extends ListController<TelnamesPayment> {

    public TelnamesPaymentItemsListController(Context context, int itemLayoutResourceId) {
        super(context, itemLayoutResourceId);
    }

    @Override
    public View newView(Context context, ViewGroup parent) {
        final View view = mInflater.inflate(mItemLayoutResourceId, null);

        // Set up ViewHolder for this list.
        final ViewHolder holder = new ViewHolder();
        holder.titleText = (TextView) view.findViewById(R.id.item_caption);
        holder.untitledText = (TextView) view.findViewById(R.id.item_untitled);
        holder.imageSrc = (LoadableImageView) view.findViewById(R.id.item_image_loader);
        // Set the view's holder.
        view.setTag(holder);
        
        // The grabber lookup is stored in the holder after setTag, which still works because the
        // tag refers to the same holder object.
        holder.dragGrabber = (ImageView) view.findViewById(R.id.drag_grabber);
        

        return view;
    }

    public class ViewHolder {
        public int position;
        public TextView titleText;
        public TextView untitledText;
        public LoadableImageView imageSrc;
        public ImageView dragGrabber;
    }

    @Override
    public void bindView(View itemView, Context context, int position) {
        ViewHolder holder = (ViewHolder) itemView.getTag();

        TelnamesPayment relatedItem = mAdapter.getItemList().get(position);

        holder.position = position;
        
        animateDragGrabbers(holder, position);

        String label = relatedItem.getProductName();
        // An empty name shows the untitled placeholder and clears the title, so a recycled row
        // never keeps an earlier label.
        if (TextUtils.isEmpty(label)) {
            holder.untitledText.setVisibility(View.VISIBLE);
            holder.titleText.setVisibility(View.GONE);
            holder.titleText.setText("");
        } else {
            holder.untitledText.setVisibility(View.GONE);
            holder.titleText.setVisibility(View.VISIBLE);
            holder.titleText.setText(label);
        }
        
        // The background is chosen per position by the adapter.
        itemView.setBackgroundDrawable(mAdapter.selectBackgroundDrawableForPosition(position));
        
        holder.imageSrc.showLoading();
        // A null or empty image URL resets the image instead of loading; the context must be an
        // Activity for the cast.
        if (!TextUtils.isEmpty(relatedItem.getImageUrl())) {
            NetUtils.populateImageViewByUrl((Activity) context, holder.imageSrc, relatedItem.getImageUrl());
        } else {
            holder.imageSrc.resetToEmpty();
        }

        itemView.setOnClickListener(mAdapter.getItemOnClickListener());
        
        // This step must come after setOnClickListener, because setting a listener makes a view
        // clickable; while dragging is enabled, it turns clicking back off.
        if (mAdapter.isDraggingEnabled()) {
            itemView.setClickable(false);
        } else {
            itemView.setClickable(true);
        }     
    }
    
    /**
     * When dragging is enabled, the grabber is made visible, with a fade-in if the animation flag
     * is set. Otherwise only a fade-out is started, and only when the flag is set; visibility is
     * not changed in that branch.
     */
    private void animateDragGrabbers(ViewHolder holder, int position) {
        if (mAdapter.isDraggingEnabled()) {
            if (mShouldMakeGrabberAnimation) {
                // A new animation is loaded on each call, and its listener is built for this row's
                // position.
                mSlideInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
                mSlideInAnimation.setAnimationListener(getSlideInAnimationListener(position));
                
                holder.dragGrabber.startAnimation(mSlideInAnimation);
            }
            
            holder.dragGrabber.setVisibility(View.VISIBLE);
        } else {
        	if (mShouldMakeGrabberAnimation) {
	            mSlideOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
	            mSlideOutAnimation.setAnimationListener(getSlideOutAnimationListener(holder.dragGrabber, position));
	            
	            holder.dragGrabber.startAnimation(mSlideOutAnimation);
        	}
        }
    }
}
