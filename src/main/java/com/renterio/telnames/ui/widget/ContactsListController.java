/*
 * Builds and binds the rows of a contacts list. Each row shows a contact's label, value and icon,
 * plus an enable toggle, or a drag grabber in its place while the adapter is in dragging mode.
 * newView inflates the row once and caches its child views in a ViewHolder stored as the view's
 * tag; bindView reads that holder back and fills it for one position of the adapter's item list.
 * Turning a toggle sends an enable or disable request for that contact, and a successful reply
 * replaces the adapter's whole item list. Mode switches are animated when the inherited
 * grabber-animation flag is set.
 */
package com.renterio.telnames.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renterio.telnames.datastore.DataStore;
import com.renterio.telnames.http.experimental.core.RestCall;
import com.renterio.telnames.lib.ContextResponseListener;
import com.renterio.telnames.lib.ResponseListener;
import com.renterio.telnames.model.Contact;
import com.renterio.telnames.model.ContactHelper;
import com.cyvafen.tel.R;

import java.util.List;

public class ContactsListController extends ListController<Contact> {

    public ContactsListController(Context context, int itemLayoutResourceID) {
        super(context, itemLayoutResourceID);
    }

    @Override
    public View newView(Context context, ViewGroup parent) {

        // Inflated without a parent, so the row's root layout parameters are not resolved against
        // the list here.
        View view = mInflater.inflate(mItemLayoutResourceId, null);
        ViewHolder holder = new ViewHolder();
        holder.titleText = (TextView) view
                .findViewById(R.id.item_title);
        holder.detailText = (TextView) view
                .findViewById(R.id.item_details);
        holder.itemIcon = (ImageView) view.findViewById(R.id.item_icon);
        holder.enableToggle = (CompoundButton) view.findViewById(R.id.item_enabled);
        holder.dragGrabber = (ImageView) view.findViewById(R.id.drag_grabber);
        holder.contacToggleContainer = (View) view.findViewById(R.id.contact_toggle_ll);

        // The holder saves a findViewById pass on every later bind of this recycled view.
        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // position indexes the adapter's current item list, so it must lie within that list's
        // bounds.
        Contact item = mAdapter.getItemList().get(position);
        // Recycled views are rebound to new rows, so the holder's position is refreshed on every
        // bind.
        holder.position = position;

        // Runs before the visibility block below, which sets the final visibility for the current
        // mode in either case.
        animateDragGrabbers(holder, position);

        String titleText = item.getLongLabel();

        // Default icon, overridden if the contact is mapped to a service
        int iconResourceId = R.drawable.ic_contacts_tel_link;

        // A contact with an empty long label but a service key takes its category's label as the
        // title; with no service key the empty label is kept.
        if (TextUtils.isEmpty(titleText) && item.getFirstServiceKey() != null) {
            titleText = mContext.getString(item.getCategory().getLabel());
        }

        // Any contact with a service key uses its category's icon, whether or not it has a label
        // of its own.
        if(item.getFirstServiceKey() != null) {
            iconResourceId = item.getCategory().getIcon();
        }

        // The adapter picks the background for each position, and every row shares the adapter's
        // single item click listener.
        view.setBackgroundDrawable(mAdapter
                .selectBackgroundDrawableForPosition(position));
        view.setOnClickListener(mAdapter.getItemOnClickListener());

        // In dragging mode the row stops taking clicks and shows only the grabber; otherwise the
        // toggle and its container come back and the grabber is hidden.
        if (mAdapter.isDraggingEnabled()) {

            view.setClickable(false);


            holder.enableToggle.setVisibility(View.GONE);
            holder.contacToggleContainer.setVisibility(View.GONE);
            holder.dragGrabber.setVisibility(View.VISIBLE);

        } else {

            view.setClickable(true);

            holder.enableToggle.setVisibility(View.VISIBLE);
            holder.contacToggleContainer.setVisibility(View.VISIBLE);
            holder.dragGrabber.setVisibility(View.GONE);
        }

        // Lets code that holds only the title view reach the row's holder.
        holder.titleText.setTag(holder);

        // setupEnableToggle, called at the end of bindView, clears this listener and installs its
        // own, so that one is the listener left on the toggle.
        holder.enableToggle.setOnCheckedChangeListener(getOnToggleButtonListener(holder));

        holder.titleText.setText(titleText);
        holder.detailText.setText(item.getValue());
        holder.itemIcon
                .setBackgroundDrawable(getDrawable(iconResourceId));

        setupEnableToggle(holder, item);

    }

