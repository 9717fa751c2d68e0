/*
 * Lets the user set or delete the domain logo: it shows the current logo, takes a new picture from
 * the camera or the gallery, uploads it and stores it as the domain's avatar. On start,
 * asyncLoadDomainLogoRequest fetches the contact list, shows the image contact's picture and keeps
 * its api id in the photo view's tag. A picked image goes from onActivityResult to
 * setSelectedImageFromUri, which turns it into a rotated file path, and then to uploadImage.
 * onJsonOpSuccessful then chains IMAGE__UPLOAD, IMAGE__GET_UPLOAD_STATUS and AVATAR__STORE, and
 * reloads the logo at the end. mImageApiId, mImageUri and mLoadingProgress are shared by these
 * steps, and the caller gets mImageUri back as the "image_url" extra.
 */
package com.renterio.telnames.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.renterio.telnames.TelnamesApp;
import com.renterio.telnames.datastore.DataStore;
import com.renterio.telnames.http.ImageCache;
import com.renterio.telnames.http.JsonListener;
import com.renterio.telnames.http.experimental.api.TelnamesApi;
import com.renterio.telnames.http.experimental.builder.content.AvatarStoreContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.EmptyContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.UploadImageContentBuilder;
import com.renterio.telnames.http.experimental.core.RestCall;
import com.renterio.telnames.http.experimental.parser.ImageParser;
import com.renterio.telnames.http.experimental.parser.RenterioBaseParser;
import com.renterio.telnames.http.experimental.parser.RenterioImageParser;
import com.renterio.telnames.lib.BasicResponseListener;
import com.renterio.telnames.lib.ContextResponseListener;
import com.renterio.telnames.lib.ResponseListener;
import com.renterio.telnames.lib.StoreDeleteActivity;
import com.renterio.telnames.model.Contact;
import com.renterio.telnames.model.ContactHelper;
import com.renterio.telnames.ui.widget.ErrorDialog;
import com.renterio.telnames.ui.widget.LoadableImageView;
import com.renterio.telnames.utils.AppLog;
import com.renterio.telnames.utils.ImageUtils;
import com.renterio.telnames.utils.NetUtils;
import com.cyvafen.tel.R;

import java.io.File;
import java.util.List;

/**
 * Activity that handles profile image setup.
 */
public class LogoSetupActivity extends StoreDeleteActivity implements JsonListener<TelnamesApi.Method> {

    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result.
     */
    private final int TAKE_PICTURE = 1;
    private final int LOAD_PICTURE = 2;
    /**
     * Request code handed to RetryDialog when an upload step fails without a server message.
     */
    private final int IMAGE_UPLOAD_RETRY = 10;

    private View mTakePhotoItem;
    private View mPhotoFromLibraryItem;
    private LoadableImageView mPhotoImage;

    /**
     * The camera's target file or the picked content URI. It is saved across recreation and
     * returned to the caller as "image_url".
     */
    private Uri mImageUri;
    /**
     * Stays visible across the whole upload chain. In the AVATAR__STORE branch, its showing state
     * decides whether the logo is reloaded.
     */
    protected ProgressDialog mLoadingProgress;
    /**
     * Api id of the domain's image contact, or 0 while none is known. It is set by
     * refreshImageApiId or copied from the photo view's tag, and it is sent with AVATAR__STORE and
     * with the delete call.
     */
    protected int mImageApiId = 0;

