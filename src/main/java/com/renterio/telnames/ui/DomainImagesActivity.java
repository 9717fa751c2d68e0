/*
 * Shows the domain image gallery as a list fetched from DataStore, opens an add or edit screen for
 * an item, and lets the user reorder items by drag and drop. onCreate builds the adapter over a
 * TouchListView, sends item clicks to the edit screen and drops to the adapter, then requests the
 * list and creates the action bar items. Each list reply replaces the adapter contents and calls
 * updateActionBar, which shows rearrange and add items by item count, hiding add at 10 images.
 * Turning rearrange mode off sends the current order as API ids, then reloads the list.
 */
package com.renterio.telnames.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renterio.telnames.TelnamesApp;
import com.renterio.telnames.datastore.DataStore;
import com.renterio.telnames.http.ImageCache;
import com.renterio.telnames.http.experimental.core.RestCall;
import com.renterio.telnames.lib.ContextResponseListener;
import com.renterio.telnames.lib.ResponseListener;
import com.renterio.telnames.lib.RenterioActionBarListActivity;
import com.renterio.telnames.model.DomainImage;
import com.renterio.telnames.model.DomainImagesHelper;
import com.renterio.telnames.ui.widget.DomainImagesListController;
import com.renterio.telnames.ui.widget.ErrorDialog;
import com.renterio.telnames.ui.widget.ListAdapter;
import com.renterio.telnames.ui.widget.TouchListView;
import com.renterio.telnames.utils.AppLog;
import com.cyvafen.tel.R;

import greendroid.widget.ActionBarItem;
import greendroid.widget.NormalActionBarItem;

import java.util.List;

public class DomainImagesActivity extends RenterioActionBarListActivity
{
	/**
	 * Holds the filtered images; its count decides the 10-image limit, the header visibility and
	 * which action bar items are shown.
	 */
	private ListAdapter<DomainImage> mDomainImagesAdapter;
	// action buttons
	private ActionBarItem mRearrangeAction;
	private ActionBarItem mAddAction;

