/*
 * Drives the logo setup screen against the shared fake `server`, whose records and files are read
 * and written only while holding its lock. The logo is the record whose `serviceKeys` list
 * contains "photo-ssl". Its `value` is a host followed by a path, and that path is the key of the
 * picture's bytes in `server.files`. Each test acts through views and then polls with `waitFor`
 * until both the server and the screen match the step just taken.
 */
package com.renterio.telnames.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.cyvafen.tel.R;
import com.renterio.telnames.JobTestSupport;
import com.renterio.telnames.ui.widget.LoadableImageView;

/** Jobs J13 and J14: the page logo. */
public class LogoJobsTest extends JobTestSupport {

    @Before
    public void noRecords() throws ReflectiveOperationException {
        // Clearing the domain's records after resetting the store means `j13` starts with no logo
        // record at all.
        ContactsJobsTest.freshDataStore();
        synchronized (server) {
            server.domain(DOMAIN).records.clear();
        }
    }

    private Map<String, Object> logoRecord() {
        synchronized (server) {
            for (Map<String, Object> record : server.domain(DOMAIN).records) {
                if (((List<?>) record.get("serviceKeys")).contains("photo-ssl")) {
                    // Returns a shallow copy, so a caller keeps a snapshot that later server
                    // updates do not change.
                    return new LinkedHashMap<String, Object>(record);
                }
            }
        }
        // Null means no logo record exists yet, and the first `waitFor` in `j13` polls on exactly
        // that.
        return null;
    }

    private byte[] storedFile(Map<String, Object> logo) {
        String value = (String) logo.get("value");
        synchronized (server) {
            // The path starts at the first '/', so a value of the form host:port/files/x.jpg gives
            // "/files/x.jpg". The value must contain a '/'.
            return server.files.get(value.substring(value.indexOf('/')));
        }
    }

    /**
     * Writes a 40x30 JPEG of one colour and returns the exact bytes on disk, so the upload can be
     * compared byte for byte. `mkdirs` is needed because the library picture goes into a "library"
     * subfolder of the cache.
     */
    private static byte[] writePicture(File file, int colour) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return Files.readAllBytes(file.toPath());
    }

    /**
     * The screen takes the stored logo, offers to delete it and shows the picture, fetched from
     * "https://" + value.
     */
    private static void waitForLogoShown(LogoSetupActivity screen, Map<String, Object> record) {
        LoadableImageView logo = (LoadableImageView) screen.findViewById(R.id.profile_image_loader);
        waitFor("the logo shown", () -> record.get("apiId").equals(logo.getTag())
                && ("https://" + record.get("value")).equals(logo.getImageURL())
                && screen.findViewById(R.id.action_bar_delete_item) != null);
        ImageView image = (ImageView) logo.findViewById(R.id.photo_image);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        // Width 40 matches `writePicture`, so the bitmap shown is the uploaded picture.
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void j13SetLogoFromCameraThenLibrary() throws IOException {
        LogoSetupActivity screen = ContactsJobsTest.openFromDashboard(R.id.photo_item, LogoSetupActivity.class);
        // Runs pending main-thread work first, so the check that nothing can be deleted sees the
        // settled screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // No logo yet: nothing to delete.
        assertNull(screen.findViewById(R.id.action_bar_delete_item));

        Robolectric.setupContentProvider(GalleryJobsTest.MediaStoreStandIn.class, MediaStore.AUTHORITY);
        screen.findViewById(R.id.take_photo_item).performClick();
        Intent camera = waitForStarted(screen);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes the picture where it was asked to.
        byte[] photo = writePicture(GalleryJobsTest.MediaStoreStandIn.file(
                (Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), Color.RED);
        // The result must come after the file is written, because the screen reads the picture
        // when the result arrives.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent());
        waitFor("the logo stored", () -> logoRecord() != null);
        Map<String, Object> logo = logoRecord();
        assertArrayEquals(photo, storedFile(logo));
        waitForLogoShown(screen, logo);

        File picked = new File(screen.getCacheDir(), "library/picture.jpg");
        byte[] picture = writePicture(picked, Color.BLUE);
        screen.findViewById(R.id.image_from_library_item).performClick();
        Intent library = waitForStarted(screen);
        assertEquals(Intent.ACTION_GET_CONTENT, library.getAction());
        shadowOf(screen).receiveResult(library, Activity.RESULT_OK,
                new Intent().setData(GalleryJobsTest.MediaStoreStandIn.add(picked)));
        // This step waits on byte equality, not on the record existing, because the record is
        // already there from the camera step.
        waitFor("the new logo stored", () -> Arrays.equals(picture, storedFile(logoRecord())));
        // Still one logo, the same record, now showing the new picture.
        assertEquals(logo.get("apiId"), logoRecord().get("apiId"));
        waitForLogoShown(screen, logoRecord());
    }

    @Test
    public void j14DeleteLogo() throws IOException {
        String path;
        synchronized (server) {
            // Seeds a picture file whose path the record's `value` points to.
            path = "/files/seed-logo.jpg";
            server.files.put(path, new byte[] {1});
        }
        Map<String, Object> record = new LinkedHashMap<String, Object>();
        record.put("apiId", 31);
        record.put("terminal", true);
        record.put("value", "localhost:18443" + path);
        record.put("global", true);
        record.put("category", "");
        record.put("serviceKeys", new ArrayList<Object>(Arrays.asList("photo-ssl")));
        synchronized (server) {
            server.domain(DOMAIN).records.add(record);
        }
        LogoSetupActivity screen = ContactsJobsTest.openFromDashboard(R.id.photo_item, LogoSetupActivity.class);
        LoadableImageView logo = (LoadableImageView) screen.findViewById(R.id.profile_image_loader);
        waitFor("the delete item", () -> screen.findViewById(R.id.action_bar_delete_item) != null);
        // The tag shows the seeded record, with `apiId` 31, was loaded.
        assertEquals(31, logo.getTag());

        screen.findViewById(R.id.action_bar_delete_item).performClick();
        AlertDialog confirm = (AlertDialog) latestDialog();
        // The record is still present while the dialog is open, so deletion happens only after the
        // positive button is pressed.
        assertNotNull(logoRecord());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the screen to finish", screen::isFinishing);
        assertNull(logoRecord());
        // On deletion the result carries an empty Uri under "image_url".
        assertEquals(Uri.parse(""), shadowOf(screen).getResultIntent().getParcelableExtra("image_url"));
    }
}