    /**
     * Gives mImageUri a non-null Uri before any photo is picked, so onBackPressed always has a
     * value to return.
     */
    public LogoSetupActivity() {
        mImageUri = Uri.parse("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera app can run while this activity is destroyed. Without this restore, the
        // TAKE_PICTURE result would not find the file the camera wrote.
        if (savedInstanceState != null
                && savedInstanceState.getParcelable("local_image_url") != null) {
            mImageUri = savedInstanceState.getParcelable("local_image_url");
        }
        ensureCalledFromIntent();
        setContentView(R.layout.activity_logo_setup);

        setTitle(R.string.logo);
        
        super.addActionBarButtons();
        // Delete stays hidden until the logo load finds an image contact.
        setupActionButtons(false);

        mTakePhotoItem = findViewById(R.id.take_photo_item);
        mTakePhotoItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                takePhoto(v);
            }
        });

        mPhotoFromLibraryItem = findViewById(R.id.image_from_library_item);
        mPhotoFromLibraryItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadPhotoFromStorage();
            }
        });

        mPhotoImage = (LoadableImageView) findViewById(R.id.profile_image_loader);
        mLoadingProgress = ErrorDialog.getLoadingDialog(this, R.string.uploading_image);
        populatePhotoImage();
    }

    /**
     * The accept action is always hidden. Delete is hidden when the flag is false; when it is
     * true, delete is left as updateActionBar set it.
     */
    private void setupActionButtons(boolean showDeleteButton) {

        super.updateActionBar();
        super.hideAcceptAction();

        if (!showDeleteButton) {
            super.hideDeleteAction();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target URI under the key that onCreate reads back.
        outState.putParcelable("local_image_url", mImageUri);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the image caches that were filled while this screen showed and uploaded pictures.
        ImageCache.getInstance().clearFastCache(this);
        ImageUtils.clearUploaderCache(this);
    }

    public void populatePhotoImage() {
        asyncLoadDomainLogoRequest(this, mPhotoImage, true);
    }

    /**
     * Asks DataStore for the contact list, forced when isForced is true, and picks the image
     * contact. The view tag gets that contact's api id, or 0 when there is none, and
     * deleteActionPressed later reads it.
     */
    public void asyncLoadDomainLogoRequest(final Activity activity, final LoadableImageView photoImage, final boolean isForced) {

        BasicResponseListener listener = new BasicResponseListener() {
            @Override
            public void onSuccess(Object responseObject) {
                List<Contact> contactList = (List<Contact>)responseObject;
                Contact imageContact = ContactHelper.getImageContact(contactList);

                if (imageContact != null) {
                    photoImage.showLoading();
                    if (TelnamesApp.DEBUG_MODE) {
                        if (imageContact != null) {
                            AppLog.d("image url " + imageContact.getValue());
                        }
                    }

                    // The contact value has no scheme, so https is put in front before the image
                    // is loaded.
                    String imageUrl = "https://" + imageContact.getValue();

                    photoImage.setTag(imageContact.getApiId());
                    NetUtils.populateImageViewByUrl(activity, photoImage, imageUrl);
                    setupActionButtons(true);
                } else {
                    // A tag of 0 means "no logo"; deleteActionPressed treats any tag up to 0 as no
                    // image.
                    photoImage.setTag(0);
                    photoImage.resetToEmpty();
                    setupActionButtons(false);
                }


            }//end onSuccess


            @Override
            public boolean onFailure(int remoteMethodId, Object response, RestCall restCall) {
                photoImage.setTag(0);
                photoImage.resetToEmpty();
                setupActionButtons(false);
                // A failure clears the view like the no-image case, then lets the base listener
                // decide the return value.
                return super.onFailure(remoteMethodId, response, restCall);
            }//end onFailure
        }; //end BasicResponseListener


        DataStore.getInstance().getContactListForced(listener, isForced);
    }//end method


    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("image_url", mImageUri);

        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    private void uploadImage(String absoluteFilename) {

        // A path starting with "http" names a remote image. Volley downloads the bitmap, which is
        // saved to a local file and then uploaded like a picked file.
        if(absoluteFilename != null && absoluteFilename.startsWith("http")){

            mLoadingProgress.show();
            ImageLoader imageLoader = TelnamesApp.getImageLoader();
            imageLoader.get(absoluteFilename, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                	mLoadingProgress.dismiss();
                    ErrorDialog.toastMessage(LogoSetupActivity.this, 
                    		getString(R.string.error_image_upload_failed_no_retry));
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                	mLoadingProgress.dismiss();
                    if(response.getBitmap() != null) {
                        File photoFile = ImageUtils.saveBmpToFile(LogoSetupActivity.this, response.getBitmap());

                        if(photoFile != null) {
                            mLoadingProgress.show();
                            // Reads the current image contact id, so that the later AVATAR__STORE
                            // call can send it, or 0 when the domain has none.
                            refreshImageApiId();
                            RestCallBuilder.buildAndSend(TelnamesApi.Method.IMAGE__UPLOAD, new UploadImageContentBuilder(photoFile), new RenterioImageParser(), LogoSetupActivity.this, LogoSetupActivity.this);
                        }
                        else{
                            ErrorDialog.toastMessage(LogoSetupActivity.this, 
                            		getString(R.string.error_image_upload_failed_no_retry));
                        }
                    }
                }
            });

        }
        else {
            // A local path is uploaded directly; the progress dialog stays up until the chain ends
            // or fails.
            File image = new File(absoluteFilename);
            mLoadingProgress.show();
            refreshImageApiId();
            RestCallBuilder.buildAndSend(TelnamesApi.Method.IMAGE__UPLOAD, new UploadImageContentBuilder(image), new RenterioImageParser(), LogoSetupActivity.this, LogoSetupActivity.this);
        }

    }

    /**
     * Handles invocation of camera and selecting a photo.
     */
    private void takePhoto(View v) {
        // The camera writes its full-size picture to a fixed file in the "images" cache directory,
        // or in external storage when that directory is missing. Each new picture overwrites the
        // last one.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File temp = ImageUtils.getCacheDir(this, "images");
        if(temp == null) {
            temp = Environment.getExternalStorageDirectory();
        }
        File photo = new File(temp, "renterio_profile_logo.jpg");

        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        // The path is remembered here because the camera result is handled from mImageUri, not
        // from the returned intent.
        mImageUri = Uri.fromFile(photo);
        startActivityForResult(takePictureIntent, TAKE_PICTURE);
    }

    private void loadPhotoFromStorage() {
        // Opens a picker for any image type; the chosen URI comes back through data.getData().
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, LOAD_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results and unknown request codes leave the state unchanged.
        switch (requestCode) {
            case TAKE_PICTURE:
                if(resultCode == RESULT_OK) {
                    setSelectedImageFromUri(mImageUri);
                }
                break;
            case LOAD_PICTURE:
                if(resultCode == RESULT_OK) {
                    mImageUri = data.getData();
                    setSelectedImageFromUri(mImageUri);
                }
                break;
        }
    }

    /**
     * Turns the URI into a file path: a content URI is looked up through MediaStore, any other
     * absolute URI uses its path. The path is then passed through ImageUtils.RotateBitmap, and a
     * null result is reported as out of memory instead of being uploaded.
     */
    private void setSelectedImageFromUri(Uri uri) {
        String absoluteFilename;

        if(uri != null) {
            absoluteFilename = "";
            if(uri.isAbsolute()) {
                // load image from a content provider
                if (uri.getScheme().equals("content")) {
                    // The DATA column holds the image's file path on the device; the path that
                    // gets uploaded is read from that column.
                    String[] columns = {
                            MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media._ID,
                            MediaStore.Images.ImageColumns.ORIENTATION
                    };
                    Cursor cursor = managedQuery(uri, columns, null, null, null);
                    // A missing cursor, a missing column or an empty result is reported as a
                    // failed upload. The _ID lookup only checks that the column exists.
                    int fileColumn = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (fileColumn < 0 || cursor.getColumnIndex(MediaStore.Images.Media._ID) < 0
                            || !cursor.moveToFirst()) {
                        ErrorDialog.toastMessage(this, getString(R.string.error_image_upload_failed_no_retry));
                        return;
                    }
                    absoluteFilename = cursor.getString(fileColumn);
                    absoluteFilename = ImageUtils.RotateBitmap(this, absoluteFilename, uri);
                }
                // load image captured from camera
                else {
                    // Camera results come as file URIs, so the path can be used directly.
                    absoluteFilename = uri.getPath();
                    absoluteFilename = ImageUtils.RotateBitmap(this, absoluteFilename, uri);
                }
            }

            // A null path means RotateBitmap could not produce a file. The user gets the
            // out-of-memory message, and a garbage collection is requested.
            if (absoluteFilename == null) {
            	ErrorDialog.showError(this, R.string.error_image_outofmemory);
                System.gc();
            } else {
                uploadImage(absoluteFilename);
            }
        }
    }

    @Override
    public void onJsonOpSuccessful(RestCall<TelnamesApi.Method> restCall) {
        ImageParser parser = new ImageParser();

        switch (restCall.getRemoteMethod()) {
            case IMAGE__UPLOAD:
                RestCallBuilder.buildAndSend(TelnamesApi.Method.IMAGE__GET_UPLOAD_STATUS, new EmptyContentBuilder(), new RenterioBaseParser(), this, this);
                break;
            case IMAGE__GET_UPLOAD_STATUS:
                // Stores the uploaded image as the avatar of the current domain, together with the
                // id that refreshImageApiId found.
                RestCallBuilder.buildAndSend(TelnamesApi.Method.AVATAR__STORE, new AvatarStoreContentBuilder(TelnamesApp.getCurrentDomain(), mImageApiId), parser, LogoSetupActivity.this, LogoSetupActivity.this);
                break;
            case AVATAR__STORE:

                // The dialog is dismissed and the logo is reloaded only if the dialog is still
                // showing. A forced load then shows the new picture and turns the delete action
                // back on.
                if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
                    mLoadingProgress.dismiss();
                    asyncLoadDomainLogoRequest(this, mPhotoImage, true);
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onJsonOpFailure(int remoteMethodId, RestCall restCall) {
        // Any failed step ends the chain, so the dialog is dismissed first.
        if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
            mLoadingProgress.dismiss();
        }

        if (TelnamesApp.DEBUG_MODE) {
            if (restCall != null && restCall.getRemoteMethod() != null) {
                AppLog.d("image upload call failed " + restCall.getRemoteMethod().toString());
            }
        }

        Object response = new Object();

        // Only the upload parser and the avatar-store parser carry a message. A failed status call
        // keeps the plain Object, and that leads to the retry dialog.
        if (restCall != null && restCall.getParser() != null) {

            if (restCall.getParser() instanceof RenterioImageParser) {
                response = ((RenterioImageParser)restCall.getParser()).getMessage();
            }

            if (restCall.getParser() instanceof ImageParser) {
                response = ((ImageParser)restCall.getParser()).getMessage();
            }

        }

        //show error after upload or storing
        if (response == null || !(response instanceof String) || TextUtils.isEmpty((String)response)) {
	        // With no server text, the failed RestCall is handed to RetryDialog so it can be sent
	        // again; otherwise the server's text is shown as a toast.
	        RetryDialog.create(this, 
	        		IMAGE_UPLOAD_RETRY, R.string.error_image_upload_failed,
	        		false, restCall).show();
        } else {   
        	ErrorDialog.toastMessage(this, response.toString());
        }
    }

    /**
     * Loads the contact list and sets mImageApiId when the callback runs. A load failure resets it
     * to 0; a response that is not a list shows a toast and leaves the id as it was.
     */
    private void refreshImageApiId() {
        BasicResponseListener listener = new BasicResponseListener() {
            @Override
            public void onSuccess(Object responseObject) {
                if (responseObject != null && responseObject instanceof List) {
                    List<Contact> contactList = (List<Contact>)responseObject;
                    Contact imageContact = ContactHelper.getImageContact(contactList);

                    if (imageContact != null) {
                        mImageApiId = imageContact.getApiId();
                    } else {
                        mImageApiId = 0;
                    }
                } else {
                    ErrorDialog.toastMessage(LogoSetupActivity.this, R.string.messages_unable_to_perfom);
                }
            }//end onSuccess

            @Override
            public void onFailure(Object errorObject) {
                mImageApiId = 0;
            }
        };

        DataStore.getInstance().getContactList(listener);        

    }//end method

    @Override
    protected void deleteActionPressed() {

        DialogInterface.OnClickListener onPositiveClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ResponseListener listener = new ContextResponseListener(LogoSetupActivity.this) {
                    @Override
                    public void onSuccess(Object responseObject) {
                        super.onSuccess(responseObject);
                        mImageUri = Uri.parse("");
                        returnToParentScreen();          
                    }//end onSuccess

                    @Override
                    public boolean onFailure(int remoteMethodId, Object response, RestCall restCall) {
                        boolean result = false;

                        // When the base listener handles the failure, this returns true; otherwise
                        // a toast with the server text, or a generic message, is shown and false
                        // is returned.
                        if(!super.onFailure(remoteMethodId, response)) {
                            String msg = getResources().getString(R.string.messages_unable_to_perfom);

                            if (response == null || !(response instanceof String) || TextUtils.isEmpty((String)response)) {
                                ErrorDialog.toastMessage(LogoSetupActivity.this, msg);
                            } else {
                                ErrorDialog.toastMessage(LogoSetupActivity.this, response.toString());
                            }
                        } else {
                            result = true;
                        }

                        return result;

                    }//end onFailure

                };

                DataStore.getInstance().deleteDomainLogo(listener, mImageApiId);
            }
        };


        // When no id is known yet, the one from the last logo load is reused from the view tag;
        // refreshImageApiId runs only when that tag is 0 or less.
        if (mImageApiId == 0) {
            int tempImageApiId = (Integer) mPhotoImage.getTag(); 

            if (tempImageApiId > 0) {
                //no need to make one more call to server. use it already loaded from server image id.
                mImageApiId = tempImageApiId;
            } else {
                //image id is 0, but we need actual image id, so make proper call for geting image id
                refreshImageApiId();
            }
        }

        // The confirmation dialog is shown only when a positive id is known; otherwise the user is
        // told there is no image to delete.
        if (mImageApiId > 0) {
        	AlertDialog deleteDialog = ErrorDialog.buildDeleteOkCancel(this, R.string.message_dialog_delete_logo, onPositiveClickListener, null);
        	deleteDialog.show();
        } else {
            ErrorDialog.showError(LogoSetupActivity.this, R.string.error_domain_image_empty);
        }
    }//end deleteAction

    /**
     * Sends mImageUri back with RESULT_OK and closes the screen.
     */
    private void returnToParentScreen() {

        Intent intent = new Intent();
        intent.putExtra("image_url", mImageUri);       
        setResult(RESULT_OK, intent);
        finish();        

    }//end method

}//end class
