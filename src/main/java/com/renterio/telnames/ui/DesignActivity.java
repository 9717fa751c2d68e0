/*
 * Screen for editing the current domain's design: its header background image or colour and its
 * icon colour. On start it loads the design properties through DataStore, copies their colours and
 * background URL into fields, and calls updateUi to show either the image or the colour panel.
 * Each picture source (camera, device library, in-app gallery) ends in a background URL being
 * stored. Device and remote images first pass through a chain of REST calls (upload, upload
 * status, cached-image store) driven by the JsonListener callbacks. Colour choices come back from
 * a colour picker activity through onActivityResult.
 */
package com.renterio.telnames.ui;

import afzkl.development.mColorPicker.views.ColorPanelView;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.renterio.telnames.http.experimental.core.RestCall;
import com.renterio.telnames.http.experimental.parser.ImageParser;
import com.renterio.telnames.http.experimental.parser.RenterioBaseParser;
import com.renterio.telnames.http.experimental.parser.RenterioImageParser;
import com.renterio.telnames.lib.BasicResponseListener;
import com.renterio.telnames.lib.ContextResponseListener;
import com.renterio.telnames.lib.ResponseListener;
import com.renterio.telnames.lib.RenterioActionBarActivity;
import com.renterio.telnames.model.DesignColourType;
import com.renterio.telnames.model.DesignProperties;
import com.renterio.telnames.ui.widget.DesignHeaderBackgroundView;
import com.renterio.telnames.ui.widget.ErrorDialog;
import com.renterio.telnames.ui.widget.LoadableImageView;
import com.renterio.telnames.utils.AppLog;
import com.renterio.telnames.utils.ImageUtils;
import com.renterio.telnames.utils.NetUtils;
import com.renterio.telnames.utils.UiUtils;
import com.cyvafen.tel.R;

import java.io.File;

public class DesignActivity extends RenterioActionBarActivity implements JsonListener<TelnamesApi.Method>, View.OnClickListener {

    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them, and any other
     * code goes to the header background view.
     */
    public static final int TAKE_PICTURE = 1;
    public static final int LOAD_PICTURE = 2;
    public static final int LOAD_TELNAMES_PICTURE = 3;
    public static final int SELECT_COLOUR = 4;
    public static final int SELECT_ICON_COLOUR = 5;

    private LoadableImageView mPhotoImage;
    private DesignHeaderBackgroundView mHeaderBackgroundView;

    private TextView mBackgroundMessage;
    private TextView mNoBackgroundMessage;

    private LinearLayout mTakePhotoButton;
    private LinearLayout mPhotoFromLibraryButton;
    private LinearLayout mPhotoFromTelnamesButton;
    private LinearLayout mSelectColourButton;
    private LinearLayout mSelectIconColourButton;

    private Button mDeleteBackground;

    /**
     * Remote URL of the current background image; empty or the text "null" means no image, which
     * makes updateUi show the colour panel.
     */
    private String mRemoteImageUrl = null;
    protected int mImageApiId = 0;
    private ColorPanelView mSelectedColourPanel;
    private ColorPanelView mSelectedIconColourPanel;
    /**
     * Stays null until requestFromNet succeeds; updateUi passes it to the header view even while
     * null.
     */
    DesignProperties mDesignProperties;
    /**
     * Local source of the picture being uploaded, set by takePhoto or the library result; saved in
     * the instance state bundle.
     */
    private Uri mImageUri = Uri.parse("");
    private int mSelectedColour = Color.BLACK;
    private int mSelectedIconColour = Color.rgb(164, 19, 177);//#a413b1
    /**
     * False means no colour was chosen or loaded, so the panels fall back to black or to the
     * default icon colour.
     */
    private boolean isSelectedColour = false;
    private boolean isSelectedIconColour = false;

    /**
     * Shown for the whole upload chain and dismissed when the final store call succeeds or any
     * call fails.
     */
    protected ProgressDialog mLoadingProgress;

    private final int IMAGE_UPLOAD_RETRY = 10;

