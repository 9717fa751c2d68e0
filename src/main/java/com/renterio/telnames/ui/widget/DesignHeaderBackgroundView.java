/*
 * Lets the user photograph or pick an image, crop it to the header size, upload it and set it as
 * the current domain's header background, or reset that background to the default style. A tap on
 * a button starts a camera, gallery or crop activity through the hosting DesignActivity. That
 * activity must pass the results back to onActivityResult, which copies or decodes the image
 * through the shared temp file mFileTemp. A cropped image is put into the MediaStore, resolved
 * back to a file path and uploaded. onJsonOpSuccessful then chains the upload-status and
 * cached-store calls before storeBackgroundImage saves the URL and switches the CSS style.
 */
package com.renterio.telnames.ui.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.renterio.telnames.TelnamesApp;
import com.renterio.telnames.datastore.DataStore;
import com.renterio.telnames.http.JsonListener;
import com.renterio.telnames.http.experimental.api.TelnamesApi.Method;
import com.renterio.telnames.http.experimental.builder.content.CachedImageStoreContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.EmptyContentBuilder;
import com.renterio.telnames.http.experimental.builder.content.UploadImageContentBuilder;
import com.renterio.telnames.http.experimental.core.RestCall;
import com.renterio.telnames.http.experimental.parser.ImageParser;
import com.renterio.telnames.http.experimental.parser.RenterioBaseParser;
import com.renterio.telnames.http.experimental.parser.RenterioImageParser;
import com.renterio.telnames.lib.ContextResponseListener;
import com.renterio.telnames.lib.ResponseListener;
import com.renterio.telnames.model.DesignProperties;
import com.renterio.telnames.ui.DesignActivity;
import com.renterio.telnames.ui.RestCallBuilder;
import com.renterio.telnames.ui.RetryDialog;
import com.renterio.telnames.utils.AppLog;
import com.renterio.telnames.utils.ImageUtils;
import com.renterio.telnames.utils.NetUtils;
import com.cyvafen.tel.R;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Acts as the JSON listener for every call in the upload chain and as the click listener for its
 * three buttons.
 */
public class DesignHeaderBackgroundView extends LinearLayout implements JsonListener<Method>, View.OnClickListener {
    /**
     * Name of the default temp file that init creates; takePhoto later replaces mFileTemp with a
     * timestamped file.
     */
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

    private final DesignActivity mParentActivity;
    private DesignProperties mDesignProperties;
    /**
     * URL of the image shown in the header; updateUi reloads it from mDesignProperties whenever
     * those properties are set.
     */
    private String mRemoteImageUrl = null;

    private LayoutInflater mLayoutInflater;
    private LoadableImageView mPhotoImage;
    private View mPhotoContainer;
    private TextView mBackgroundMessage;
    private TextView mNoBackgroundMessage;

    private LinearLayout mTakePhotoButton;
    private LinearLayout mPhotoFromLibraryButton;

    private Button mDeleteBackground;

    /* image upload */
    protected int mImageApiId = 0;
    /**
     * Created once in init; it is shown while an upload runs and dismissed when the chain ends
     * with CACHED_IMAGE__STORE or with a failure.
     */
    protected ProgressDialog mLoadingProgress;
    /**
     * Passed to RetryDialog as the id of the retry when an upload call fails without a readable
     * message.
     */
    private final int IMAGE_UPLOAD_RETRY = 10;

