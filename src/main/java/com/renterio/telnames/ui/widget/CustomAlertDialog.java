/*
 * Dialog drawn from a custom alert layout whose title section and both buttons start hidden and
 * become visible only when their setters are called. Its views are looked up in onCreate, which
 * the platform runs when the dialog is first created or shown. Every setter dereferences those
 * views, so each one needs onCreate to have run first.
 */
package com.renterio.telnames.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvafen.tel.R;

public class CustomAlertDialog extends Dialog {

    private View mTitleSection;
    private TextView mTitle = null;
    private TextView mMessage = null;
    private ImageView mIcon = null;
    private Button mOkButton;
    private Button mCancelButton;

    public CustomAlertDialog(Context context) {
        super(context);

    }

    public CustomAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_custom_alert_dialog);

        mTitleSection = findViewById(R.id.alert_dialog_title);
        mTitle = (TextView) findViewById(R.id.alert_dialog_title_title);
        mIcon = (ImageView) findViewById(R.id.alert_dialog_titleicon);
        mMessage = (TextView) findViewById(R.id.alert_dialog_message_message);

        mOkButton = (Button) findViewById(R.id.alert_dialog_ok_button);
        mCancelButton = (Button) findViewById(R.id.alert_dialog_cancel_button);

        // All three stay hidden unless a title, icon or button setter makes them visible; a dialog
        // given only a message shows just the message area.
        mTitleSection.setVisibility(View.GONE);
        mOkButton.setVisibility(View.GONE);
        mCancelButton.setVisibility(View.GONE);

    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Writes to the layout's title view instead of calling super, so the window's own title is not
     * set; either a title or an icon makes the title section visible.
     */
    @Override
    public void setTitle(int textId) {
        mTitle.setText(textId);
        mTitleSection.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence text) {
        mTitle.setText(text);
        mTitleSection.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike the title and icon setters, this changes no visibility, because the message area is
     * never hidden.
     */
    public void setMessage(int textId) {
        mMessage.setText(textId);
    }

    public void setMessage(CharSequence text) {
        mMessage.setText(text);
    }

    public void setIcon(int resId) {
        mIcon.setImageResource(resId);
        mTitleSection.setVisibility(View.VISIBLE);
    }

    public void setIcon(Drawable icon) {
        mIcon.setImageDrawable(icon);
        mTitleSection.setVisibility(View.VISIBLE);
    }

    /**
     * The button gets a plain view click listener, so clicking it does not dismiss the dialog
     * unless the listener does so itself.
     */
    public void setPositiveButton(int textId, View.OnClickListener clickListener) {
        mOkButton.setText(textId);
        mOkButton.setOnClickListener(clickListener);
        mOkButton.setVisibility(View.VISIBLE);
    }

    public void setNegativeButton(int textId, View.OnClickListener clickListener) {
        mCancelButton.setText(textId);
        mCancelButton.setOnClickListener(clickListener);
        mCancelButton.setVisibility(View.VISIBLE);
    }
}
