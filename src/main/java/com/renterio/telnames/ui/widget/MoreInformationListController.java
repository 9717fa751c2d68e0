/*
 * Binds MoreInformation items into list rows through the ListController base, which supplies the
 * inflater, the layout id and the adapter. newView inflates a row and caches its title view in a
 * ViewHolder tag, and bindView reuses that holder to fill the row for a position.
 */
package com.renterio.telnames.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renterio.telnames.model.MoreInformation;
import com.cyvafen.tel.R;

public class MoreInformationListController extends
		ListController<MoreInformation> {

	public MoreInformationListController(Context context,
			int itemLayoutResourceId) {
		super(context, itemLayoutResourceId);
	}

	@Override
	public View newView(Context context, ViewGroup parent) {

		View view = mInflater.inflate(mItemLayoutResourceId, null);

		ViewHolder viewHolder = new ViewHolder();
		viewHolder.titleText = (TextView) view.findViewById(R.id.item_title);

		view.setTag(viewHolder);

		return view;
	}

	@Override
	public void bindView(final View aItemView, Context aContext,
			final int aPosition) {

		ViewHolder viewHolder = (ViewHolder) aItemView.getTag();

		MoreInformation relatedItem = mAdapter.getItemList()
				.get(aPosition);

		aItemView.setBackgroundDrawable(mAdapter.selectBackgroundDrawableForPosition(aPosition));
		// Shows the item's display title, falling back to its information text when the title is
		// null or empty.
		viewHolder.titleText.setText(TextUtils.isEmpty(relatedItem.getTitleToView())?relatedItem.getInformation():relatedItem.getTitleToView());
	}

	public class ViewHolder {

		public TextView titleText;
	}

}
