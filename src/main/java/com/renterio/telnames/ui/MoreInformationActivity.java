/*
 * Shows the domain's "more information" entries, which MoreInformationHelper builds from
 * PrimaryKeyword objects that DataStore returns. Tapping an entry, or the add action, opens
 * MoreInformationAddEditActivity, and a RESULT_OK from it triggers a fresh load that skips the
 * cache. The adapter's count limits the list to three entries: updateActionBar shows the add
 * action only below three, and startAddMoreInformationActivity checks the same limit again.
 */
package com.renterio.telnames.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.renterio.telnames.TelnamesApp;
import com.renterio.telnames.datastore.DataStore;
import com.renterio.telnames.http.experimental.core.RestCall;
import com.renterio.telnames.lib.ContextResponseListener;
import com.renterio.telnames.lib.ResponseListener;
import com.renterio.telnames.lib.RenterioActionBarListActivity;
import com.renterio.telnames.model.MoreInformation;
import com.renterio.telnames.model.MoreInformationHelper;
import com.renterio.telnames.model.PrimaryKeyword;
import com.renterio.telnames.ui.widget.ErrorDialog;
import com.renterio.telnames.ui.widget.ListAdapter;
import com.renterio.telnames.ui.widget.MoreInformationListController;
import com.renterio.telnames.ui.widget.TouchListView;
import com.renterio.telnames.utils.AppLog;
import com.cyvafen.tel.R;

import greendroid.widget.ActionBarItem;
import greendroid.widget.NormalActionBarItem;

import java.util.ArrayList;
import java.util.List;

public class MoreInformationActivity extends RenterioActionBarListActivity {
	
	// activity request types
	public static final int MANAGE_INFO_ADD = 1;
	/**
	 * Used both as request codes and as the "type" extra that tells the editor whether it adds or
	 * edits. A RESULT_OK from either one reloads the list.
	 */
	public static final int MANAGE_INFO_EDIT = 2;
	
