/*
 * Lets the user attach a photo to a domain image item, edit its caption, save it through DataStore
 * or delete it, and then hands the item back to the calling screen. A photo from the camera or
 * from a content picker is turned into a file path, rotated by ImageUtils and uploaded; a remote
 * http URL is first downloaded through Volley and saved to a file. Upload results arrive in
 * onJsonOpSuccessful, which chains IMAGE__UPLOAD into IMAGE__GET_UPLOAD_STATUS and then marks the
 * image as cached by setting mCachedImageUrl. The accept action then runs CACHED_IMAGE__STORE,
 * copies the returned location into mRemoteImageUrl and stores the item. The picked URI, the
 * uploaded file path and the remote URL are fields shared across these asynchronous steps.
 */
package com.renterio.telnames.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.renterio.telnames.TelnamesApp;
import com.renterio.telnames.datastore.DataStore;
import com.renterio.telnames.http.ImageCache;
import com.renterio.telnames.http.JsonListener;
import com.renterio.telnames.http.experimental.api.TelnamesApi;
import com.renterio.telnames.http.experimental.builder.content.CachedImageStoreContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.EmptyContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.UploadImageContentBuilder;
import com.renterio.telnames.http.experimental.core.Request;
import com.renterio.telnames.http.experimental.core.RestCall;
import com.renterio.telnames.http.experimental.core.RestController;
import com.renterio.telnames.http.experimental.parser.DomainImageParser;
import com.renterio.telnames.http.experimental.parser.ImageParser;
import com.renterio.telnames.http.experimental.parser.RenterioBaseParser;
import com.renterio.telnames.http.experimental.parser.RenterioImageParser;
import com.renterio.telnames.lib.ContextResponseListener;
import com.renterio.telnames.lib.ResponseListener;
import com.renterio.telnames.lib.StoreDeleteActivity;
import com.renterio.telnames.model.DomainImage;
import com.renterio.telnames.ui.widget.ErrorDialog;
import com.renterio.telnames.ui.widget.LoadableImageView;
import com.renterio.telnames.utils.AppLog;
import com.renterio.telnames.utils.ImageUtils;
import com.renterio.telnames.utils.NetUtils;
import com.cyvafen.tel.R;

import java.io.File;

/**
 * Acts as the JsonListener for each RestCall it starts, so success and failure callbacks for
 * upload, status and cached-store calls all land here and are told apart by their remote method.
 */
