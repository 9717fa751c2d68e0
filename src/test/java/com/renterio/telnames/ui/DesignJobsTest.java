/*
 * Tests the page-design screen against the stub server's per-domain design map, with a content
 * provider in place of the device's media store so camera and picker results resolve to real files
 * in the app's cache. Each test seeds design keys through setDesign, opens the design screen from
 * the hub, and waits until mDesignProperties is set and no progress dialog is showing. It then
 * acts on the screen and waits until the server's design map holds the expected values. Pictures
 * are written as solid-colour PNGs of chosen sizes, so the screen's size handling can be driven,
 * as with the 400x291 header picture that is refused.
 */
package com.renterio.telnames.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import afzkl.development.mColorPicker.views.ColorPanelView;
import afzkl.development.mColorPicker.views.ColorPickerView;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.cyvafen.tel.R;
import com.renterio.telnames.JobTestSupport;

import eu.janmuller.android.simplecropimage.CropImage;

/** J37-J42: the page design, from the hub's Design. */
public class DesignJobsTest extends JobTestSupport {

    /** The device's media store: each row is a picture file in the app's cache. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Maps each row id to its file, in insertion order.
         */
        private final Map<Long, File> mFiles = new LinkedHashMap<Long, File>();

        @Override
        public boolean onCreate() {
            return true;
        }

        /** The picture's bytes are read and written through the resolver's streams for its Uri. */
        private Uri add(File file) {
            // A new id is the count plus one, so the first picture gets id 1, matching the id
            // appended to its Uri.
            long id = mFiles.size() + 1;
            mFiles.put(id, file);
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            ShadowContentResolver resolver = shadowOf(getContext().getContentResolver());
            // Each open makes a new stream on the same file, so what the test writes is what the
            // app reads, and the reverse.
            resolver.registerInputStreamSupplier(uri, () -> {
                try {
                    return new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    // The supplier cannot throw a checked exception, so a missing file surfaces as
                    // IllegalStateException.
                    throw new IllegalStateException(e);
                }
            });
            resolver.registerOutputStreamSupplier(uri, () -> {
                try {
                    return new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            });
            return uri;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The file is named after the id that add will give it; for example, the first insert
            // makes media1.img with id 1.
            return add(new File(getContext().getCacheDir(), "media" + (mFiles.size() + 1) + ".img"));
        }

        /** The scan of a file the app hands to the camera (MediaStore.scanFile). */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // arg is the scanned file's path; the Uri assigned to it comes back under
            // EXTRA_STREAM.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // An id with no file yields an empty cursor with the requested columns.
            File file = mFiles.get(ContentUris.parseId(uri));
            MatrixCursor cursor = new MatrixCursor(projection);
            if (file != null) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // DATA gets the file path, _ID gets the row id, and any other requested column
                    // gets 0.
                    row[i] = MediaStore.Images.Media.DATA.equals(projection[i]) ? file.getPath()
                            : MediaStore.Images.Media._ID.equals(projection[i]) ? ContentUris.parseId(uri) : 0;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Reports one row updated without changing anything.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Returns 1 only when the id was known; its file stays on disk.
            return mFiles.remove(ContentUris.parseId(uri)) != null ? 1 : 0;
        }