	/**
	 * Visible only while the list has items; toggleDraggingState swaps its text between the tap
	 * hint and the drag hint.
	 */
	private TextView mListHeader;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_domain_images);
		setTitle(R.string.image_gallery_title);

		// Header message shown above the list when it has items
		mListHeader = (TextView) findViewById(R.id.domain_images_list_message);

		// The layout's list must be a TouchListView, since the cast and setDropListener depend on
		// it.
		TouchListView list = (TouchListView) getListView();

		// create a custom list adapter
		mDomainImagesAdapter = new ListAdapter<DomainImage>(this, list, new DomainImagesListController(this, R.layout.list_domain_image_item));
		mDomainImagesAdapter.setOnItemClickListener(editImageItem);
		setListAdapter(mDomainImagesAdapter);

		// set the drop listener for drag and drop operation
		list.setDropListener(mOnDrop);

		requestFromNet(false);
		// addActionBarButtons ends by calling updateActionBar, so the items are placed for
		// whatever count the adapter has at that moment.
		addActionBarButtons();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// In order to diminish the memory usage, the image cache is cleared
		// when this Activity is no longer needed
		ImageCache.getInstance().clearFastCache(this);
	}

	/**
	 * Asks DataStore for the images; a List reply is filtered through DomainImagesHelper, replaces
	 * the adapter items and refreshes the action bar, while any other reply shows a generic toast.
	 */
	@SuppressWarnings("unchecked")
	private void requestFromNet(boolean isForced)
	{
		ResponseListener imageTypeResponseListener = new ContextResponseListener(this)
		{
			@Override
			public void onSuccess(Object response)
			{
				super.onSuccess(response);
				if (response != null && response instanceof List<?>)
				{
					// Unchecked cast: the elements of the reply are taken to be DomainImage
					// objects.
					final List<DomainImage> serverItems = (List<DomainImage>) response;
					final List<DomainImage> domainImages = DomainImagesHelper
							.filterDomainImages(serverItems);

					mDomainImagesAdapter.setItemList(domainImages);

					updateActionBar();
				}
				else
				{
					ErrorDialog.toastMessage(DomainImagesActivity.this,
							R.string.messages_unable_to_perfom);
				}
			}

			@Override
			public boolean onFailure(int statusCode, Object errorObject, RestCall call)
			{
				if (TelnamesApp.DEBUG_MODE)
					AppLog.d("ResponseListener::requestFromNet onFailure");

				// A false result means the base listener did not handle the failure, so a
				// non-empty String error from the server is toasted, otherwise the generic
				// message; returning true marks the failure handled either way.
				if (!super.onFailure(statusCode, errorObject))
				{
					String error = getResources().getString(R.string.messages_unable_to_perfom);
					if (errorObject != null && errorObject instanceof String && !TextUtils.isEmpty((String) errorObject))
					{
						ErrorDialog.toastMessage(DomainImagesActivity.this, errorObject.toString());
					}
					else
					{
						ErrorDialog.toastMessage(DomainImagesActivity.this, error);
					}
				}

				return true;
			}
		};

		DataStore.getInstance().getDomainImages(imageTypeResponseListener);
	}

	private void startAddImagetInfoActivity()
	{
		// 10 is the same image limit updateActionBar uses; at 10 or more an error dialog shows the
		// limit formatted into the message.
		if (mDomainImagesAdapter.getCount() < 10)
		{
			if (TelnamesApp.DEBUG_MODE)
			{
				AppLog.d("add image activity");
			}
			Intent intent = new Intent(this, DomainImageAddEditActivity.class);
			intent.putExtra("type", DomainImageAddEditActivity.ACTION_ADD);
			// Adding passes a blank DomainImage as "item"; request code 1 lets onActivityResult
			// tell an add from an edit (code 2).
			DomainImage item = new DomainImage();
			intent.putExtra("item", item);
			startActivityForResult(intent, 1);
		}
		else
		{
			String message = String.format(TelnamesApp.getAppContext().getString(R.string.error_domain_image_limited_list), 10);
			ErrorDialog.showError(this, message);
		}
	}

	protected View.OnClickListener editImageItem = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The clicked view's tag is the controller's ViewHolder, whose position indexes into
			// the adapter.
			DomainImagesListController.ViewHolder vh = (DomainImagesListController.ViewHolder) v.getTag();
			DomainImage domainImage = null;

			domainImage = mDomainImagesAdapter.getItem(vh.position);

			// Start Edit Activity
			Intent intent = new Intent(DomainImagesActivity.this, DomainImageAddEditActivity.class);
			intent.putExtra("type", DomainImageAddEditActivity.ACTION_EDIT);
			intent.putExtra("item", domainImage);
			startActivityForResult(intent, 2);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Do nothing when the activity is canceled
		if (resultCode != RESULT_OK)
		{
			return;
		}

		// Results without extras are ignored for both request codes.
		Bundle args = data.getExtras();
		if (args == null)
		{
			return;
		}

		switch (requestCode)
		{
			case 1:
				{
					if (resultCode == RESULT_OK)
					{
						DomainImage imageItem = args.getParcelable("item");

						if (imageItem != null)
						{
							// The returned image shows at once, then the full list is fetched
							// again to replace it with the server's copy.
							mDomainImagesAdapter.addItem(imageItem);
							mDomainImagesAdapter.notifyDataSetChanged();
						}

						// Send request to the server to refresh the domain image list
						requestFromNet(true);
					}
					break;
				}
			case 2:
				{
					// After an edit the returned extras are not read; the list is simply reloaded.
					requestFromNet(true);
					break;
				}
		}
	}

	private void addActionBarButtons()
	{
		mRearrangeAction = getActionBar_2().newActionBarItem(NormalActionBarItem.class).setDrawable(R.drawable.btn_action_bar_rearrange);
		mAddAction = getActionBar_2().newActionBarItem(NormalActionBarItem.class).setDrawable(R.drawable.btn_action_bar_add);

		updateActionBar();
	}

	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position)
	{
		boolean handled = false;

		// These ids are the ones updateActionBar assigns through addActionBarItem.
		switch (item.getItemId())
		{
			case R.id.add_domain_image_item:
				startAddImagetInfoActivity();
				handled = true;
				break;
			case R.id.rearrange_items:
				toggleDraggingState();
				handled = true;
				break;
			default:
				handled = super.onHandleActionBarItemClick(item, position);
				break;
		}

		return handled;
	}

	/**
	 * Toggle the dragging state in the image list.
	 * When the dragging is enabled the image item can be moved to another position using an android drag and drop effect
	 * When the dragging is disabled the image items cannot be reordered and the new order is sent to the server
	 */
	private void toggleDraggingState()
	{
		if (mDomainImagesAdapter.isDraggingEnabled())
		{
			mDomainImagesAdapter.disableDragging();
			sendImageRearrangeRequest();
			mListHeader.setText(R.string.tap_image_items);
		}
		else
		{
			mDomainImagesAdapter.enableDragging();
			mListHeader.setText(R.string.drag_drop_image_items);
		}
	}

	private void sendImageRearrangeRequest()
	{
		int i = 0;
		// Collects API ids in current adapter order; for example, after dragging the image with id
		// 7 from position 2 to 0 in ids [3, 5, 7], the request sends [7, 3, 5].
		Integer[] orderIds = new Integer[mDomainImagesAdapter.getCount()];
		for (DomainImage domainImage : mDomainImagesAdapter.getItemList())
		{
			orderIds[i++] = domainImage.getApiId();
		}

		ResponseListener responseListener = new ContextResponseListener(this)
		{
			@Override
			public void onSuccess(Object response)
			{
				super.onSuccess(response);
				// Reloads so the list reflects the order the server stored.
				requestFromNet(true);

			}

			@Override
			public boolean onFailure(int statusCode, Object errorObject, RestCall call)
			{
				if (TelnamesApp.DEBUG_MODE)
					AppLog.d("ResponseListener::requestFromNet onFailure");

				// Unhandled failures toast the error and then reload the list, so the screen drops
				// the local order the server did not accept.
				if (!super.onFailure(statusCode, errorObject))
				{
					String error = getResources().getString(R.string.messages_unable_to_perfom);
					if (errorObject != null && errorObject instanceof String && !TextUtils.isEmpty((String) errorObject))
					{
						ErrorDialog.toastMessage(DomainImagesActivity.this, errorObject.toString());
					}
					else
					{
						ErrorDialog.toastMessage(DomainImagesActivity.this, error);
					}

					// Reload the domain image list from the server on the failure
					requestFromNet(false);
				}

				return true;
			}
		};

		DataStore.getInstance().saveOrderDomainImages(responseListener, orderIds);
	}

	@Override
	public void updateActionBar()
	{
		super.updateActionBar();

		int numberOfItems = mDomainImagesAdapter.getCount();

		// Both items are removed before re-adding: with 0 images only add shows and the header
		// hides, with 1 to 9 both show, with 10 or more only rearrange shows.
		getActionBar_2().removeItem(mRearrangeAction);
		getActionBar_2().removeItem(mAddAction);
		if (numberOfItems > 0)
		{
			mListHeader.setVisibility(View.VISIBLE);
			addActionBarItem(mRearrangeAction, R.id.rearrange_items);

			if (numberOfItems < 10)
			{
				addActionBarItem(mAddAction, R.id.add_domain_image_item);
			} else {
				// Remove the add action when there is the maximum number of images
				getActionBar_2().removeItem(mAddAction);
			}
		}
		else
		{
			mListHeader.setVisibility(View.GONE);
			addActionBarItem(mAddAction, R.id.add_domain_image_item);

			getActionBar_2().removeItem(mRearrangeAction);
		}
	}

	/**
	 * Drop listener interface
	 */
	private final TouchListView.DropListener mOnDrop = new TouchListView.DropListener()
	{
		@Override
		public void drop(int from, int to)
		{
			// Removes then inserts, so "to" indexes the shortened list; for example, from 0 to 2
			// in [A, B, C] yields [B, C, A].
			DomainImage item = mDomainImagesAdapter.getItem(from);
			mDomainImagesAdapter.remove(item);
			mDomainImagesAdapter.insert(item, to);
		}
	};
}
