/*
 * Shows the current domain's page in a WebView inside a ViewFlipper whose children are used as 0
 * for the page, 1 for progress and 2 for the default view. The WebViewClient callbacks switch the
 * flipper as a page starts, finishes or fails. When a finished URL contains the current domain, a
 * refresh message slides in, and a Handler slides it out after 5 seconds. The action bar refresh
 * button reloads the domain, and the back key steps through the web history first.
 */
package com.renterio.telnames.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.renterio.telnames.TelnamesApp;
import com.renterio.telnames.lib.RenterioActionBarActivity;
import com.cyvafen.tel.R;

import greendroid.widget.ActionBarItem;
import greendroid.widget.NormalActionBarItem;

public class ViewTelnamesActivity extends RenterioActionBarActivity {

	private WebView mWebView;
	private String mUrl;
	private TextView mRefreshMessage;
	private ActionBarItem mRefreshAction;
	private ViewFlipper mWebFlipper;
	private Handler m_handler;
	protected Animation mSlideInAnimation;
	protected Animation mSlideOutAnimation;

	/**
	 * Posted with a delay by scheduleTimeout. When it runs, it starts the slide-out that hides the
	 * refresh message.
	 */
	Runnable m_statusChecker = new Runnable() {
		@Override
		public void run() {
			updateUI();
		}// run()
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, otherwise Android throws an
		// AndroidRuntimeException.
		getWindow().requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_view_telnames_web);

		setTitle(TelnamesApp.getCurrentDomain());

		hideHomeButton();

		mWebView = (WebView) findViewById(R.id.webview_view_telnames);
		mWebFlipper = (ViewFlipper) findViewById(R.id.view_telnames_web_flipper);
		mRefreshMessage = (TextView) findViewById(R.id.view_telnames_refresh_message);

		m_handler = new Handler();

		mSlideInAnimation = AnimationUtils.loadAnimation(this, R.anim.refresh_message_slide_in);
		mSlideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.refresh_message_slide_out);

		// The slide-in makes the message visible when it starts. The slide-out sets it to GONE
		// when it ends, so the message stops taking layout space.
		mSlideInAnimation.setAnimationListener(showRefreshMessage());
		mSlideOutAnimation.setAnimationListener(hideRefreshMessage());

		if (!TelnamesApp.getCurrentDomain().startsWith("http")) {
			mUrl = "http://" + TelnamesApp.getCurrentDomain();
		} else {
			mUrl = TelnamesApp.getCurrentDomain();
		}

		showCurrentTelnamesDomain();

		addActionBarButtons();
	}

	private AnimationListener hideRefreshMessage() {
		return new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mRefreshMessage.setVisibility(View.GONE);
			}
		};
	}

	private AnimationListener showRefreshMessage() {
		return new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mRefreshMessage.setVisibility(View.VISIBLE);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		};
	}

	/**
	 * Each call posts another delayed hide. cancelTimeout removes all of the pending ones at once.
	 */
	void scheduleTimeout() {
		// Show the refresh message
		mRefreshMessage.setVisibility(View.VISIBLE);
		mRefreshMessage.startAnimation(mSlideInAnimation);

		// Register the timeout
		m_handler.postDelayed(m_statusChecker, 5000L);
	}

	/**
	 * Hides the message at once and drops any pending hide, so an old timer cannot start a
	 * slide-out on a later page.
	 */
	void cancelTimeout() {

		if (mRefreshMessage.getVisibility() == View.VISIBLE) {
			mRefreshMessage.setVisibility(View.GONE);
		}

		m_handler.removeCallbacks(m_statusChecker);
	}

	/**
	 * m_handler was created in onCreate on the main thread, so this already runs there and
	 * runOnUiThread executes the animation directly.
	 */
	protected void updateUI() {
		// update UI
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mRefreshMessage.startAnimation(mSlideOutAnimation);
			}
		});

	}

	private void addActionBarButtons() {
		mRefreshAction = getActionBar_2().newActionBarItem(NormalActionBarItem.class).setDrawable(R.drawable.bg_refresh_button);
		addActionBarItem(mRefreshAction, R.id.action_bar_refresh_telname);
	}

	@Override
	public void updateActionBar() {
		super.updateActionBar();

	}

	@Override
	public boolean onHandleActionBarItemClick(ActionBarItem item, int position) {
		boolean status = false;
		switch (item.getItemId()) {
		case R.id.action_bar_refresh_telname:
			showCurrentTelnamesDomain();
			status = true;
			break;
		default:
			status = super.onHandleActionBarItemClick(item, position);
			break;
		}
		return status;
	}

	/**
	 * Resets the flipper to the default view, installs the client and clears the back history
	 * before loading mUrl with JavaScript enabled. The refresh button reuses this, so a reload
	 * starts from a fresh history.
	 */
	private void showCurrentTelnamesDomain() {
		showDefault();
		mWebView.setWebViewClient(new ViewTelnamesWebClient());
		mWebView.clearHistory();
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(mUrl);
	}

	private void showProgress() {
		mWebFlipper.setDisplayedChild(1);
		cancelTimeout();
	}

	private void showWebPage(String url) {

		mWebFlipper.setDisplayedChild(0);

		// Pages whose URL does not contain the current domain, such as followed outside links, are
		// shown without the refresh message.
		if ((null != url) && url.contains(TelnamesApp.getCurrentDomain())) {
			// schedule progress
			scheduleTimeout();
		} else {
			cancelTimeout();
		}

	}

	private void showDefault() {
		mWebFlipper.setDisplayedChild(2);
		cancelTimeout();
	}

	private class ViewTelnamesWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// mailto: and tel: links go to the system as an ACTION_VIEW intent and are ignored if
			// no app handles them. All other URLs load in this same WebView. Returning true stops
			// the WebView from also loading the URL itself.
			if (url.startsWith("mailto:") || url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No app handles this link; stay on the current page.
				}
			} else {
				view.loadUrl(url);
			}

			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			showProgress();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			showWebPage(url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			showDefault();
			Toast.makeText(ViewTelnamesActivity.this, description, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history. Only when there is no earlier page does the key
		// get its normal behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