    /**
     * Sends the given CSS style for the current domain through DataStore. On success it redraws
     * and asks the activity to reload its data from the network. On failure it shows a toast,
     * unless the base listener has already handled the error.
     */
    protected void setCssStyleHeaderBackground(String cssStyle){
        ResponseListener listener = new ContextResponseListener(getContext()) {
            @Override
            public void onSuccess(Object response){
                super.onSuccess(response);
                updateUi();
                mParentActivity.requestFromNet();
            }

            @Override
            public boolean onFailure(int errCode, Object error, RestCall restCall){
                if( ! super.onFailure(errCode,error,restCall)){
                    String msg = DesignHeaderBackgroundView.this.getResources().getString(R.string.messages_unable_to_perfom);
                    // A non-empty String error from the server becomes the toast text; any other
                    // error falls back to the generic "unable to perform" message.
                    if (error!=null && error instanceof String && !TextUtils.isEmpty((String)error)){
                        msg = error.toString();
                        ErrorDialog.toastMessage(DesignHeaderBackgroundView.this.getContext(), msg);
                    } else {
                        ErrorDialog.toastMessage(DesignHeaderBackgroundView.this.getContext(), msg);
                    }
                }
                // Always reports the failure as handled, so nothing else reacts to it.
                return true;
            }
        };
        DataStore.getInstance().setHeaderCssStyle(listener, TelnamesApp.getCurrentDomain(), cssStyle);
    }