    // Grabber Drag n Drop section
    private void animateDragGrabbers(ViewHolder holder, int position) {
        // With the animation flag set, fresh animations are loaded on every bind, and the
        // inherited animation fields are overwritten with the latest ones.
        if (mAdapter.isDraggingEnabled()) {

            if (mShouldMakeGrabberAnimation) {

                mSlideInAnimation = AnimationUtils.loadAnimation(mContext,
                        R.anim.drag_item_slide_in);
                mFadeInAnimation = AnimationUtils.loadAnimation(mContext,
                        R.anim.fade_in);
                mFadeOutAnimation = AnimationUtils.loadAnimation(mContext,
                        R.anim.fade_out);
                mSlideInAnimation
                        .setAnimationListener(getSlideInAnimationListener(position));
                mFadeInAnimation
                        .setAnimationListener(getSlideInAnimationListener(position));
                mFadeOutAnimation
                        .setAnimationListener(getSlideOutAnimationListener(holder.enableToggle, position));
                // Entering drag mode fades the grabber in and the toggle out; the branch below
                // does the reverse when leaving drag mode.
                holder.dragGrabber.startAnimation(mFadeInAnimation);
                holder.enableToggle.startAnimation(mFadeOutAnimation);
            } else {
                // Without animation the toggle and its container are hidden at once.
                holder.enableToggle.setVisibility(View.GONE);
                holder.contacToggleContainer.setVisibility(View.GONE);
            }

            holder.dragGrabber.setVisibility(View.VISIBLE);
        } else {

            if (mShouldMakeGrabberAnimation) {

                mSlideOutAnimation = AnimationUtils.loadAnimation(mContext,
                        R.anim.drag_item_slide_out);
                mFadeOutAnimation = AnimationUtils.loadAnimation(mContext,
                        R.anim.fade_out);
                mFadeInAnimation = AnimationUtils.loadAnimation(mContext,
                        R.anim.fade_in);
                mSlideOutAnimation
                        .setAnimationListener(getSlideOutAnimationListener(holder.dragGrabber,
                                position));
                mFadeOutAnimation
                        .setAnimationListener(getSlideOutAnimationListener(holder.dragGrabber,
                                position));
                mFadeInAnimation
                        .setAnimationListener(getSlideInAnimationListener(position));
                holder.dragGrabber.startAnimation(mFadeOutAnimation);
                holder.enableToggle.startAnimation(mFadeInAnimation);

            } else {
                // Without animation the grabber is hidden at once; the toggle and its container
                // are made visible in both cases.
                holder.dragGrabber.setVisibility(View.GONE);
            }
            holder.contacToggleContainer.setVisibility(View.VISIBLE);
            holder.enableToggle.setVisibility(View.VISIBLE);
        }
    }
    // End of grabber drag n drop

    public class ViewHolder {
        /**
         * Child views of one row, looked up once in newView; position is the row last bound to
         * them.
         */
        public View contacToggleContainer;
        public TextView titleText;
        public TextView detailText;
        public ImageView itemIcon;
        public CompoundButton enableToggle;
        public ImageView dragGrabber;
        public int position;

    }

    /**
     * Puts the toggle in the contact's isGlobal state and enables or disables the title, detail
     * and icon to match, then attaches the listener that sends changes to the server.
     */
    private void setupEnableToggle(final ViewHolder holder, final Contact contact) {

        // Set the value to null first and then it's value otherwise the the
        // observers may get notifed as if we pressed the toggle incorrectly.
        holder.enableToggle.setOnCheckedChangeListener(null);
        holder.enableToggle.setChecked(contact.isGlobal());
        holder.titleText.setEnabled(contact.isGlobal());
        holder.detailText.setEnabled(contact.isGlobal());
        holder.itemIcon.setEnabled(contact.isGlobal());
        holder.enableToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {



            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // The listener captures this row's contact, so a toggle change requests an update
                // for the contact that was bound when the listener was set.
                ResponseListener listener = new ContextResponseListener(mContext) {

                    @Override
                    public void onSuccess(Object result) {
                        super.onSuccess(result);

                        // result is cast to the full contact list; only contacts with a known
                        // category are kept, and they replace the adapter's item list.
                        List<Contact> updatedContacts = ContactHelper.getContactsWithKnownCategory((List<Contact>)result);
                        mAdapter.setItemList(updatedContacts);
                    }

                    @Override
                    public boolean onFailure(int errorId, Object result, RestCall call) {
                        // Always returns true, so the failure counts as handled. A non-empty
                        // String result is shown in a toast as is; anything else, including null,
                        // shows the generic unable-to-perform message.
                        boolean result_faliure = true;
                        if (!super.onFailure(errorId, result, call)) {

                            String defaultError = mContext.getResources().getString(R.string.messages_unable_to_perfom);
                            if (result != null && result instanceof String
                                    && !TextUtils.isEmpty((String) result)) {
                                ErrorDialog.toastMessage(mContext, result.toString());
                            } else {
                                ErrorDialog.toastMessage(mContext, defaultError);
                            }
                        }

                        return result_faliure;
                    }
                };

                // The request carries the contact's API id and the toggle's new checked state.
                DataStore.getInstance().toggleEnableContact(listener, contact.getApiId(), isChecked);


            }
        });
    }

    /**
     * Builds a listener that styles the row's title and detail by toggle state. Checked applies
     * the disabled text appearances and disables both views; unchecked restores the normal
     * appearances and enables them.
     */
    private CompoundButton.OnCheckedChangeListener getOnToggleButtonListener(final ViewHolder holder) {
        return new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    holder.titleText.setTextAppearance(mContext, R.style.TextAppearance_ListItemTitle_Disabled);
                    holder.titleText.setEnabled(false);
                    holder.detailText.setEnabled(false);
                    holder.detailText.setTextAppearance(mContext, R.style.TextAppearance_ListItemTitle_Small_Disabled);
                } else {
                    holder.titleText.setTextAppearance(mContext, R.style.TextAppearance_ListItemTitle);
                    holder.detailText.setTextAppearance(mContext, R.style.TextAppearance_ListItemTitle_Small);
                    holder.titleText.setEnabled(true);
                    holder.detailText.setEnabled(true);
                }
            }
        };
    }
}