    /**
     * Restores mImageUri before the layout is built, so a TAKE_PICTURE result delivered after the
     * activity is recreated still finds the file path set by takePhoto; the first updateUi shows
     * defaults until requestFromNet answers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null
                && savedInstanceState.getParcelable("local_image_url") != null) {
            mImageUri = savedInstanceState.getParcelable("local_image_url");
        }
        setContentView(R.layout.activity_design);
        setTitle(R.string.Design);
        initializeUIElements();
        updateUi();
        requestFromNet();
    }

    /**
     * Calls the data store to pull the design properties from the
     * network
     */
    public void requestFromNet() {
        // Success copies colours and the background URL into fields and redraws; a response that
        // is not a DesignProperties is shown as a generic error toast.
        ResponseListener listener = new ContextResponseListener(this) {
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                if (TelnamesApp.DEBUG_MODE) {
                    AppLog.d("ResponseListener::requestFromNet onSuccess");
                }

                if (response != null && response instanceof DesignProperties) {
                    mDesignProperties = (DesignProperties) response;

                    mSelectedColour = mDesignProperties.getColour4Int();
                    mSelectedIconColour = mDesignProperties.getColour3Int();

                    // A transparent background colour counts as no chosen colour, so the panel
                    // shows black.
                    isSelectedColour = mSelectedColour != Color.TRANSPARENT;
                    if (mSelectedIconColour == Color.TRANSPARENT) {//default colour
                        mSelectedIconColour = Color.rgb(164, 19, 177);//#a413b1
                    }

                    // After a load the icon colour always counts as chosen, falling back to the
                    // default when the server value is transparent.
                    isSelectedIconColour = true;

                    mRemoteImageUrl = mDesignProperties.getBackgroundImage();
                    updateUi();
                } else {
                    ErrorDialog.toastMessage(DesignActivity.this, R.string.messages_unable_to_perfom);
                }
            }

            @Override
            public boolean onFailure(int code, final Object object, RestCall restCall) {
                if (TelnamesApp.DEBUG_MODE) {
                    AppLog.d("ResponseListener::requestFromNet onFailure");
                }

                // If the base listener did not handle the failure, a non-empty String error object
                // is toasted as is, otherwise the generic message; the method returns true in
                // every case.
                if (!super.onFailure(code, object)) {
                    String msg = getResources().getString(R.string.messages_unable_to_perfom);
                    if (object != null && object instanceof String && !TextUtils.isEmpty((String) object)) {
                        ErrorDialog.toastMessage(DesignActivity.this, object.toString());
                    } else {
                        ErrorDialog.toastMessage(DesignActivity.this, msg);
                    }
                }

                return true;
            }
        };
        DataStore.getInstance().getDesignProperties(listener, TelnamesApp.getCurrentDomain());
    }

    /**
     * Saves the given URL as the domain's background image; on success it shows it and also resets
     * the stored background colour to black.
     */
    protected void storeBackgroundImage(final String backgroundUrl) {
        ResponseListener listener = new ContextResponseListener(this) {
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                mRemoteImageUrl = backgroundUrl;
                resetBackgroundColour();
                updateUi();
            }

            @Override
            public boolean onFailure(int code, final Object object, RestCall restCall) {
                if (!super.onFailure(code, object, restCall)) {
                    String msg = getResources().getString(R.string.messages_unable_to_perfom);
                    if (object != null && object instanceof String && !TextUtils.isEmpty((String) object)) {
                        ErrorDialog.toastMessage(DesignActivity.this, object.toString());
                    } else {
                        ErrorDialog.toastMessage(DesignActivity.this, msg);
                    }
                }

                return true;
            }
        };
        DataStore.getInstance().setBackgroundImage(listener, TelnamesApp.getCurrentDomain(), backgroundUrl);
    }

    /**
     * Sends "#000000" as the background colour; only after the server accepts it is the local
     * colour set to black and the screen redrawn.
     */
    public void resetBackgroundColour() {
        ResponseListener listener = new BasicResponseListener() {
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                mSelectedColour = Color.BLACK;
                updateUi();
            }

            @Override
            public boolean onFailure(int code, final Object object, RestCall restCall) {
                if (!super.onFailure(code, object, restCall)) {
                    String msg = getResources().getString(R.string.messages_unable_to_perfom);
                    if (object != null && object instanceof String && !TextUtils.isEmpty((String) object)) {
                        ErrorDialog.toastMessage(DesignActivity.this, object.toString());
                    } else {
                        ErrorDialog.toastMessage(DesignActivity.this, msg);
                    }
                }

                return true;
            }
        };
        DataStore.getInstance().changeBackgroundColour(listener, DesignColourType.DESIGN_BACKGROUND_COLOUR, TelnamesApp.getCurrentDomain(), "#000000");
    }

    /**
     * Removes the text "small" from the last "small." in the thumbnail URL, keeping the dot; for
     * example "a/bgsmall.jpg" gives indSt 5 and indFsh 10, so the result is "a/bg.jpg". A match at
     * index 0, or none at all, returns the URL unchanged.
     */
    private String getBackgroundUrl(String backgroundThumbnailUrl) {
        //get the thumbnail url and strip it down to get the background image url
        int indSt = backgroundThumbnailUrl.lastIndexOf("small.");
        if (indSt > 0) {
            int indFsh = indSt + 5;
            int len = backgroundThumbnailUrl.length();
            backgroundThumbnailUrl = backgroundThumbnailUrl.substring(0, indSt) + backgroundThumbnailUrl.substring(indFsh, len);
        }

        return backgroundThumbnailUrl;
    }

    /**
     * Chooses between two states: no remote image shows the colour panel and the no-image message,
     * and an image hides the panel and shows the photo, its message and the delete button.
     */
    protected void updateUi() {
        mSelectedIconColourPanel.setColor(isSelectedIconColour ? mSelectedIconColour : Color.rgb(164, 19, 177));
        mHeaderBackgroundView.setDesignProperties(mDesignProperties);
        if (TextUtils.isEmpty(mRemoteImageUrl) || "null".equalsIgnoreCase(mRemoteImageUrl)) {
            mSelectedColourPanel.setColor(isSelectedColour ? mSelectedColour : Color.BLACK);
            mSelectedColourPanel.setVisibility(View.VISIBLE);
            mNoBackgroundMessage.setVisibility(View.VISIBLE);
            mPhotoImage.setVisibility(View.GONE);
            mDeleteBackground.setVisibility(View.GONE);
            mBackgroundMessage.setVisibility(View.GONE);
        } else {
            mSelectedColourPanel.setColor(isSelectedColour ? mSelectedColour : Color.BLACK);
            mSelectedColourPanel.setVisibility(View.GONE);
            mNoBackgroundMessage.setVisibility(View.GONE);
            mPhotoImage.setVisibility(View.VISIBLE);
            mDeleteBackground.setVisibility(View.VISIBLE);
            mBackgroundMessage.setVisibility(View.VISIBLE);
            // Loads the remote image through the cached request path.
            populatePhotoImage(mRemoteImageUrl, true);
        }
    }

    /**
     * Only a non-default icon colour, with design properties already loaded, sends a new header
     * CSS style; picking the default colour changes just the panel.
     */
    private void updateIconColourPanel() {
        mSelectedIconColourPanel.setColor(isSelectedIconColour ? mSelectedIconColour : Color.rgb(164, 19, 177));
        if (mDesignProperties != null && mSelectedIconColourPanel.getColor() != Color.rgb(164, 19, 177)) {
            String css = mDesignProperties.resetCssStyleToUseCustomIconColour();
            setCssStyleIconColour(css);
        }
    }

    /**
     * Sends the CSS style for the header; success changes nothing locally and failure shows an
     * error toast.
     */
    protected void setCssStyleIconColour(String cssStyle) {
        ResponseListener listener = new ContextResponseListener(this) {
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);

            }

            @Override
            public boolean onFailure(int code, final Object object, RestCall restCall) {
                if (!super.onFailure(code, object, restCall)) {
                    String msg = getResources().getString(R.string.messages_unable_to_perfom);
                    if (object != null && object instanceof String && !TextUtils.isEmpty((String) object)) {
                        ErrorDialog.toastMessage(DesignActivity.this, object.toString());
                    } else {
                        ErrorDialog.toastMessage(DesignActivity.this, msg);
                    }
                }

                return true;
            }
        };
        DataStore.getInstance().setHeaderCssStyle(listener, TelnamesApp.getCurrentDomain(), cssStyle);
    }

    /**
     * Keeps the camera output URI across recreation; onCreate reads it back under the same key.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("local_image_url", mImageUri);
    }

    /**
     * Clears the image cache and the uploader cache for this context when the screen is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ImageCache.getInstance().clearFastCache(this);
        ImageUtils.clearUploaderCache(this);
    }

    private void initializeUIElements() {
        mTakePhotoButton = (LinearLayout) findViewById(R.id.design_take_photo);
        mPhotoFromLibraryButton = (LinearLayout) findViewById(R.id.design_image_from_library);
        mPhotoFromTelnamesButton = (LinearLayout) findViewById(R.id.design_image_from_telnames);
        mSelectColourButton = (LinearLayout) findViewById(R.id.design_background_colour);
        mSelectIconColourButton = (LinearLayout) findViewById(R.id.design_icon_colour);
        mPhotoImage = (LoadableImageView) findViewById(R.id.profile_image_loader);
        mLoadingProgress = ErrorDialog.getLoadingDialog(this, R.string.uploading_image);
        mSelectedColourPanel = (ColorPanelView) findViewById(R.id.selected_color_panel);
        mSelectedIconColourPanel = (ColorPanelView) findViewById(R.id.selected_icon_color_panel);
        mBackgroundMessage = (TextView) findViewById(R.id.design_image_message);
        mNoBackgroundMessage = (TextView) findViewById(R.id.design_no_image_message);
        mDeleteBackground = (Button) findViewById(R.id.design_delete_background);
        mHeaderBackgroundView = (DesignHeaderBackgroundView) findViewById(R.id.design_select_header_background);

        mTakePhotoButton.setOnClickListener(this);
        mPhotoFromLibraryButton.setOnClickListener(this);
        mPhotoFromTelnamesButton.setOnClickListener(this);
        mSelectColourButton.setOnClickListener(this);
        mDeleteBackground.setOnClickListener(this);
        mSelectIconColourButton.setOnClickListener(this);
    }

    /**
     * Routes clicks by comparing the view with each stored button; the same listener is registered
     * on all six in initializeUIElements.
     */
    @Override
    public void onClick(View v) {
        if (v == mTakePhotoButton) {
            takePhoto();
        } else if (v == mPhotoFromLibraryButton) {
            loadPhotoFromStorage();
        } else if (v == mPhotoFromTelnamesButton) {
            UiUtils.showDesignTelnamesGallary(this);
        } else if (v == mSelectColourButton) {
            UiUtils.showDesignSelectColour(this, DesignSelectColourActivity.TARGET_COLOUR_BACKGROUND, mSelectedColour, SELECT_COLOUR);
        } else if (v == mSelectIconColourButton) {
            UiUtils.showDesignSelectColour(this, DesignSelectColourActivity.TARGET_COLOUR_ICON, mSelectedIconColour, SELECT_ICON_COLOUR);
        } else if (v == mDeleteBackground) {
            deleteBackgroundImage();
        }
    }

    /**
     * After the server deletes the background, requestFromNet reloads the properties instead of
     * clearing fields locally, so the screen shows whatever the server now holds.
     */
    protected void deleteBackgroundImage() {
        ResponseListener listener = new ContextResponseListener(this) {
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                requestFromNet();
            }

            @Override
            public boolean onFailure(int code, final Object object, RestCall restCall) {
                if (!super.onFailure(code, object, restCall)) {
                    String msg = getResources().getString(R.string.messages_unable_to_perfom);
                    if (object != null && object instanceof String && !TextUtils.isEmpty((String) object)) {
                        ErrorDialog.toastMessage(DesignActivity.this, object.toString());
                    } else {
                        ErrorDialog.toastMessage(DesignActivity.this, msg);
                    }
                }

                return true;
            }
        };
        DataStore.getInstance().deleteBackgroundImage(listener, TelnamesApp.getCurrentDomain());
    }

    /**
     * Starts the upload chain; paths starting with "http" are first fetched as bitmaps and saved
     * to a local file, while any other path is uploaded directly as a file.
     */
    private void uploadImage(String absolutePath) {

        if (absolutePath != null && absolutePath.startsWith("http")) {
            mLoadingProgress.show();
            ImageLoader imageLoader = TelnamesApp.getImageLoader();
            imageLoader.get(absolutePath, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mLoadingProgress.dismiss();
                    ErrorDialog.toastMessage(DesignActivity.this, getString(R.string.error_image_upload_failed_no_retry));
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    mLoadingProgress.dismiss();
                    // Volley may call onResponse with a null bitmap, such as an immediate call
                    // before the image is loaded; only a non-null bitmap goes on to be saved and
                    // uploaded.
                    if (response.getBitmap() != null) {

                        // A null file means the bitmap could not be saved, which ends the flow
                        // with an error toast.
                        File imagePath = ImageUtils.saveBmpToFile(DesignActivity.this, response.getBitmap());
                        if (imagePath != null) {
                            mLoadingProgress.show();
                            RestCallBuilder.buildAndSend(TelnamesApi.Method.IMAGE__UPLOAD,
                                    new UploadImageContentBuilder(imagePath),
                                    new RenterioImageParser(),
                                    DesignActivity.this, DesignActivity.this);
                        } else {
                            ErrorDialog.toastMessage(DesignActivity.this, getString(R.string.error_image_upload_failed_no_retry));
                        }
                    }
                }
            });
        } else {
            File imagePath = new File(absolutePath);
            mLoadingProgress.show();
            RestCallBuilder.buildAndSend(TelnamesApi.Method.IMAGE__UPLOAD,
                    new UploadImageContentBuilder(imagePath),
                    new RenterioImageParser(),
                    DesignActivity.this, DesignActivity.this);
        }
    }

    /**
     * Builds a camera intent that writes to a new file in the cache "images" directory, or the
     * external storage root when that directory is null; the time in milliseconds makes each file
     * name unique.
     */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File dir = ImageUtils.getCacheDir(this, "images");
        String filename = "tigo_background" + System.currentTimeMillis() + ".jpg";
        if (dir == null) {
            dir = Environment.getExternalStorageDirectory();
        }
        File photo = new File(dir, filename);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        // The camera result carries no path back, so onActivityResult reads the file location from
        // this field.
        mImageUri = Uri.fromFile(photo);

        // start the image capture Intent
        startActivityForResult(intent, TAKE_PICTURE);
    }

    private void loadPhotoFromStorage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, LOAD_PICTURE);
    }

    /**
     * Every known request code acts only on RESULT_OK; cancelled results are ignored and unknown
     * codes are passed to the header background view.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case TAKE_PICTURE:
                if (resultCode == RESULT_OK) {
                    setSelectedImageFromUri(mImageUri);
                }
                break;
            case LOAD_PICTURE:
                if (resultCode == RESULT_OK) {
                    // The picked URI replaces mImageUri, so it is also what gets saved if the
                    // activity is recreated.
                    mImageUri = intent.getData();
                    setSelectedImageFromUri(mImageUri);
                }
                break;
            case LOAD_TELNAMES_PICTURE:
                if (resultCode == RESULT_OK) {
                    getImageUrlFromTelnameImage(intent);
                }
                break;
            case SELECT_COLOUR:
                if (resultCode == RESULT_OK) {
                    getSelectedColour(intent);
                }
                break;
            case SELECT_ICON_COLOUR:
                if (resultCode == RESULT_OK) {
                    getSelectedIconColour(intent);
                }
                break;
            default:
                mHeaderBackgroundView.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    /**
     * Clearing mRemoteImageUrl, even when no extras came back, makes updateUi show the colour
     * panel instead of the image; this method changes only local state.
     */
    private void getSelectedColour(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            isSelectedColour = true;
            mSelectedColour = extras.getInt("selected_colour", Color.BLACK);
        }
        mRemoteImageUrl = "";
        updateUi();
    }

    /**
     * The CSS update runs only when extras are present; updateUi then redraws both panels and the
     * header.
     */
    private void getSelectedIconColour(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            isSelectedIconColour = true;
            mSelectedIconColour = extras.getInt("selected_colour", Color.rgb(164, 19, 177));
            updateIconColourPanel();
        }
        updateUi();
    }

    /**
     * The gallery returns a thumbnail URL under "selected_image"; it is turned into the full image
     * URL and stored directly, with no upload step.
     */
    private void getImageUrlFromTelnameImage(Intent intent) {
        Bundle extras = intent.getExtras();
        String backgroundThumbnailUrl = null;
        if (extras != null) {  //get the selected url from the Telnames gallery
            backgroundThumbnailUrl = extras.getString("selected_image");
        }

        if (backgroundThumbnailUrl != null) {
            //get the thumbnail url and strip it down to get the background image url
            storeBackgroundImage(getBackgroundUrl(backgroundThumbnailUrl));
        }
    }

    /**
     * Converts the URI into a local file path, rotates the image through ImageUtils.RotateBitmap,
     * and uploads the path it returns.
     */
    private void setSelectedImageFromUri(Uri imageUri) {
        if (imageUri != null) {
            String imageAbsolutePath = "";
            if (imageUri.isAbsolute()) {
                // isAbsolute guarantees a scheme, so getScheme is not null here; content URIs are
                // resolved to a file path through the media DATA column.
                if (imageUri.getScheme().equals("content")) {
                    String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.ORIENTATION};
                    Cursor cursor = managedQuery(imageUri, proj, null, null, null);
                    int bitmapIndex = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // A null cursor, a missing DATA column or an empty result ends with an error
                    // toast and no upload.
                    if (bitmapIndex < 0 || !cursor.moveToFirst()) {
                        ErrorDialog.toastMessage(this, getString(R.string.error_image_upload_failed_no_retry));
                        return;
                    }
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                    imageAbsolutePath = cursor.getString(bitmapIndex);
                    imageAbsolutePath = ImageUtils.RotateBitmap(this, imageAbsolutePath, imageUri);
                } else {
                    imageAbsolutePath = imageUri.getPath();
                    imageAbsolutePath = ImageUtils.RotateBitmap(this, imageAbsolutePath, imageUri);
                }
            }

            // A null path from RotateBitmap is reported as an out-of-memory error and a garbage
            // collection is requested.
            if (imageAbsolutePath == null) {
                ErrorDialog.showError(this, R.string.error_image_outofmemory);
                System.gc();
            } else {
                uploadImage(imageAbsolutePath);
            }
        }
    }

    /**
     * Advances the upload chain one step per success: IMAGE__UPLOAD leads to
     * IMAGE__GET_UPLOAD_STATUS, which leads to CACHED_IMAGE__STORE, whose parser holds the final
     * image location that storeBackgroundImage saves.
     */
    @Override
    public void onJsonOpSuccessful(RestCall<TelnamesApi.Method> restCall) {
        ImageParser imageParser = new ImageParser();
        switch (restCall.getRemoteMethod()) {
            case IMAGE__UPLOAD:
                RestCallBuilder.buildAndSend(TelnamesApi.Method.IMAGE__GET_UPLOAD_STATUS, new EmptyContentBuilder(),
                        new RenterioBaseParser(),
                        DesignActivity.this, DesignActivity.this);
                break;
            case IMAGE__GET_UPLOAD_STATUS:
                RestCallBuilder.buildAndSend(TelnamesApi.Method.CACHED_IMAGE__STORE,
                        new CachedImageStoreContentBuilder(2048, 1536, 3145728),
                        imageParser,
                        DesignActivity.this, DesignActivity.this);
                break;
            case CACHED_IMAGE__STORE:
                if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
                    mLoadingProgress.dismiss();
                }

                // The cast holds because the CACHED_IMAGE__STORE call is always sent with an
                // ImageParser.
                ImageParser imageResultParser = (ImageParser)restCall.getParser();
                storeBackgroundImage(imageResultParser.getImageLocation());
                break;
        }
    }

    /**
     * Hides the colour panel and shows the photo view; isCache picks the cached domain image
     * request, otherwise the plain URL loader.
     */
    public void populatePhotoImage(String url, boolean isCache) {
        mSelectedColourPanel.setVisibility(View.GONE);
        mPhotoImage.setVisibility(View.VISIBLE);
        if (isCache) {
            NetUtils.asyncDomainImageRequestByUrl(mPhotoImage, url, isCache);
        } else {
            NetUtils.populateImageViewByUrl(this, mPhotoImage, url);
        }
    }

    /**
     * Ends the progress dialog for any failed step of the upload chain; a server message from the
     * call's parser is toasted, otherwise a retry dialog is offered for the same call.
     */
    @Override
    public void onJsonOpFailure(int failedAttempts, RestCall<TelnamesApi.Method> restCall) {
        if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
            mLoadingProgress.dismiss();
        }
        if (TelnamesApp.DEBUG_MODE) {
            if (restCall != null && restCall.getRemoteMethod() != null) {
                AppLog.d("image upload call failed " + restCall.getRemoteMethod().toString());
            }
        }
        // A plain Object fails the String check below, so the retry dialog is shown unless a
        // parser supplied a non-empty message.
        Object errorObject = new Object();
        if (restCall != null && restCall.getParser() != null) {
            if (restCall.getParser() instanceof RenterioImageParser) {
                errorObject = ((RenterioImageParser) restCall.getParser()).getMessage();
            }
            if(restCall.getParser() instanceof ImageParser) {
                errorObject = ((ImageParser) restCall.getParser()).getMessage();
            }
        }
        if (errorObject != null && errorObject instanceof String && !TextUtils.isEmpty((String) errorObject)) {
            ErrorDialog.toastMessage(this, errorObject.toString());
        } else {
            RetryDialog.create(this, IMAGE_UPLOAD_RETRY, R.string.error_image_upload_failed, false, restCall).show();
        }
    }

}