    /**
     * Turns an image URI into a local file path, passes it through ImageUtils.RotateBitmap, which
     * returns the path to upload, and then uploads it; a null URI does nothing.
     */
    private void setSelectedImageFromUri(Uri imageUri) {

        String imageAbsolutePath = "";

        if (imageUri != null) {

            if (imageUri.isAbsolute()) {
                // Only "content" URIs are looked up in the MediaStore; any other absolute scheme
                // is treated as a file URI.
                if (imageUri.getScheme().equals("content")) {
                    // content uri: look up the file path in the media store
                    String[] proj = {MediaStore.Images.ImageColumns.DATA,
                            MediaStore.Images.ImageColumns._ID,
                            MediaStore.Images.ImageColumns.ORIENTATION};
                    // managedQuery ties the cursor's lifecycle to the activity, so it is not
                    // closed here.
                    Cursor cursor = mParentActivity.managedQuery(imageUri, proj, null, null, null);

                    int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // Checked before reading: a missing DATA column or an empty result aborts with
                    // a toast rather than letting cursor.getString fail.
                    if (column_index < 0 || !cursor.moveToFirst()) {
                        ErrorDialog.toastMessage(getContext(), getContext().getString(R.string.error_image_upload_failed_no_retry));
                        return;
                    }
                    // Throws IllegalArgumentException if the cursor has no _ID column.
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);

                    imageAbsolutePath = cursor.getString(column_index);
                    imageAbsolutePath = ImageUtils.RotateBitmap(getContext(), imageAbsolutePath, imageUri);
                } else {
                    // file uri: use its path directly
                    imageAbsolutePath = imageUri.getPath();
                    imageAbsolutePath = ImageUtils.RotateBitmap(getContext(), imageAbsolutePath, imageUri);
                }
            }

            // A null path from RotateBitmap is reported as an out-of-memory error, and System.gc
            // asks the VM to reclaim memory.
            if (imageAbsolutePath == null) {
                ErrorDialog.showError(getContext(), R.string.error_image_outofmemory);
                System.gc();
            } else {
                uploadImage(imageAbsolutePath);
            }
        }
    }

    /**
     * Chooses between the "no background" message and the image views, then loads the image
     * through the cache.
     */
    protected void updateUi() {
        if (mDesignProperties!=null){
            mRemoteImageUrl = mDesignProperties.getHeaderBackgroundImage();
        }

        // The placeholder shows when the URL is empty or the literal text "null" in any case (for
        // example "NULL"), when there are no properties, or when the advanced header background is
        // off.
        if (TextUtils.isEmpty(mRemoteImageUrl) || "null".equalsIgnoreCase(mRemoteImageUrl) || mDesignProperties==null ||( mDesignProperties.useAdvancedHeaderBackground()==false )){
            mNoBackgroundMessage.setVisibility(View.VISIBLE);
            mPhotoImage.setVisibility(View.GONE);
            mPhotoContainer.setVisibility(View.GONE);
            mDeleteBackground.setVisibility(View.GONE);
            mBackgroundMessage.setVisibility(View.GONE);
        } else {
            mNoBackgroundMessage.setVisibility(View.GONE);
            mPhotoImage.setVisibility(View.VISIBLE);
            mPhotoContainer.setVisibility(View.VISIBLE);
            mDeleteBackground.setVisibility(View.VISIBLE);
            mBackgroundMessage.setVisibility(View.VISIBLE);

            populatePhotoImage(mRemoteImageUrl,true);
        }
    }

    /**
     * Both constructors cast the context to DesignActivity, so inflating this view in any other
     * context throws ClassCastException.
     */
    public DesignHeaderBackgroundView(Context context) {
        super(context);
        mParentActivity = (DesignActivity) context;
        init();
    }

    public DesignHeaderBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mParentActivity = (DesignActivity) context;
        init();
    }

    /**
     * Inflates the layout into this view, wires the three buttons to onClick and creates the
     * upload progress dialog.
     */
    public void init() {
        mLayoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mLayoutInflater.inflate(R.layout.view_design_header_background, this);

        mTakePhotoButton = (LinearLayout) findViewById(R.id.design_header_take_photo);
        mPhotoFromLibraryButton = (LinearLayout) findViewById(R.id.design_header_image_from_library);

        mPhotoImage = (LoadableImageView) findViewById(R.id.profile_header_image_loader);
        mPhotoContainer = findViewById(R.id.profile_header_image_loader_container);
        mLoadingProgress = ErrorDialog.getLoadingDialog(mParentActivity, R.string.uploading_image);
        mBackgroundMessage = (TextView) findViewById(R.id.design_header_image_message);
        mNoBackgroundMessage = (TextView) findViewById(R.id.design_header_no_image_message);

        mDeleteBackground = (Button)findViewById(R.id.design_delete_header_background);

        mTakePhotoButton.setOnClickListener(this);
        mPhotoFromLibraryButton.setOnClickListener(this);
        mDeleteBackground.setOnClickListener(this);

        // When the app cache directory for "images" is unavailable, the temp file goes to the root
        // of external storage.
        File dir = ImageUtils.getCacheDir(getContext(), "images");
        if (dir == null) {
            dir = Environment.getExternalStorageDirectory();
        }
        mFileTemp = new File(dir, TEMP_PHOTO_FILE_NAME);
    }

    /**
     * Must be called before the delete button is used, because deleteBackgroundImage dereferences
     * mDesignProperties.
     */
    public void setDesignProperties(DesignProperties aDesignProperties ){
        mDesignProperties = aDesignProperties;
        updateUi();
    }

    // strips the "small" thumbnail marker from the url, keeping the extension
    private String getBackgroundUrl(String backgroundThumbnailUrl) {
        // Example: "a/photo_small.jpg" becomes "a/photo_.jpg". No match, or a match at index 0,
        // returns the input unchanged.
        int indSt = backgroundThumbnailUrl.lastIndexOf("small.");
        if (indSt > 0) {
            int indFsh = indSt + 5;
            int len = backgroundThumbnailUrl.length();
            backgroundThumbnailUrl = backgroundThumbnailUrl.substring(0, indSt)
                    + backgroundThumbnailUrl.substring(indFsh, len);
        }
        return backgroundThumbnailUrl;
    }

    /**
     * Matches the clicked view by reference against the three button fields; clicks on other views
     * are ignored.
     */
    @Override
    public void onClick(View v) {
        if( v==mTakePhotoButton){
            takePhoto();
        } else if( v==mPhotoFromLibraryButton){
            loadPhotoFromStorage();
        } else if( v==mDeleteBackground){
            deleteBackgroundImage();
        }
    }

    /**
     * Clears the background only by sending the default CSS style from mDesignProperties; the
     * stored image URL is left untouched.
     */
    protected void deleteBackgroundImage(){
        setCssStyleHeaderBackground(mDesignProperties.resetCssStyleToDefault());
    }

    /**
     * Web URLs are downloaded with Volley's ImageLoader, saved to a file and then uploaded; other
     * paths are uploaded directly. Both routes register this view as the listener, so
     * onJsonOpSuccessful continues the chain.
     */
    private void uploadImage(String absolutePath) {
        if (absolutePath!=null && absolutePath.startsWith("http")){ //fetch file from web
            mLoadingProgress.show();
            ImageLoader loader = TelnamesApp.getImageLoader();
            loader.get(absolutePath,new ImageLoader.ImageListener(){
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    mLoadingProgress.dismiss();
                    ErrorDialog.toastMessage(getContext(),getContext().getString(R.string.error_image_upload_failed_no_retry));
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                    mLoadingProgress.dismiss();
                    // Volley calls onResponse once straight away with a null bitmap on a cache
                    // miss. This check ignores that call and waits for the one that carries the
                    // image.
                    if (imageContainer.getBitmap()!=null){
                        File imagePath = ImageUtils.saveBmpToFile(getContext(),imageContainer.getBitmap());
                        if (imagePath!=null){
                            // The dialog is shown again here because the download callback
                            // dismissed it.
                            mLoadingProgress.show();
                            RestCallBuilder.buildAndSend(Method.IMAGE__UPLOAD, new UploadImageContentBuilder(imagePath), new RenterioImageParser(), DesignHeaderBackgroundView.this, DesignHeaderBackgroundView.this);
                        } else {
                            ErrorDialog.toastMessage(getContext(),getContext().getString(R.string.error_image_upload_failed_no_retry));
                        }
                    }
                }
            });
        } else { // file from local storage
           File imagePath = new File(absolutePath);
           mLoadingProgress.show();
           RestCallBuilder.buildAndSend(Method.IMAGE__UPLOAD, new UploadImageContentBuilder(imagePath), new RenterioImageParser(), this, this);
        }
    }

    /**
     * Saves the uploaded image URL for the current domain. On success it records the URL, switches
     * the CSS style to use the header background and redraws; failures are handled as in
     * setCssStyleHeaderBackground.
     */
    protected void storeBackgroundImage(final String backgroundUrl){
        ResponseListener listener = new ContextResponseListener(getContext()) {
            @Override
            public void onSuccess(Object response){
                super.onSuccess(response);
                mRemoteImageUrl = backgroundUrl;
                setCssStyleHeaderBackground(mDesignProperties.resetCssStyleToUseHeaderBackground());
                updateUi();
            }

            @Override
            public boolean onFailure(int errCode, Object error, RestCall restCall){
                if( ! super.onFailure(errCode,error,restCall)){
                    String msg = DesignHeaderBackgroundView.this.getResources().getString(R.string.messages_unable_to_perfom);
                    if (error!=null && error instanceof String && !TextUtils.isEmpty((String)error)){
                        msg = error.toString();
                        ErrorDialog.toastMessage(DesignHeaderBackgroundView.this.getContext(), msg);
                    } else {
                        ErrorDialog.toastMessage(DesignHeaderBackgroundView.this.getContext(), msg);
                    }
                }
                return true;
            }
        };

        DataStore.getInstance().setHeaderBackgroundImage(listener, TelnamesApp.getCurrentDomain(), backgroundUrl);
    }

    /**
     * Each capture gets a new timestamped file, and EXTRA_OUTPUT asks the camera app to write the
     * full image there. mFileTemp then points where startCropImage will read. Without a camera app
     * the failure is only logged.
     */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File dir = ImageUtils.getCacheDir(getContext(), "images");
        final String picName = "tigo_header_background" + System.currentTimeMillis() +".jpg";
        if (dir == null) {
            dir = Environment.getExternalStorageDirectory();
        }
        mFileTemp = new File(dir, picName);

        try {
            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileTemp));
            intent.putExtra("return-data", true);
            mParentActivity.startActivityForResult(intent, HEADER_TAKE_PICTURE);
        } catch (ActivityNotFoundException ex) {
            Log.d("DesignHeader", "cannot take picture", ex);
        }
    }

    /**
     * Asks for any image type; the result comes back as HEADER_LOAD_PICTURE and is copied into
     * mFileTemp.
     */
    private void loadPhotoFromStorage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
         mParentActivity.startActivityForResult(intent, HEADER_LOAD_PICTURE);
    }

    /**
     * Decodes mFileTemp only to check its size, rejects images smaller than 490x291, and otherwise
     * opens CropImage with a 490x291 output.
     */
    private void startCropImage() {
        Bitmap myBitmap = null;
        try{
            // An OutOfMemoryError is swallowed and leaves myBitmap null.
            myBitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
        }
        catch (OutOfMemoryError e){
        };

        // The crop starts when decoding failed (null) or when the width is at least 490 and the
        // height at least 291. Example: 800x600 opens the cropper; 480x600 shows the "too small"
        // toast.
        if ( ! ((myBitmap!=null) && ((myBitmap.getWidth()<490) || (myBitmap.getHeight()<291))) ) {
            Intent intent = new Intent(getContext(), CropImage.class);
            intent.putExtra("image-path", mFileTemp.getPath());
            intent.putExtra("scale", true);
            intent.putExtra("outputX", 490);
            intent.putExtra("outputY", 291);
            intent.putExtra("aspectX", 49);
            intent.putExtra("aspectY", 29);

            mParentActivity.startActivityForResult(intent, HEADER_CROP_PICTURE);
        } else { //if image too small for the header
            Toast toast = Toast.makeText(mParentActivity, R.string.header_background_error_small_image, Toast.LENGTH_LONG);
            toast.show();
        }
        // The decoded pixels were needed only for the size check, so they are freed straight away.
        if (myBitmap!=null) {
            myBitmap.recycle();
        }
    }

    /**
     * Request codes passed to startActivityForResult; onActivityResult dispatches on them, so the
     * three values must stay distinct.
     */
    public static final int HEADER_TAKE_PICTURE = 10;
    public static final int HEADER_LOAD_PICTURE = 11;
    public static final int HEADER_CROP_PICTURE = 12;
    /**
     * Temp image shared across steps: the camera writes to it, a gallery pick is copied into it,
     * the cropper receives its path and the crop result is decoded from it.
     */
    private File mFileTemp;


    /**
     * Runs only when the hosting activity forwards its results here, since every request was
     * started on mParentActivity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap myBitmap = null;
        switch (requestCode) {

            case HEADER_TAKE_PICTURE:
                if (resultCode == Activity.RESULT_OK) {
                    startCropImage();
                }
                break;

            case HEADER_LOAD_PICTURE:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // The picked content URI is copied into mFileTemp so the cropper gets a
                        // file path. Any exception, including a null intent, is logged and the
                        // crop is not started.
                        InputStream inputStream = mParentActivity.getContentResolver().openInputStream(data.getData());
                        FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
                        copyStream(inputStream, fileOutputStream);
                        fileOutputStream.close();
                        inputStream.close();
                        startCropImage();

                    } catch (Exception e) {
                        Log.e("DesinHeader", "Error while creating temp file", e);
                    }
                }
                break;

            case HEADER_CROP_PICTURE:
                String path = "";
                // Returns early when the crop result carries no image-path extra; the bitmap is
                // then decoded from mFileTemp, not from that path.
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        path = data.getStringExtra("image-path");
                        if (path == null) {
                            return;
                        }
                        myBitmap = BitmapFactory.decodeFile(mFileTemp.getPath());

                        if (myBitmap!=null ) {
                            // Size is checked again after cropping, because the cropped image can
                            // be smaller than the original.
                            if ((myBitmap.getWidth()<490) || (myBitmap.getHeight()<291)){ //if image too small for the header
                                Toast toast = Toast.makeText(mParentActivity, R.string.header_background_error_small_image, Toast.LENGTH_LONG);
                                toast.show();
                            }    else {
                                // The bitmap is inserted into the MediaStore to get a content URI,
                                // which setSelectedImageFromUri resolves back to a file path for
                                // upload.
                                Uri uri = DesignHeaderBackgroundView.this.getImageUri(getContext(),myBitmap);
                                setSelectedImageFromUri(uri);
                            }
                        }
                    }
                }

            // The crop case has no break and falls through to here, so the bitmap decoded above is
            // recycled after use.
            default:

                if (myBitmap!=null) {
                    myBitmap.recycle();
                }
                break;

        }
    }

    /**
     * Copies in 1 KB chunks until read returns -1. Neither stream is closed here, so the caller
     * must close both.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[1024]; // Adjust if you want
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * The returned URI comes from MediaStore.Images.Media.insertImage, which stores the bitmap in
     * the device gallery under the title "Telnames".
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.PNG, 90, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Telnames", null);
        return Uri.parse(path);
    }

    /**
     * Drives the upload chain one call at a time: IMAGE__UPLOAD, then IMAGE__GET_UPLOAD_STATUS,
     * then CACHED_IMAGE__STORE, then storeBackgroundImage. The progress dialog stays up until the
     * last step, and any other method is ignored.
     */
    @Override
    public void onJsonOpSuccessful(RestCall<Method> restCall) {
        ImageParser parser = new ImageParser();

        switch (restCall.getRemoteMethod()) {
            case IMAGE__UPLOAD:
                RestCallBuilder.buildAndSend(Method.IMAGE__GET_UPLOAD_STATUS, new EmptyContentBuilder(), new RenterioBaseParser() , this, this );
                break;

            case IMAGE__GET_UPLOAD_STATUS:
                // The cached store is sent with the values 2048, 1536 and 3 * 1024 * 1024 =
                // 3145728, and with the ImageParser created above.
                RestCallBuilder.buildAndSend(Method.CACHED_IMAGE__STORE, new CachedImageStoreContentBuilder(2048, 1536, 3 * 1024 * 1024), parser, this, this);
                break;

            case CACHED_IMAGE__STORE:
                if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
                    mLoadingProgress.dismiss();
                }
                // Gets back the same ImageParser instance that was passed with
                // CACHED_IMAGE__STORE, now filled with the image location.
                ImageParser parseData = (ImageParser) restCall.getParser();
                storeBackgroundImage(parseData.getImageLocation());
        }
    }

    /**
     * A true isCache loads through the domain image request; false loads directly into the view.
     * updateUi always passes true.
     */
    public void populatePhotoImage(String url, boolean isCache) {
        mPhotoImage.setVisibility(View.VISIBLE);
        mPhotoContainer.setVisibility(View.VISIBLE);
        if (isCache) {
            NetUtils.asyncDomainImageRequestByUrl(mPhotoImage, url, isCache);
        } else {
            NetUtils.populateImageViewByUrl(mParentActivity, mPhotoImage, url);
        }
    }

    @Override
    public void onJsonOpFailure(int errCode, RestCall restCall) {
        // Dismisses the dialog on any failed step so the user is not left with a spinner.
        if (mLoadingProgress != null && mLoadingProgress.isShowing()) {
            mLoadingProgress.dismiss();
        }
        if (TelnamesApp.DEBUG_MODE && restCall != null && restCall.getRemoteMethod() != null) {
            AppLog.d("image upload call failed " + restCall.getRemoteMethod().toString());
        }
        // The placeholder is not a String, so unless a parser supplies a message the code falls
        // through to the retry dialog.
        Object o = new Object();
        String message = "";
        if ( restCall!=null && restCall.getParser()!=null ){
            if ( restCall.getParser() instanceof RenterioImageParser ) {
                o = ((RenterioImageParser)(restCall.getParser())).getMessage();
            }

            // Checked after the RenterioImageParser case, so a parser matching both takes its
            // message from this cast.
            if ( restCall.getParser() instanceof ImageParser) {
                o = ((ImageParser)(restCall.getParser())).getMessage();
            }
        }

        // A non-empty server message is only shown as a toast. Otherwise RetryDialog receives the
        // failed restCall, so the same call can be sent again.
        if (o!=null && o instanceof String && !TextUtils.isEmpty((String)o) ) {
            message = (String)o;
            ErrorDialog.toastMessage(getContext(),message);
        } else {
            RetryDialog.create(mParentActivity, IMAGE_UPLOAD_RETRY, R.string.error_image_upload_failed ,false, restCall).show();
        }
    }
}