        @Override
        public String getType(Uri uri) {
            // Every row is reported as a PNG, whatever the file holds.
            return "image/png";
        }
    }

    private MediaStoreProvider mMedia;

    @Before
    public void deviceMediaStore() {
        // Registering under MediaStore.AUTHORITY routes the app's media store resolver calls here;
        // mMedia is kept so helpers can query the same instance directly.
        mMedia = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    private static void writePicture(File file, int width, int height, int colour) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The picture is one flat colour, red for camera shots and green for library pictures.
        picture.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private File pathOf(Uri uri) {
        // Resolves a media Uri to its file through the DATA column of the single row query
        // returns.
        Cursor row = mMedia.query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        return new File(row.getString(0));
    }

    /** The camera writes its picture where EXTRA_OUTPUT points. */
    private void takePicture(Intent camera, int width, int height) {
        // The camera's output Uri must be one this provider handed out, so pathOf can find the
        // file to write.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(pathOf(output), width, height, Color.RED);
    }

    /** A picture in the device's library, as the picker hands it back. */
    private Intent libraryPicture(int width, int height) {
        // The picture is written before the Intent is built, so the screen reads complete bytes
        // when it receives the result.
        Uri uri = mMedia.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        writePicture(pathOf(uri), width, height, Color.GREEN);
        return new Intent().setData(uri);
    }

    private static boolean idle() {
        // True when the latest dialog is not a ProgressDialog or is no longer showing, so waits
        // that include idle() do not finish in the middle of an upload.
        return !(latestDialog() instanceof ProgressDialog) || !latestDialog().isShowing();
    }

    private Object design(String key) {
        // The design map is read and written under the server lock, because the app updates it
        // from its own requests.
        synchronized (server) {
            return server.domain(DOMAIN).design.get(key);
        }
    }

    private void setDesign(String key, String value) {
        synchronized (server) {
            server.domain(DOMAIN).design.put(key, value);
        }
    }

    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private DesignActivity openDesign() {
        WelcomeScreenActivity hub = openHub(DOMAIN);
        hub.findViewById(R.id.welcome_design).performClick();
        DesignActivity design = startNext(hub, DesignActivity.class);
        // The design screen counts as ready once its properties are loaded and no progress dialog
        // is up.
        waitFor("the design loaded", () -> design.mDesignProperties != null && idle());
        return design;
    }

    private static void touch(View view, float x, float y) {
        // A down and an up at the same point, 10 ms apart, make a single tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void J37_backgroundImageFromCameraOrLibrary() {
        // colour4 starts non-empty, so seeing "#000000" afterwards shows that setting a photo
        // replaced it.
        setDesign("colour4", "#336699");
        DesignActivity design = openDesign();

        design.findViewById(R.id.design_take_photo).performClick();
        Intent camera = waitForStarted(design);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        takePicture(camera, 800, 600);
        shadowOf(design).receiveResult(camera, Activity.RESULT_OK, null);
        // The photo counts as stored once backgroundImage is non-empty, colour4 is "#000000" and
        // no upload dialog remains.
        waitFor("the photo stored", () -> !"".equals(design("backgroundImage")) && "#000000".equals(design("colour4")) && idle());
        String fromCamera = (String) design("backgroundImage");
        // The stored value is a URL on the stub server, so the picture was uploaded rather than
        // kept as a device path.
        assertTrue(fromCamera.startsWith(server.baseUrl));
        assertTrue(shown(design, R.id.profile_image_loader));
        assertTrue(shown(design, R.id.design_delete_background));
        assertFalse(shown(design, R.id.design_no_image_message));

        design.findViewById(R.id.design_image_from_library).performClick();
        Intent picker = waitForStarted(design);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(design).receiveResult(picker, Activity.RESULT_OK, libraryPicture(640, 480));
        // The wait is keyed on the URL changing away from the camera one, since both uploads land
        // on the same key.
        waitFor("the picture stored", () -> !fromCamera.equals(design("backgroundImage")) && idle());
        assertTrue(((String) design("backgroundImage")).startsWith(server.baseUrl));
    }

    @Test
    public void J38_backgroundImageFromTheGallery() {
        setDesign("colour4", "#336699");
        DesignActivity design = openDesign();
        design.findViewById(R.id.design_image_from_telnames).performClick();
        Intent opened = waitForStarted(design);
        // The start time bounds how long the gallery takes to show its bundled list: under 10
        // seconds.
        long start = System.currentTimeMillis();
        DesignTelnamesGallaryActivity gallery = start(DesignTelnamesGallaryActivity.class, opened);
        GridView grid = (GridView) gallery.findViewById(R.id.telnames_gallary);
        // the hard-coded list fails offline; the bundled one is shown
        waitFor("the gallery", () -> grid.getAdapter().getCount() == 4 && grid.getChildCount() == 4);
        assertTrue(System.currentTimeMillis() - start < 10000);

        // Starting at the first item, next, next and previous land on the second item, which is
        // why bg02.png is expected.
        grid.getChildAt(0).performClick();
        gallery.findViewById(R.id.gallary_item_next_button).performClick();
        gallery.findViewById(R.id.gallary_item_next_button).performClick();
        gallery.findViewById(R.id.gallary_item_previous_button).performClick();
        gallery.findViewById(R.id.gallary_item_set_bg_button).performClick();
        returnResult(design, opened, gallery);
        waitFor("the gallery image stored", () -> (server.baseUrl + "gallery/bg02.png").equals(design("backgroundImage"))
                && "#000000".equals(design("colour4")) && idle());
        assertTrue(shown(design, R.id.profile_image_loader));
    }

    /**
     * Set by openColour and read by pickAndAccept, so openColour must be called first in each
     * test.
     */
    private Intent mColourIntent;

    private DesignSelectColourActivity openColour(DesignActivity design, int button) {
        design.findViewById(button).performClick();
        mColourIntent = waitForStarted(design);
        return start(DesignSelectColourActivity.class, mColourIntent);
    }

    /** The user touches the picker's colour square and accepts. */
    private int pickAndAccept(DesignActivity design, DesignSelectColourActivity picker) {
        ColorPickerView square = (ColorPickerView) picker.findViewById(R.id.color_picker_view);
        // The touch lands a third of the way across and a quarter of the way down. The colour is
        // read back from the view afterwards, so the test does not depend on the exact value under
        // that point.
        touch(square, square.getWidth() / 3f, square.getHeight() / 4f);
        int picked = square.getColor();
        picker.findViewById(R.id.action_bar_add_item).performClick();
        returnResult(design, mColourIntent, picker);
        return picked;
    }

    private static String hex(int colour) {
        // Drops the alpha byte and prints six upper-case hex digits; for example, 0xFF336699 gives
        // "#336699".
        return String.format("#%06X", colour & 0xFFFFFF);
    }

    @Test
    public void J39_backgroundColour() {
        // Starting with a background image and no colour shows that choosing a colour clears
        // backgroundImage.
        setDesign("colour4", "");
        setDesign("backgroundImage", server.baseUrl + "gallery/bg01.png");
        DesignActivity design = openDesign();

        // accepting with no colour moved is refused
        DesignSelectColourActivity picker = openColour(design, R.id.design_background_colour);
        picker.findViewById(R.id.action_bar_add_item).performClick();
        // Accepting before any touch is refused with an alert, and the picker stays open.
        assertEquals(picker.getString(R.string.error_no_colour_selected),
                shadowOf((AlertDialog) latestDialog()).getMessage().toString());
        assertFalse(picker.isFinishing());

        int picked = pickAndAccept(design, picker);
        // The stored colour is the picked one in #RRGGBB form, and backgroundImage becomes empty.
        waitFor("the colour stored", () -> hex(picked).equals(design("colour4")) && "".equals(design("backgroundImage")) && idle());
        assertEquals(picked, ((ColorPanelView) design.findViewById(R.id.selected_color_panel)).getColor());
        assertTrue(shown(design, R.id.selected_color_panel));
        // With no image left, the delete button is hidden and the colour panel shown.
        assertFalse(shown(design, R.id.design_delete_background));
    }

    @Test
    public void J40_iconColour() {
        DesignActivity design = openDesign();
        int picked = pickAndAccept(design, openColour(design, R.id.design_icon_colour));
        // The icon colour goes into colour3 and switches cssStyle to custom_icon_colour.
        waitFor("the icon colour stored", () -> hex(picked).equals(design("colour3"))
                && "custom_icon_colour".equals(design("cssStyle")) && idle());
        assertEquals(picked, ((ColorPanelView) design.findViewById(R.id.selected_icon_color_panel)).getColor());
    }

    @Test
    public void J41_removeTheBackgroundImage() {
        // A gallery image is seeded, so the delete button is shown on open.
        setDesign("backgroundImage", server.baseUrl + "gallery/bg03.png");
        DesignActivity design = openDesign();
        assertTrue(shown(design, R.id.design_delete_background));
        design.findViewById(R.id.design_delete_background).performClick();
        // Deleting empties backgroundImage and hides the delete button once no dialog is showing.
        waitFor("the image removed", () -> "".equals(design("backgroundImage")) && !shown(design, R.id.design_delete_background) && idle());
        assertTrue(shown(design, R.id.design_no_image_message));
        assertTrue(shown(design, R.id.selected_color_panel));
    }

    @Test
    public void J42_headerBackgroundImage() {
        DesignActivity design = openDesign();
        design.findViewById(R.id.design_header_image_from_library).performClick();
        Intent picker = waitForStarted(design);
        shadowOf(design).receiveResult(picker, Activity.RESULT_OK, libraryPicture(980, 582));
        // A library picture for the header is not stored directly; the screen first starts the
        // crop screen.
        Intent cropping = waitForStarted(design);
        CropImage crop = start(CropImage.class, cropping);
        // the frame is left where it opens; OK
        ArrayList<View> ok = new ArrayList<View>();
        // The crop screen's OK button is found by its text, android.R.string.ok, in the window's
        // view tree.
        crop.getWindow().getDecorView().findViewsWithText(ok, crop.getString(android.R.string.ok), View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        returnResult(design, cropping, crop);
        // The cropped header is uploaded to the server and cssStyle becomes header_background.
        waitFor("the header stored", () -> ((String) design("headerBackgroundImage")).startsWith(server.baseUrl)
                && "header_background".equals(design("cssStyle")) && shown(design, R.id.design_delete_header_background) && idle());
        assertTrue(shown(design, R.id.profile_header_image_loader));

        design.findViewById(R.id.design_delete_header_background).performClick();
        // Removing the header image sets cssStyle back to "default".
        waitFor("the default style", () -> "default".equals(design("cssStyle")) && !shown(design, R.id.design_delete_header_background) && idle());
        assertTrue(shown(design, R.id.design_header_no_image_message));
    }

    @Test
    public void smallHeaderImageIsRefused() {
        DesignActivity design = openDesign();
        // The value is captured first, to show that a refused picture leaves it untouched.
        Object before = design("headerBackgroundImage");
        design.findViewById(R.id.design_header_take_photo).performClick();
        Intent camera = waitForStarted(design);
        // A 400x291 camera picture for the header is refused with the small-image toast.
        takePicture(camera, 400, 291);
        shadowOf(design).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(design.getString(R.string.header_background_error_small_image), ShadowToast.getTextOfLatestToast());
        // No crop screen or other activity is started for the refused picture.
        assertNull(shadowOf(design).getNextStartedActivity());
        assertEquals(before, design("headerBackgroundImage"));
    }
}
