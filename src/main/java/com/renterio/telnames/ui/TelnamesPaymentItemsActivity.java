/*
 * Lists TelnamesPayment items fetched through DataStore and lets the user add items (up to five),
 * edit them and reorder them. onCreate wires a TouchListView to a ListAdapter and requests the
 * list. The success callback fills the adapter, and updateActionBar then rebuilds the add and
 * rearrange buttons from the item count. Add and edit launch TelnamesPaymentAddEditActivity for a
 * result, with request codes 1 and 2, and an OK result triggers a refetch. Rearrange toggles
 * dragging: drops reorder the adapter locally, and switching dragging off sends the ordered ids to
 * the server and then refetches.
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
import com.renterio.telnames.model.TelnamesPayment;
import com.renterio.telnames.ui.widget.ErrorDialog;
import com.renterio.telnames.ui.widget.ListAdapter;
import com.renterio.telnames.ui.widget.TelnamesPaymentItemsListController;
import com.renterio.telnames.ui.widget.TouchListView;
import com.renterio.telnames.utils.AppLog;
import com.cyvafen.tel.R;

import greendroid.widget.ActionBarItem;
import greendroid.widget.NormalActionBarItem;

import java.util.Collection;
import java.util.List;

public class TelnamesPaymentItemsActivity extends RenterioActionBarListActivity {

	private ListAdapter<TelnamesPayment> mTelnamesPaymentsAdapter;

	private TextView mListHeader;
	private ActionBarItem mRearrangeAction;
	private ActionBarItem mAddAction;

	/**
	 * Moves the item at position from to position to by removing it and inserting it again. The
	 * new order exists only in the adapter until sendTelnamesPaymentsRearrangeRequest sends it.
	 */
	private final TouchListView.DropListener mOnDrop = new TouchListView.DropListener() {

		@Override
		public void drop(int from, int to) {
			TelnamesPayment item = mTelnamesPaymentsAdapter.getItem(from);

			mTelnamesPaymentsAdapter.remove(item);
			mTelnamesPaymentsAdapter.insert(item, to);

		}
	};

	/**
	 * The row's tag must be the controller's ViewHolder, whose position indexes the adapter. The
	 * edit screen is started with request code 2, which onActivityResult answers by refetching the
	 * list.
	 */
	protected View.OnClickListener editImageItem = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			TelnamesPaymentItemsListController.ViewHolder holder = (TelnamesPaymentItemsListController.ViewHolder) v.getTag();
			TelnamesPayment item = mTelnamesPaymentsAdapter.getItem(holder.position);
			Intent addEditImageInfoScreen = new Intent(TelnamesPaymentItemsActivity.this, com.renterio.telnames.ui.TelnamesPaymentAddEditActivity.class);
			addEditImageInfoScreen.putExtra("type", TelnamesPaymentAddEditActivity.ACTION_EDIT);
			addEditImageInfoScreen.putExtra("item", item);
			startActivityForResult(addEditImageInfoScreen, 2);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_telnames_payments);

		setTitle(R.string.telnames_payments_title);

		mListHeader = (TextView) findViewById(R.id.telnames_payments_list_message);

		// This cast requires the layout's list view to be a TouchListView, otherwise it throws
		// ClassCastException. Drop support depends on it.
		TouchListView list = (TouchListView) getListView();
		mTelnamesPaymentsAdapter = new ListAdapter<TelnamesPayment>(this, list, new TelnamesPaymentItemsListController(this, R.layout.list_telnames_payment_item));
		mTelnamesPaymentsAdapter.setOnItemClickListener(editImageItem);

		setListAdapter(mTelnamesPaymentsAdapter);

		list.setDropListener(mOnDrop);

		requestFromNet(false);

		addActionBarButtons();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Releases the ImageCache fast cache for this context when the screen is destroyed.
		ImageCache.getInstance().clearFastCache(this);
	}

	@SuppressWarnings("unchecked")
	private void requestFromNet(boolean isForced) {
		ResponseListener listener = new ContextResponseListener(this) {

			@Override
			public void onSuccess(Object response) {
				super.onSuccess(response);

				// Any response that is not a List, including null, leaves the adapter unchanged
				// and shows the generic failure toast instead.
				if ((null != response) && (response instanceof List)) {
					final List<TelnamesPayment> allImages = (List<TelnamesPayment>) response;
					mTelnamesPaymentsAdapter.setItemList(allImages);
					updateActionBar();
				} else {
					ErrorDialog.toastMessage(TelnamesPaymentItemsActivity.this, R.string.messages_unable_to_perfom);
				}
			}

			@Override
			public boolean onFailure(int errorCode, Object errorObject, RestCall restCall) {
				if (TelnamesApp.DEBUG_MODE) {
					AppLog.d("ResponseListener::requestFromNet onFailure");
				}
				// The superclass's two-argument onFailure gets the first chance to handle the
				// error. Only when it returns false is a toast shown: the server's text if it is a
				// non-empty String, otherwise the generic message. Returning true reports the
				// failure as handled in every case.
				if (!super.onFailure(errorCode, errorObject)) {
					String msg = getResources().getString(R.string.messages_unable_to_perfom);
					if (errorObject != null && (errorObject instanceof String) && !TextUtils.isEmpty((String) errorObject)) {
						ErrorDialog.toastMessage(TelnamesPaymentItemsActivity.this, errorObject.toString());
					} else {
						ErrorDialog.toastMessage(TelnamesPaymentItemsActivity.this, msg);
					}
				}
				return true;
			}
		};

		DataStore.getInstance().getTelnamesPayments(listener);
	}

	private void startAddImagetInfoActivity() {
		String limitedList = TelnamesApp.getAppContext().getString(R.string.telnames_payments_error_limited_list);

		// Five is the item limit. At five or more items the add screen is not opened, and an error
		// shows the limited-list text formatted with 5. updateActionBar uses the same 5 to hide
		// the add button.
		if (mTelnamesPaymentsAdapter.getCount() < 5) {
			if (TelnamesApp.DEBUG_MODE) {
				AppLog.d("add image activity");
			}
			Intent addEditImageInfoScreen = new Intent(this, com.renterio.telnames.ui.TelnamesPaymentAddEditActivity.class);
			addEditImageInfoScreen.putExtra("type", TelnamesPaymentAddEditActivity.ACTION_ADD);
			// Add mode passes an empty TelnamesPayment as the item to fill in.
			addEditImageInfoScreen.putExtra("item", new TelnamesPayment());
			startActivityForResult(addEditImageInfoScreen, 1);
		} else {
			String errorMessage = String.format(limitedList, 5);
			ErrorDialog.showError(this, errorMessage);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result that carries extras is processed. A cancelled result, or one with no
		// extras, leaves the list as it is.
		if (resultCode == RESULT_OK) {
			final Bundle extras = data.getExtras();

			if (extras == null) {
				return;
			}

			switch (requestCode) {
			// Add (code 1): the returned item is appended at once so it shows right away. Then the
			// list is refetched, and setItemList replaces the list with the server's copy.
			case 1:
				if (resultCode == RESULT_OK) {
					final TelnamesPayment item = extras.getParcelable("item");
					if (item != null) {
						mTelnamesPaymentsAdapter.addItem(item);
						mTelnamesPaymentsAdapter.notifyDataSetChanged();
					}

					requestFromNet(true);
				}
				break;

			// Edit (code 2): the edited item is not read back. The whole list is simply refetched.
			case 2:
				if (resultCode == RESULT_OK) {
					requestFromNet(true);
				}
				break;

			}
		}
	}

	private void addActionBarButtons() {
		mRearrangeAction = getActionBar_2().newActionBarItem(NormalActionBarItem.class).setDrawable(R.drawable.btn_action_bar_rearrange);
		mAddAction = getActionBar_2().newActionBarItem(NormalActionBarItem.class).setDrawable(R.drawable.btn_action_bar_add);

		// The two items are only created here. updateActionBar decides which of them are actually
		// shown, based on the item count.
		updateActionBar();
	}

	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		boolean status = false;
		switch (item.getItemId()) {
		case R.id.add_telnames_payment_item:
			startAddImagetInfoActivity();
			status = true;
			break;
		case R.id.rearrange_items:
			toggleDraggingState();
			status = true;
			break;
		default:
			status = super.onHandleActionBarItemClick(item, position);
			break;
		}
		return status;
	}

	private void toggleDraggingState() {
		// Enabling dragging switches the header to the drag hint. Disabling it first sends the new
		// order to the server and then restores the tap hint.
		boolean newState = !mTelnamesPaymentsAdapter.isDraggingEnabled();

		if (newState) {
			mTelnamesPaymentsAdapter.enableDragging();
			mListHeader.setText(R.string.drag_drop_image_items);
		} else {
			mTelnamesPaymentsAdapter.disableDragging();
			sendTelnamesPaymentsRearrangeRequest();
			mListHeader.setText(R.string.tap_image_items);
		}
	}

	private void sendTelnamesPaymentsRearrangeRequest() {
		// Ids are collected in the adapter's current order. For example, after items A, B, C are
		// reordered to B, C, A, the array holds the api ids of B, C and A. The array is sized by
		// getCount, so it assumes getItemList returns that many items.
		Integer[] ids = new Integer[mTelnamesPaymentsAdapter.getCount()];

		int i = 0;
		Collection<TelnamesPayment> tempItems = mTelnamesPaymentsAdapter.getItemList();
		for (TelnamesPayment image : tempItems) {
			ids[i++] = image.getApiId();
		}

		ResponseListener listener = new ContextResponseListener(this) {

			@Override
			public void onSuccess(Object response) {
				super.onSuccess(response);
				// update items
				requestFromNet(true);
			}

			@Override
			public boolean onFailure(int errorCode, Object errorObject, RestCall restCall) {
				if (TelnamesApp.DEBUG_MODE) {
					AppLog.d("ResponseListener::requestFromNet onFailure");
				}
				if (!super.onFailure(errorCode, errorObject)) {
					String msg = getResources().getString(R.string.messages_unable_to_perfom);
					if (errorObject != null && (errorObject instanceof String) && !TextUtils.isEmpty((String) errorObject)) {
						ErrorDialog.toastMessage(TelnamesPaymentItemsActivity.this, errorObject.toString());
					} else {
						ErrorDialog.toastMessage(TelnamesPaymentItemsActivity.this, msg);
					}

					// After a failed save, the list is refetched so the screen shows the server's
					// order again rather than the unsaved one.
					requestFromNet(false);
				}
				return true;
			}
		};

		DataStore.getInstance().saveOrderTelnamesPayments(listener, ids);
	}

	@Override
	public void updateActionBar() {
		super.updateActionBar();

		int itemCount = mTelnamesPaymentsAdapter.getCount();

		// Both items are removed first and added back only as needed, so repeated calls never show
		// either item twice. By count: 0 hides the header and shows only add; 1 to 4 show the
		// header, rearrange and add; 5 or more show rearrange only.
		getActionBar_2().removeItem(mRearrangeAction);
		getActionBar_2().removeItem(mAddAction);

		if (itemCount > 0) {
			mListHeader.setVisibility(View.VISIBLE);
			addActionBarItem(mRearrangeAction, R.id.rearrange_items);
			if (itemCount < 5) {
				addActionBarItem(mAddAction, R.id.add_telnames_payment_item);
			} else {
				getActionBar_2().removeItem(mAddAction);
			}
		} else {
			mListHeader.setVisibility(View.GONE);
			addActionBarItem(mAddAction, R.id.add_telnames_payment_item);
			getActionBar_2().removeItem(mRearrangeAction);
		}
	}
}
