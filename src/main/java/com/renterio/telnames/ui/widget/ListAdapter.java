/*
 * Generic BaseAdapter for a ListView that holds its items in a list and leaves row creation and
 * binding to a ListController. The constructor passes itself to the controller through setAdapter,
 * so the controller reads items through it. getView reuses a recycled row only when it has a tag,
 * otherwise it asks the controller for a new view, and then it always binds. It also keeps a
 * dragging flag, which it syncs with the controller's animation flag. setListActionBar forwards to
 * an action-bar listener when one is set. addItem and remove do not refresh, so callers must call
 * notifyDataSetChanged after them.
 */
package com.renterio.telnames.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.renterio.telnames.lib.ActionBarChangeListener;
import com.cyvafen.tel.R;

import java.util.LinkedList;
import java.util.List;

public class ListAdapter<T> extends BaseAdapter{
	
	protected boolean mDraggingEnabled = false;
	/**
	 * -1 means no quick-action row is current.
	 */
	protected int mCurrentQuickActionItem = -1;
	
	private View.OnClickListener mItemOnClickListener;
	
	private final ListController<T> mListController;
	final protected Context mContext;
	private List<T> mItemList;
	private final ListView mListView;
	private ActionBarChangeListener mActionBarChangeListener;
	
	public ListAdapter(final Context context, final ListView listView, final ListController<T> viewController) {
		mListController = viewController;
		// Registered before the list is created, so the controller must not read items in
		// setAdapter.
		mListController.setAdapter(this);
		mItemList = new LinkedList<T>();
		mContext = context;
		mListView = listView;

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
		// Positions outside the list give -1. For example, with 2 items, position 2 returns -1 and
		// position 1 returns 1.
		return (position < 0 || position >= mItemList.size()) ? -1 : position;
	}

	public void addItem(final T newItem) {
		mItemList.add(newItem);
	}
	
	public void remove(final T object) {
	    mItemList.remove(object);
	}

	public void setItemList(final List<T> itemList) {
		// Kept by reference, not copied; a null list makes getCount throw.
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
     * Removes the item at the given position and notifies the adapter to refresh the list.
     *
     * @param position the position of the item to be removed
     */
    public void removeItem(final int position) {
    	// Out-of-range positions return without changing anything or refreshing.
    	if (position >= mItemList.size() || position < 0) {
			return;
		}
        mItemList.remove(position);
        notifyDataSetChanged();
    }
    
    public void insert(final T item, final int index) {
        // The index is not checked; an index above the size throws IndexOutOfBoundsException.
        mItemList.add(index, item);
        notifyDataSetChanged();
    }

	@Override
	public View getView(final int position, final View inConvertView, final ViewGroup parent) {
		View convertView = inConvertView;
		// Untagged views were not built by the controller's newView, so a fresh one is created.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mListController.newView(mContext, parent);
		}
		mListController.bindView(convertView, mContext, position);
		return convertView;
	}
	
	/**
	 * Every row gets the same background regardless of position or count.
	 */
	public Drawable selectBackgroundDrawableForPosition(final int position) {
		final Resources resources = mContext.getResources();
	    return resources.getDrawable(R.drawable.bg_list_item);
	}
	
	public boolean isDraggingEnabled() {
		return mDraggingEnabled;
	}
	
	public void enableDragging() {
		mDraggingEnabled = true;
		// Enabling and disabling dragging both set the controller's animation flag to true. The
		// controller's animation listeners clear it once the last position finishes.
		mListController.setEnableAnimation(true);
		notifyDataSetChanged();
	}
	
	public void disableDragging() {
		mDraggingEnabled = false;
		mListController.setEnableAnimation(true);
		notifyDataSetChanged();
	}
	
	public void setListActionBar() {
		// Does nothing when no action-bar listener has been assigned.
		if (mActionBarChangeListener != null) {
			mActionBarChangeListener.updateActionBar();
		}
	}
}
