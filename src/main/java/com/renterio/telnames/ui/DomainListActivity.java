/*
 * Lists the sub folders of the fixed name "tel" fetched from DataStore and opens the welcome
 * screen for the tapped folder's name. When the reply holds exactly one folder, the welcome screen
 * opens at once and this activity finishes, so the user never sees a one-item list. A reply that
 * is not a List, or a failure the base listener does not handle, shows a toast with the server's
 * text or a generic message.
 */
package com.renterio.telnames.ui;

import android.app.ListActivity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.renterio.telnames.datastore.DataStore;
import com.renterio.telnames.http.experimental.core.RestCall;
import com.renterio.telnames.lib.ContextResponseListener;
import com.renterio.telnames.lib.ResponseListener;
import com.renterio.telnames.model.Folder;
import com.renterio.telnames.ui.widget.DomainListController;
import com.renterio.telnames.ui.widget.ErrorDialog;
import com.renterio.telnames.ui.widget.ListAdapter;
import com.renterio.telnames.ui.widget.TouchListView;
import com.renterio.telnames.utils.UiUtils;
import com.cyvafen.tel.R;

import java.util.List;

/**
 * Activity that displays a list of domains
 * 
 */
public class DomainListActivity extends ListActivity
{
	/**
	 * The list of domains
	 */
	private ListAdapter<Folder> mDomainAdapter;
	private ListView mListView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_domain_list);

		mListView = (ListView) findViewById(android.R.id.list);

		// The layout's list must be a TouchListView for this cast to succeed.
		TouchListView list = (TouchListView) mListView;

		// create a custom list adapter
		mDomainAdapter = new ListAdapter<Folder>(this, list, new DomainListController(
				this, R.layout.list_telnames_item));
		setListAdapter(mDomainAdapter);

		requestDomainList();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// The position from the click indexes straight into the adapter's Folder list.
		Folder domainInfo = mDomainAdapter.getItem(position);
		String domain = domainInfo.getName();

		UiUtils.showWelcomeScreen(this, domain, null, null, null);
	}

	/**
	 * Request the list of sub folders of the "tel" domain from the server
	 */
	private void requestDomainList()
	{
		final String domain = "tel";

		ResponseListener responseListener = new ContextResponseListener(this)
		{
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object response)
			{
				super.onSuccess(response);

				if (response != null && response instanceof List)
				{
					// Unchecked cast: the elements of the reply are taken to be Folder objects.
					List<Folder> domainInfoList = (List<Folder>) response;

					mDomainAdapter.setItemList(domainInfoList);

					// If there is only one domain
					//  show the welcome screen with the domain information
					// extracted from the response
					if (domainInfoList.size() == 1)
					{
						Folder domainInfo = mDomainAdapter.getItem(0);
						String selectedDomain = domainInfo.getName();
						UiUtils.showWelcomeScreen(DomainListActivity.this, selectedDomain, null, null, null);
						// Finishing removes this screen from the back stack, so leaving the
						// welcome screen does not return to the single-item list.
						finish();
					}

				}
				else
				{
					ErrorDialog.toastMessage(DomainListActivity.this,
							R.string.messages_unable_to_perfom);
				}
			}

			@Override
			public boolean onFailure(int statusCode, Object errorObject, RestCall call)
			{
				// A false result means the base listener left the failure unhandled, so a
				// non-empty String error is toasted, else the generic message; returning true
				// marks the failure handled.
				if (!super.onFailure(statusCode, errorObject, call))
				{
					String error = getResources().getString(R.string.messages_unable_to_perfom);
					if (errorObject != null && errorObject instanceof String &&
							!TextUtils.isEmpty((String) errorObject))
					{
						ErrorDialog.toastMessage(DomainListActivity.this, errorObject.toString());
					}
					else
					{
						ErrorDialog.toastMessage(DomainListActivity.this, error);
					}

				}

				return true;
			}
		};

		// The reply reaches responseListener, which fills the adapter or reports the error.
		DataStore.getInstance().requestListSubFolders(responseListener, domain, false);
	}
}