	// action bar button
	private ActionBarItem mAddAction;
	/**
	 * Holds the entries shown in the list; its count drives the three-entry limit.
	 */
	private ListAdapter<MoreInformation> mMoreInfoAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// initializeUIElements must run before addActionBarButtons, because updateActionBar reads
		// the adapter count. The add item must exist before the first load, which the cache can
		// answer at once and which then calls updateActionBar.
		initializeUIElements();
		addActionBarButtons();
		// The first load may come from the cache; reloads after add or edit pass false and fetch.
		requestFromNet(true);
	}
	
	/**
	 * Initializes any UI elements required by the activity.
	 */
	private void initializeUIElements() {

		setContentView(R.layout.activity_more_information);
		setTitle(R.string.more_info);
		
		initBroadcastReceiver();
		
		// setup list view
		TouchListView listView = (TouchListView) getListView();

		// The controller draws each entry with the given item layout inside the touch list view.
		mMoreInfoAdapter = new ListAdapter<MoreInformation>(
				this,  
				listView,
				new MoreInformationListController(this, R.layout.list_more_information_item)
				);
		
		setListAdapter(mMoreInfoAdapter);
	}
	
	@Override
	protected void onListItemClick(final ListView l, final View v,
			final int position, final long id) {
		
		// A tap opens the editor with the tapped entry.
		MoreInformation item = mMoreInfoAdapter.getItem(position);
		itemEditAction(item);
	}
	
	@Override
	public void updateActionBar() {
		super.updateActionBar();
		
		// The add item is always removed before the count check, so repeated calls never add it
		// twice. For example, three entries leave it off, and a reload down to two puts it back.
		getActionBar_2().removeItem(mAddAction);
		
        if (mMoreInfoAdapter.getCount() < 3) {
        	addActionBarItem(mAddAction, R.id.add_page_item);
        }
	}

	/**
	 * Creates the add item once and shows it; the updateActionBar call just after removes it again
	 * if the list is already full.
	 */
	private void addActionBarButtons() {
		
        mAddAction = getActionBar_2().newActionBarItem(NormalActionBarItem.class)
                .setDrawable(R.drawable.btn_action_bar_add);
        addActionBarItem(mAddAction, R.id.add_page_item);
        
        updateActionBar();
	}
	
	/**
	 * Executes and asynchronous call to Renterio server to get primary keywords.
	 */
	private void requestFromNet(boolean useCache) {
		
		ResponseListener listener = new ContextResponseListener(MoreInformationActivity.this) {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object responseObject) {
				super.onSuccess(responseObject);
				
				if (TelnamesApp.DEBUG_MODE) {
					AppLog.d("ResponseListener::requestFromNet onSuccess");	
				}
				
				if (responseObject != null && responseObject instanceof List) {
					List<PrimaryKeyword> list = (ArrayList<PrimaryKeyword>) responseObject;
					mMoreInfoAdapter.setItemList(MoreInformationHelper.createFrom(list));
					
			        updateActionBar();
				
				} else {
					ErrorDialog.toastMessage(MoreInformationActivity.this, R.string.messages_unable_to_perfom);
				}
				
			}//end on success
			
			@Override
			public boolean onFailure(int remoteMethodId, Object response, RestCall restCall) {
				if (TelnamesApp.DEBUG_MODE) {
					AppLog.d("ResponseListener::requestFromNet onFailure");	
				}
				
				// The base listener handles the failure first; a toast is shown only if it did
				// not. In every case, true is returned.
				if(!super.onFailure(remoteMethodId, response)) {
					String msg = getResources().getString(R.string.messages_unable_to_perfom);
					
					if (response == null || !(response instanceof String) || TextUtils.isEmpty((String)response)) {
						ErrorDialog.toastMessage(MoreInformationActivity.this, msg);
		            } else {
		            	ErrorDialog.toastMessage(MoreInformationActivity.this, response.toString());
		            }
		        }
				
				return true;
				
			}//end onFailure
			
		};//end onResponse listener
		
		DataStore.getInstance().getMoreInformation(listener, useCache);
		
	}//end method
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
        // Only a successful add or edit reloads, and the reload skips the cache so the change
        // shows up.
        if (resultCode == RESULT_OK) {
        	switch (requestCode) {
        	  case MANAGE_INFO_ADD:
        	  case MANAGE_INFO_EDIT:
        		  requestFromNet(false);
        	      break;
        	  default:
        		  break;
        	}
        }
    }
    
    @Override
    public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
    	
        boolean result = false;
        
        switch (item.getItemId()) {
        
        	case R.id.add_page_item:
        	
        		startAddMoreInformationActivity();
        		result = true;
        		break;
                
            default:
                result = super.onHandleActionBarItemClick(item, position);
        }
        
        return result;
    }
    
    private void startAddMoreInformationActivity() {
		
		// Repeats the limit of three that updateActionBar applies; at the limit, the error message
		// is filled in with that same number.
		if (mMoreInfoAdapter.getCount() < 3) {
		
			AppLog.d("MoreInformationListController activity");
			
			Intent intent = new Intent(this, MoreInformationAddEditActivity.class);
			intent.putExtra("type",  MoreInformationActivity.MANAGE_INFO_ADD);
			startActivityForResult(intent, MoreInformationActivity.MANAGE_INFO_ADD);
			
		} else {
			String message = String.format(TelnamesApp.getAppContext().getString(R.string.error_more_information_limited_list), 3);
			ErrorDialog.showError(this, message);
		}
	}

	protected void itemEditAction(final MoreInformation item) {
		
		// A null entry opens nothing; otherwise the entry goes to the editor as the "item" extra.
		if (item != null) {
			
			Intent intent = new Intent(this, MoreInformationAddEditActivity.class);
			intent.putExtra("type",  MoreInformationActivity.MANAGE_INFO_EDIT);
			intent.putExtra("item", item);
			startActivityForResult(intent, MoreInformationActivity.MANAGE_INFO_EDIT);
		}
	}

}//end class
