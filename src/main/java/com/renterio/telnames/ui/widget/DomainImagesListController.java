/*
 * Fills the rows of a list of DomainImage items. newView inflates a row and keeps its child views
 * in a ViewHolder stored as the view's tag. bindView reads that holder to set the caption or a "no
 * caption" text, the alternating background, the image and click handling. It also shows or hides
 * the drag grabbers according to the adapter's dragging mode.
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

import com.renterio.telnames.model.DomainImage;
import com.renterio.telnames.utils.NetUtils;
import com.cyvafen.tel.R;

public class DomainImagesListController extends ListController<DomainImage> {

    public DomainImagesListController(Context context , int itemLayoutResourceId ){
        super(context,itemLayoutResourceId);
    }

    @Override
    public View newView(Context context, ViewGroup parent) {
        // Inflated without a parent; bindView relies on the ViewHolder tag set below.
        View view = mInflater.inflate(mItemLayoutResourceId , null);

        ViewHolder holder = new ViewHolder();
        holder.captionText = (TextView) view.findViewById( R.id.item_caption );
        holder.noCaptionText =  (TextView)view.findViewById( R.id.item_no_caption);
        holder.imageSrc = (LoadableImageView) view.findViewById(R.id.item_image_loader);

        view.setTag(holder);

        // Assigned after setTag; this still works because the tag holds the same holder object.
        holder.dragGrabber = (ImageView) view.findViewById(R.id.drag_grabber);

        return view;
    }

    @Override
    public void bindView(View itemView, Context context, int position) {
        ViewHolder holder = (ViewHolder) itemView.getTag();
        DomainImage relatedItem = mAdapter.getItemList().get(position);

        // Stores the position in the holder so later code can tell which item the row shows.
        holder.position = position;
        animateDragGrabbers(holder, position);

        //set caption
        String label = relatedItem.getCaption();
        if (TextUtils.isEmpty(label)) {
            holder.noCaptionText.setVisibility(View.VISIBLE);
            holder.captionText.setVisibility(View.GONE);
            // Clears the text so a reused row does not keep a previous item's caption.
            holder.captionText.setText("");
        } else {
            holder.noCaptionText.setVisibility(View.GONE);
            holder.captionText.setVisibility(View.VISIBLE);
            holder.captionText.setText(label);
        }

        //set background for alternate item
        itemView.setBackgroundDrawable(mAdapter.selectBackgroundDrawableForPosition(position));

        //load image
        holder.imageSrc.showLoading();
        // An item without a URL resets the view to empty instead of leaving the loading state or
        // an old image.
        if (!TextUtils.isEmpty(relatedItem.getImageUrl())) {
            NetUtils.populateImageViewByUrl((Activity)context, holder.imageSrc, relatedItem.getImageUrl());
        } else {
            holder.imageSrc.resetToEmpty();
        }

        //set on click listener
        itemView.setOnClickListener(mAdapter.getItemOnClickListener());
        // setOnClickListener makes a view clickable, so clickability must be set after it; while
        // dragging is on, rows do not respond to taps.
        if(mAdapter.isDraggingEnabled()) {
            itemView.setClickable(false);
        } else {
            itemView.setClickable(true);
        }

    }

    /**
     * Fades grabbers in while dragging is on and fades them out when it is off, but only when
     * mShouldMakeGrabberAnimation is set. The fade-out branch does not change visibility itself;
     * it passes the grabber to the listener from getSlideOutAnimationListener.
     */
    private void animateDragGrabbers(ViewHolder holder, int position) {
        if(mAdapter.isDraggingEnabled()) { //animate fade in
            if(mShouldMakeGrabberAnimation) {
                mSlideInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
                mSlideInAnimation.setAnimationListener(getSlideInAnimationListener(position));
                holder.dragGrabber.startAnimation(mSlideInAnimation);
            }
            holder.dragGrabber.setVisibility(View.VISIBLE);
        } else { //animate fade out
            if(mShouldMakeGrabberAnimation) {
                mSlideOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
                mSlideOutAnimation.setAnimationListener(getSlideOutAnimationListener(holder.dragGrabber, position));
                holder.dragGrabber.startAnimation(mSlideOutAnimation);
            }
        }
    }

    /**
     * Holds one row's child views so bindView can avoid repeated findViewById lookups.
     */
    public class ViewHolder{
        public TextView captionText;
        public TextView noCaptionText;
        public LoadableImageView imageSrc;
        public ImageView dragGrabber;
        public int position;
    }

}
