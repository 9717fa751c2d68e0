/*
 * AlertDialog builder that installs the custom alert layout as the dialog's view. The message and
 * the two buttons are routed into that layout, while the title and icon go through the builder's
 * standard setters. The views are found in the constructor, so these setters work at any point
 * before the dialog is created.
 */
package com.renterio.telnames.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvafen.tel.R;

public class CustomDialogBuilder extends AlertDialog.Builder {

    private TextView mMessage = null;

    private final Button mOkButton;
    private final Button mCancelButton;


    public CustomDialogBuilder(Context context) {
        super(context);

        // The layout supplies the message view and the buttons, and is the one passed to setView.
        View messageView = View.inflate(context,
                R.layout.view_custom_alert_dialog, null);

        mMessage = (TextView) messageView
                .findViewById(R.id.alert_dialog_message_message);

        mOkButton = (Button) messageView.findViewById(R.id.alert_dialog_ok_button);

        mCancelButton = (Button) messageView.findViewById(R.id.alert_dialog_cancel_button);


        setView(messageView);

        // Both buttons stay hidden until setPositiveButton or setNegativeButton shows them.
        mOkButton.setVisibility(View.GONE);
        mCancelButton.setVisibility(View.GONE);
    }

    @Override
    public CustomDialogBuilder setTitle(int titleId) {
        super.setTitle(titleId);
        return this;
    }

    @Override
    public CustomDialogBuilder setTitle(CharSequence title) {
        super.setTitle(title);
        return this;
    }

    /**
     * Writes the message into the layout's text view instead of the builder's own message, and
     * returns this so calls can be chained.
     */
    @Override
    public CustomDialogBuilder setMessage(int messageId) {
        mMessage.setText(messageId);
        return this;
    }

    @Override
    public CustomDialogBuilder setMessage(CharSequence message) {
        mMessage.setText(message);
        return this;
    }

    @Override
    public CustomDialogBuilder setIcon(int resId) {
        super.setIcon(resId);
        return this;
    }

    @Override
    public CustomDialogBuilder setIcon(Drawable icon) {
        super.setIcon(icon);
        return this;
    }

    /**
     * An overload that takes a view click listener, not an override. It returns nothing, so it
     * ends a call chain, and the button does not dismiss the dialog on its own.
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
