/*
 * Generic BaseAdapter for a GridView that holds its items in a list and leaves cell creation and
 * binding to a GridController. The constructor passes itself to the controller through setAdapter,
 * and the controller reads items back through that reference. getView reuses a recycled view only
 * when it carries a tag, otherwise it asks the controller for a new one, and then it always binds.
 * addItem and remove do not call notifyDataSetChanged, so callers must refresh after using them.
 * The other mutators refresh themselves.
 */
package com.renterio.telnames.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.cyvafen.tel.R;

import java.util.LinkedList;
import java.util.List;

public class GridAdapter<T> extends BaseAdapter{

	private View.OnClickListener mItemOnClickListener;
	/**
	 * -1 means no quick-action item is current; resetCurrentQuickActionItem restores it and
	 * redraws.
	 */
	protected int mCurrentQuickActionItem = -1;
	
	private final GridController<T> mGridController;
	protected Context mContext;
	private List<T> mItemList;
	private final GridView mGridView;

	public GridAdapter(final Context context, final GridView gridView, final GridController<T> viewController) {
		mGridController = viewController;
		// The controller gets the adapter before the list exists, so setAdapter must not read
		// items.
		mGridController.setAdapter(this);
		mItemList = new LinkedList<T>();
		mContext = context;
		mGridView = gridView;

		initOnClickListener();
	}

	private void initOnClickListener() {
	}

	public void setOnItemClickListener(final View.OnClickListener onClickListener) {
		mItemOnClickListener = onClickListener;
	}

	public void resetCurrentQuickActionItem() {
		mCurrentQuickActionItem = -1;
		notifyDataSetChanged();
	}

	public int getCurrentQuickActionItem() {
		return mCurrentQuickActionItem;
	}

	public View.OnClickListener getItemOnClickListener() {
		return mItemOnClickListener;
	}

	@Override
	public int getCount() {
		return mItemList.size();
	}

	@Override
	public T getItem(final int position) {
	    return mItemList.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// The id is just the position, so ids shift when earlier items are removed or inserted.
		return position;
	}

	public void addItem(final T newItem) {
		mItemList.add(newItem);
	}
	
	public void remove(final T object) {
	    mItemList.remove(object);
	}

	public void setItemList(final List<T> itemList) {
		// The list is kept by reference, so later changes to the caller's list show up on the next
		// refresh. A null list makes getCount throw.
		mItemList = itemList;
		notifyDataSetChanged();
	}

	public List<T> getItemList() {
		return mItemList;
	}

	public void addItemAndRefresh(final T newItem) {
		addItem(newItem);
		notifyDataSetChanged();
	}
	
	/**
     * Removes the item at the given position and notifies the adapter to refresh the grid.
     *
     * @param position the position of the item to be removed
     */
    public void removeItem(final int position) {
    	// Out-of-range positions are ignored. For example, with 3 items, position 3 or -1 changes
    	// nothing.
    	if (position >= mItemList.size() || position < 0) {
			return;
		}
        mItemList.remove(position);
        notifyDataSetChanged();
    }
    
    public void insert(final T item, final int index) {
        // The index is not checked; List.add throws IndexOutOfBoundsException when it is above the
        // size.
        mItemList.add(index, item);
        notifyDataSetChanged();
    }

	@Override
	public View getView(final int position, final View inConvertView, final ViewGroup parent) {
		View convertView = inConvertView;
		// A missing tag means the view was not made by the controller's newView, so it cannot be
		// rebound.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mGridController.newView(mContext, parent);
		}
		mGridController.bindView(convertView, mContext, position);
		return convertView;
	}
	
	public Drawable selectBackgroundDrawableForPosition(final int position) {
		final Resources resources = mContext.getResources();
		Drawable backgroundDrawable;
		// Only a grid with exactly one item gets the individual background. With a count of 1,
		// position 0 uses bg_list_item_individual; every other case uses bg_list_item.
		if(position == 0 && getCount() == 1) {
			backgroundDrawable = resources.getDrawable(R.drawable.bg_list_item_individual);
		} else {
			backgroundDrawable = resources.getDrawable(R.drawable.bg_list_item);
		}
		return backgroundDrawable;
	}
}