public class DomainImageAddEditActivity extends StoreDeleteActivity implements
        JsonListener<TelnamesApi.Method> {

    /**
     * Values for the "type" intent extra; a missing extra is treated as ACTION_ADD.
     */
    public static final int ACTION_ADD = 1;

    public static final int ACTION_EDIT = 2;

    /**
     * Passed with IMAGE_MAX_HEIGHT and IMAGE_MAX_SIZE to CachedImageStoreContentBuilder when the
     * cached upload is stored; 460 by 345 is a 4:3 ratio.
     */
    private static final int IMAGE_MAX_WIDTH = 460;

    private static final int IMAGE_MAX_HEIGHT = 345;

    /**
     * 409600 equals 400 × 1024; it is handed on unchanged as the third limit of the cached-store
     * request.
     */
    private static final int IMAGE_MAX_SIZE = 409600;

    private EditText mEdTxtPhotoCaption;

    private View mLayoutTakePhotoItem;

    private View mLayoutPhotoFromLibraryItem;

    private LoadableImageView mPhotoImage;

    /**
     * Set from the item's API id in edit mode and 0 otherwise; deleteActionPressed only proceeds
     * when it is positive.
     */
    protected int mImageApiId = 0;

    /**
     * Holds the camera target file or the picker's URI; it is saved in the instance state so the
     * camera result can still be found if the activity is recreated while the camera app is open.
     */
    private Uri mLocalImageUrl = Uri.parse("");

    /**
     * Path of the file that was actually uploaded, kept so previewCachedImage can show that local
     * copy instead of downloading it.
     */
    private String mLocalFileAddress = "";

    /**
     * Starts as the item's current URL and is replaced by the server's image location once
     * CACHED_IMAGE__STORE succeeds.
     */
    private String mRemoteImageUrl = null;

    /**
     * Set only after the upload status call succeeds; within this class it is read only as a flag
     * in acceptActionPressed, where a non-empty value means a new upload is waiting to be stored.
     */
    private String mCachedImageUrl = null;

    private DomainImage mImageItem = new DomainImage();

    protected ProgressDialog mLoadingProgress;

    /**
     * Request codes for startActivityForResult, matched in onActivityResult.
     */
    private final int TAKE_PICTURE = 1;

    private final int LOAD_PICTURE = 2;

    /**
     * Passed to RetryDialog along with the failed RestCall when an upload error carries no
     * readable message.
     */
    private final int IMAGE_UPLOAD_RETRY = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the picked or camera URI before the layout is built, so a result delivered
        // after recreation still refers to the right file.
        if (savedInstanceState != null
                && savedInstanceState.getParcelable("local_image_url") != null) {
            mLocalImageUrl = savedInstanceState.getParcelable("local_image_url");
        }
        setContentView(R.layout.activity_domain_image_edit);

        setTitle(R.string.image_gallery_upload);
        super.addActionBarButtons();

        ensureCalledFromIntent();

        // Expects the launching intent to carry a DomainImage under "item"; its URL and caption
        // seed the screen.
        mImageItem = getIntent().getParcelableExtra("item");
        mRemoteImageUrl = mImageItem.getImageUrl();
        int type = getIntent().getIntExtra("type", ACTION_ADD);

        // Edit mode keeps the item's API id so delete and caption-only saves work; add mode and
        // unknown types start at 0 and hide the delete action.
        if (type == ACTION_EDIT) {
            mImageApiId = mImageItem.getApiId();
        } else if (type == ACTION_ADD) {
            mImageApiId = 0;
            hideDeleteAction();
        } else {
            if (TelnamesApp.DEBUG_MODE) {
                AppLog.i("Unexpceted action: Default state folder add mode");
            }
            // An unknown type also drops the item's URL, so no existing image is shown.
            mRemoteImageUrl = null;
            mImageApiId = 0;
            hideDeleteAction();
        }

        mEdTxtPhotoCaption = (EditText) findViewById(R.id.domain_image_caption);

        mLayoutTakePhotoItem = findViewById(R.id.take_photo_item);
        mLayoutTakePhotoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto(v);
            }
        });

        mLayoutPhotoFromLibraryItem = findViewById(R.id.image_from_library_item);
        mLayoutPhotoFromLibraryItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPhotoFromStorage();
            }
        });

        mPhotoImage = (LoadableImageView) findViewById(R.id.edit_image_loader);
        mLoadingProgress = ErrorDialog.getLoadingDialog(this,
                R.string.uploading_image);

        // An existing URL is loaded through the non-cache path; otherwise the image view is reset
        // to its empty state.
        if (!TextUtils.isEmpty(mRemoteImageUrl)) {
            populatePhotoImage(mRemoteImageUrl, false);
        } else {
            mPhotoImage.resetToEmpty();
        }

        if (mPhotoImage != null) {
            if (mImageItem.getCaption() != null) {
                mEdTxtPhotoCaption.setText(mImageItem.getCaption());
            }
        }
    }

    public void populatePhotoImage(String url, boolean isCache) {
        if (TelnamesApp.DEBUG_MODE) {
            AppLog.d(DomainImageAddEditActivity.class.getSimpleName(),"Load image URL: " + url + " isCache:" + isCache);
        }

        // The cache path is used when falling back from a local preview after upload; the normal
        // path is used for the item's stored URL.
        if (isCache) {
            NetUtils.asyncDomainImageRequestByUrl(mPhotoImage, url, isCache);
        } else {
            NetUtils.populateImageViewByUrl(this, mPhotoImage, url);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the URI across recreation; onCreate reads it back under the same key.
        outState.putParcelable("local_image_url", mLocalImageUrl);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // On exit, clear the few local caches we use
        ImageCache.getInstance().clearFastCache(this);
        ImageUtils.clearUploaderCache(this);
    }

    @Override
    public void onBackPressed() {

        // Reports RESULT_OK without an "item" extra, unlike returnToParentScreen, so the parent
        // gets no updated item on back.
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_OK, returnIntent);

        super.onBackPressed();

    }

    private void returnToParentScreen() {
        Intent returnIntent = new Intent();
        // Sends the possibly updated item, including a new API id or URL, back to the caller.
        returnIntent.putExtra("item", mImageItem);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * An argument starting with "http" is downloaded first; anything else is treated as a local
     * file path and uploaded directly.
     */
    private void uploadImage(String uri) {
        if (uri != null && uri.startsWith("http")) {
            mLoadingProgress.show();

            // Remote images are downloaded to a local file first, then uploaded
            ImageLoader imageLoader = TelnamesApp.getImageLoader();
            imageLoader.get(uri, new ImageLoader.ImageListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    mLoadingProgress.dismiss();
                    ErrorDialog.toastMessage(
                            DomainImageAddEditActivity.this,
                            getString(R.string.error_image_upload_failed_no_retry));
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response,
                        boolean isImmediate) {
                    mLoadingProgress.dismiss();
                    // Volley can call back at once with a null bitmap before the download
                    // finishes; only a non-null bitmap goes on to be saved and uploaded.
                    if (response.getBitmap() != null) {
                        File file = ImageUtils.saveBmpToFile(
                                DomainImageAddEditActivity.this,
                                response.getBitmap());

                        if (file != null) {
                            // Remembers the saved copy so the preview after a successful upload
                            // shows this file.
                            mLocalFileAddress = file.getAbsolutePath();
                            mLoadingProgress.show();
                            RestCallBuilder.buildAndSend(TelnamesApi.Method.IMAGE__UPLOAD,
                                    new UploadImageContentBuilder(file),
                                    new RenterioImageParser(),
                                    DomainImageAddEditActivity.this,
                                    DomainImageAddEditActivity.this);
                        } else {
                            ErrorDialog
                                    .toastMessage(
                                            DomainImageAddEditActivity.this,
                                            getString(R.string.error_image_upload_failed_no_retry));
                        }
                    }
                }
            });

        } else {
            // The local path is recorded for the later preview before the upload starts.
            mLocalFileAddress = uri;
            File file = new File(uri);

            mLoadingProgress.show();
            RestCallBuilder.buildAndSend(TelnamesApi.Method.IMAGE__UPLOAD,
                    new UploadImageContentBuilder(file),
                    new RenterioImageParser(), this, this);
        }
    }

    private void takePhoto(View view) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Writes the capture into the app's "images" cache folder, or into external storage when
        // that folder is unavailable; the fixed file name means each new capture replaces the last
        // one.
        File folder = ImageUtils.getCacheDir(this, "images");

        if (folder == null) {
            folder = Environment.getExternalStorageDirectory();
        }

        File photo = new File(folder, "renterio_image.jpg");

        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        // Stored before launching the camera because the TAKE_PICTURE result is read from this
        // field, not from the returned intent.
        mLocalImageUrl = Uri.fromFile(photo);

        startActivityForResult(intent, TAKE_PICTURE);
    }

    private void loadPhotoFromStorage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, LOAD_PICTURE);

    }

    @Override
    protected void onActivityResult(final int requestCode,
            final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result other than RESULT_OK, such as a cancelled camera or picker, leaves the
        // current image unchanged.
        switch (requestCode) {
            case TAKE_PICTURE:
                if (resultCode == Activity.RESULT_OK) {
                    setSelectedImageFromUri(mLocalImageUrl);
                }
                break;

            case LOAD_PICTURE:
                if (resultCode == Activity.RESULT_OK) {
                    Uri selectedImageUri = intent.getData();
                    // The picked URI replaces any earlier camera target, so it is what gets saved
                    // if the activity is recreated.
                    mLocalImageUrl = selectedImageUri;
                    setSelectedImageFromUri(selectedImageUri);
                }
                break;

            default:
                break;
        }
    }

    private void setSelectedImageFromUri(Uri imageUri) {
        if (imageUri != null) {
            String imagePath = "";
            if (imageUri.isAbsolute()) {
                // Content URIs are resolved through MediaStore to a file path; any other absolute
                // URI is used through its path directly.
                if (imageUri.getScheme().equals("content")) {
                    // From Gallery
                    String[] proj = { MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media._ID,
                            MediaStore.Images.ImageColumns.ORIENTATION };
                    Cursor cursor = managedQuery(imageUri, proj, null, null,
                            null);
                    int pictureReal = cursor == null ? -1 : cursor
                            .getColumnIndex(MediaStore.Images.Media.DATA);
                    // Stops with a toast when the DATA column is missing or the cursor is null or
                    // empty, so no upload is attempted.
                    if (pictureReal < 0 || !cursor.moveToFirst()) {
                        ErrorDialog.toastMessage(this,
                                getString(R.string.error_image_upload_failed_no_retry));
                        return;
                    }
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                    imagePath = cursor.getString(pictureReal);

                    // RotateBitmap returns the path that is then uploaded, or null when it fails.
                    imagePath = ImageUtils.RotateBitmap(this, imagePath,
                            imageUri);

                } else {
                    // From File Manager
                    imagePath = imageUri.getPath();
                    imagePath = ImageUtils.RotateBitmap(this, imagePath,
                            imageUri);
                }
            }

            // A null path is reported with the out-of-memory message and a garbage collection
            // request; otherwise the upload starts.
            if (imagePath == null) {
                ErrorDialog.showError(this, R.string.error_image_outofmemory);
                System.gc();
            } else {
                uploadImage(imagePath);
            }
        }
    }

    private void storeCachedImage() {
        ImageParser imageParser = new ImageParser();

        mLoadingProgress.show();
        // Stores the image that is cached on the server under the size limits; the parser's image
        // location is picked up in onJsonOpSuccessful.
        RestCallBuilder.buildAndSend(TelnamesApi.Method.CACHED_IMAGE__STORE,
                new CachedImageStoreContentBuilder(IMAGE_MAX_WIDTH,
                        IMAGE_MAX_HEIGHT, IMAGE_MAX_SIZE), imageParser, this,
                this);
    }

    @Override
    public void onJsonOpSuccessful(
            final RestCall<TelnamesApi.Method> restCall) {
        ImageParser imageParser = new ImageParser();

        // Drives the upload chain: upload, then status check, then preview; CACHED_IMAGE__STORE is
        // started separately from the accept action.
        switch (restCall.getRemoteMethod()) {

            case IMAGE__UPLOAD:
                // The progress dialog stays open across this follow-up call and is dismissed when
                // the status result arrives.
                RestCallBuilder.buildAndSend(TelnamesApi.Method.IMAGE__GET_UPLOAD_STATUS,
                        new EmptyContentBuilder(), new RenterioBaseParser(),
                        DomainImageAddEditActivity.this, this);
                break;

            case IMAGE__GET_UPLOAD_STATUS:
                if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
                    mLoadingProgress.dismiss();
                }
                // Only a successful status check sets mCachedImageUrl, which enables saving the
                // new image.
                previewCachedImage();
                break;

            case CACHED_IMAGE__STORE:
                if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
                    mLoadingProgress.dismiss();
                }
                // The parser that filled the finished call carries the stored image's location,
                // which becomes the item's new URL.
                imageParser = (ImageParser) restCall.getParser();
                mRemoteImageUrl = imageParser.getImageLocation();
                storeDomainImage();
                break;
            default:
                break;
        }
    }

    private void previewCachedImage() {
        Request request = RestController.buildRequest(TelnamesApi.Method.AVATAR__CACHED_IMAGE);
        // The timestamp query makes each value differ from the last; within this class the value
        // is used only to mark that a cached upload exists.
        mCachedImageUrl = request.getUrl() + "?t=" + System.currentTimeMillis();

        populatePhotoImageLocal(mLocalFileAddress);
    }

    private void populatePhotoImageLocal(String imageUrl) {
        File imgFile = new File(imageUrl);

        // Shows the local copy when it exists and can be decoded; otherwise it falls back to
        // loading mRemoteImageUrl through the cache path.
        if (imgFile != null && imgFile.exists()) {
            Uri imageUri = Uri.fromFile(imgFile);
            Bitmap bitmap = null;
            if (imageUri != null) {
                // Decodes the file with a sample argument of 8 and the placeholder drawable as
                // arguments.
                bitmap = ImageUtils.bitmapFromStream(imageUri, 8,
                        R.drawable.photo_placeholder, this);
            }

            if (bitmap != null) {
                mPhotoImage.setImageDrawable(bitmap);
            } else {
                populatePhotoImage(mRemoteImageUrl, true);
            }
        } else {
            populatePhotoImage(mRemoteImageUrl, true);
        }
    }

    @Override
    public void onJsonOpFailure(final int errorCode,
            final RestCall restCall) {
        if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
            mLoadingProgress.dismiss();
        }
        if (TelnamesApp.DEBUG_MODE && restCall != null
                && restCall.getRemoteMethod() != null) {
            AppLog.d("image upload call failed "
                    + restCall.getRemoteMethod().toString());
        }

        // A plain Object is never a String, so without a matching parser the retry dialog is
        // shown. If the parser is an ImageParser, its message overrides one taken by the
        // RenterioImageParser branch.
        Object errorObject = new Object();
        if (restCall != null && restCall.getParser() != null) {
            if (restCall.getParser() instanceof RenterioImageParser) {
                RenterioImageParser parser = (RenterioImageParser) restCall
                        .getParser();
                errorObject = parser.getMessage();
            }
            if (restCall.getParser() instanceof ImageParser) {
                ImageParser parser = (ImageParser) restCall.getParser();
                errorObject = parser.getMessage();
            }
        }
        // Only a non-empty String message is toasted; anything else offers a retry of the failed
        // call.
        if (errorObject != null && errorObject instanceof String
                && !TextUtils.isEmpty((String) errorObject)) {
            ErrorDialog.toastMessage(DomainImageAddEditActivity.this,
                    errorObject.toString());
        } else {
            RetryDialog.create(this, IMAGE_UPLOAD_RETRY,
                    R.string.error_image_upload_failed, false, restCall)
                    .show();
        }

    }

    private void storeDomainImage() {

        // An empty remote URL leaves the item's existing URL in place, so a caption-only save
        // keeps the current image.
        if (!TextUtils.isEmpty(mRemoteImageUrl)) {
            mImageItem.setImageUrl(mRemoteImageUrl);
        }
        // The caption is always taken from the text field, so saving also clears a caption the
        // user deleted.
        mImageItem.setCaption(mEdTxtPhotoCaption.getText().toString());

        ContextResponseListener listener = new ContextResponseListener(this) {
            @Override
            public void onSuccess(final Object object) {

                super.onSuccess(object);
                // A success object that is not a DomainImageParser gets a generic toast and the
                // screen stays open.
                if (object != null && object instanceof DomainImageParser) {

                    DomainImageParser dvHandler = (DomainImageParser) object;
                    int apiId = dvHandler.getApiId();
                    // Copies the server's API id into the item so the caller receives it in
                    // returnToParentScreen.
                    mImageItem.setApiId(apiId);

                    if (dvHandler.getMessage() != null
                            && dvHandler.getMessage() instanceof String
                            && !TextUtils.isEmpty(dvHandler.getMessage())) {

                        ErrorDialog.toastMessage(
                                DomainImageAddEditActivity.this,
                                dvHandler.getMessage().toString());
                    }

                    returnToParentScreen();
                } else {
                    ErrorDialog.toastMessage(
                            DomainImageAddEditActivity.this,
                            R.string.messages_unable_to_perfom);
                }

            }

            @Override
            public boolean onFailure(final int errorCode,
                    final Object object, RestCall restCall) {

                // The base listener gets the first chance; a message toast appears only when it
                // does not handle the failure, and true is returned either way.
                if (!super.onFailure(errorCode, object)) {
                    String msg = getResources().getString(
                            R.string.messages_unable_to_perfom);
                    if (object != null && object instanceof String
                            && !TextUtils.isEmpty((String) object)) {
                        ErrorDialog.toastMessage(
                                DomainImageAddEditActivity.this,
                                object.toString());
                    } else {
                        ErrorDialog.toastMessage(
                                DomainImageAddEditActivity.this, msg);
                    }
                }

                return true;
            }
        };
        DataStore.getInstance().storeDomainImage(listener, mImageItem);
    }

    @Override
    protected void acceptActionPressed() {
        // A pending cached upload takes priority; with none, an item that already has an API id
        // saves its caption, and an item with neither is rejected. For example, editing a saved
        // item without picking a photo goes to storeDomainImage, while adding without a photo
        // shows the empty-image error.
        if (!TextUtils.isEmpty(mCachedImageUrl)) {
            storeCachedImage();
        } else if (mImageItem.getApiId() > 0) {
            storeDomainImage();
        } else {
            ErrorDialog.showError(DomainImageAddEditActivity.this,
                    R.string.error_domain_image_empty);
        }
    }

    @Override
    protected void deleteActionPressed() {
        // In add mode this is 0, so delete shows the empty-image error.
        if (mImageApiId > 0) {
            deleteDomainImage();
        } else {
            ErrorDialog.showError(DomainImageAddEditActivity.this,
                    R.string.error_domain_image_empty);
        }
    }

    private void deleteDomainImage() {

        // Checks the item's own API id again before asking for confirmation; the request is sent
        // only from the dialog's positive button.
        if (mImageItem != null && mImageItem.getApiId() > 0) {

            DialogInterface.OnClickListener onPositiveClickListener =
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialogInterface,
                                final int i) {

                            ResponseListener listener =
                                    new ContextResponseListener(
                                            DomainImageAddEditActivity.this) {
                                        @Override
                                        public void onSuccess(final Object object) {

                                            super.onSuccess(object);
                                            // A successful removal returns the item to the caller
                                            // in the same way as a save.
                                            returnToParentScreen();
                                        }

                                        @Override
                                        public boolean onFailure(
                                                final int errorCode,
                                                final Object object,
                                                RestCall restCall) {
                                            // Same failure handling as in storeDomainImage: the
                                            // base listener first, then a message toast, always
                                            // returning true.
                                            if (!super.onFailure(errorCode,
                                                    object, restCall)) {
                                                String msg = getResources()
                                                        .getString(
                                                                R.string.messages_unable_to_perfom);
                                                if (object != null
                                                        && object instanceof String
                                                        && !TextUtils
                                                                .isEmpty((String) object)) {
                                                    ErrorDialog
                                                            .toastMessage(
                                                                    DomainImageAddEditActivity.this,
                                                                    object.toString());
                                                } else {
                                                    ErrorDialog
                                                            .toastMessage(
                                                                    DomainImageAddEditActivity.this,
                                                                    msg);
                                                }
                                            }

                                            return true;
                                        }
                                    };

                            DataStore.getInstance().removeDomainImage(listener,
                                    mImageItem);
                        }
                    };
            // No listener is given for the cancel button, so cancelling only closes the dialog.
            AlertDialog dialog =
                    ErrorDialog
                            .buildDeleteOkCancel(this,
                                    R.string.message_dialog_delete_domain_image_item,
                                    onPositiveClickListener, null);
            dialog.show();
        } else {
            ErrorDialog.showError(DomainImageAddEditActivity.this,
                    R.string.error_domain_logo_empty);
        }
    }
}
