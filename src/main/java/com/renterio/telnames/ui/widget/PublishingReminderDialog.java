/*
 * Shows a reminder dialog about publishing whose two buttons each write the publish-reminder
 * setting and then close it. onCreate inflates the layout and registers the dialog itself as the
 * click listener for both buttons. onClick then tells them apart by comparing the clicked view
 * with the stored button references.
 */
package com.renterio.telnames.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.renterio.telnames.TelnamesPreferences;
import com.cyvafen.tel.R;

/**
 * Dialog reminding the user about publishing, with an option to stop showing it.
 */
public class PublishingReminderDialog extends Dialog implements View.OnClickListener {

    private Button mDontShowButton;
    private Button mThanksButton;

    public PublishingReminderDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public PublishingReminderDialog(Context context, int theme) {
        super(context, theme);
    }

    public PublishingReminderDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they find no buttons.
        setContentView(R.layout.view_publishing_reminder_dialog);

        mDontShowButton = (Button) findViewById(R.id.publishing_reminder_dont_show_button);
        mDontShowButton.setOnClickListener(this);

        mThanksButton = (Button) findViewById(R.id.publishing_reminder_thanks_button);
        mThanksButton.setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onClick(View v) {
        // Identity comparison works because both fields hold the exact views that onCreate wired
        // to this listener; a click from any other view changes nothing.
        if (v == mDontShowButton) {
            // Choosing not to show stores false, while the thanks button stores true, so only the
            // first choice switches the reminder off.
            TelnamesPreferences.ApplicationSettings.setPublishReminder(false);
            this.dismiss();
        } else if (v == mThanksButton) {
            TelnamesPreferences.ApplicationSettings.setPublishReminder(true);
            this.dismiss();
        }
    }

}
