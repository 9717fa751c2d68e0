/*
 * Exercises the gallery-image list, the image editor and the page-video editor against the stub
 * server, reaching each from the dashboard. Static helpers drive the UI: openDashboard and openRow
 * navigate, drag sends finger events, and cameraTakesPicture and libraryGivesPicture take the
 * place of the apps that return pictures. seed and held replace and read the server's lists under
 * a lock on server. MediaStoreStandIn keeps a static list of files whose 1-based index is the last
 * segment of each content Uri it issues, so add and file must agree on that numbering.
 */
package com.renterio.telnames.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyvafen.tel.R;
import com.renterio.telnames.JobTestSupport;

/** J25-J28 (gallery images) and J31-J32 (page video), from the dashboard. */
public class GalleryJobsTest extends JobTestSupport {


    /** Logs in, opens the dashboard from the hub, and gives it. */
    static ProfileActivity openDashboard() {
        WelcomeScreenActivity hub = openHub(DOMAIN);
        // The hub's dashboard entry starts ProfileActivity, which startNext hands back.
        hub.findViewById(R.id.welcome_dashboard).performClick();
        return startNext(hub, ProfileActivity.class);
    }

    static <T extends Activity> T openRow(ProfileActivity dashboard, int rowId, Class<T> type) {
        // Clicks the row and returns the next activity the dashboard started, as the given type.
        dashboard.findViewById(rowId).performClick();
        return startNext(dashboard, type);
    }

    static Map<String, Object> item(Object... pairs) {
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        // Arguments alternate key and value. An odd count fails on the last key, and a non-String
        // key fails its cast; LinkedHashMap keeps the given order.
        for (int i = 0; i < pairs.length; i += 2) {
            item.put((String) pairs[i], pairs[i + 1]);
        }
        return item;
    }

    /** Replaces what the server holds in the list with the given items. */
    void seed(List<Map<String, Object>> list, List<Map<String, Object>> items) {
        synchronized (server) {
            // Clear and add run under one lock, so the app never sees a half-replaced list.
            list.clear();
            list.addAll(items);
        }
    }

    /** The given field of every item the server holds in the list. */
    List<Object> held(List<Map<String, Object>> list, String field) {
        List<Object> values = new ArrayList<Object>();
        synchronized (server) {
            // The values are copied under the lock; an item without the field adds null.
            for (Map<String, Object> item : list) {
                values.add(item.get(field));
            }
        }
        return values;
    }

    private List<Map<String, Object>> seedImages(int count) {
        List<Map<String, Object>> images = new ArrayList<Map<String, Object>>();
        for (int i = 1; i <= count; i++) {
            // Items get apiIds 901, 902 and so on, captions "Picture 1" and up, and display 2.
            images.add(item("apiId", 900 + i, "imageUrl", "", "uri", "", "caption", "Picture " + i, "display", 2,
                    "global", true));
        }
        seed(server.domain(DOMAIN).images, images);
        return images;
    }

    /** The texts of the given view in the list's shown rows. */
    static List<String> rowTexts(ListView list, int textId) {
        List<String> texts = new ArrayList<String>();
        // Only rows currently laid out as children are read, so a list longer than the screen
        // yields just its visible rows.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Drags the row at from by its grabber onto the row at to, as a finger does. */
    static void drag(ListView list, int from, int to) {
        View grabber = list.getChildAt(from).findViewById(R.id.drag_grabber);
        Rect rect = new Rect();
        grabber.getDrawingRect(rect);
        // The grabber's rect is moved into list coordinates so the events land on it.
        list.offsetDescendantRectToMyCoords(grabber, rect);
        View target = list.getChildAt(to);
        // Three y positions: the grabber's centre, halfway to the target's top, and the target's
        // middle. For example, a centre at 20 and a target with top 200 and height 100 give 20,
        // 110 and 250.
        int[] ys = {rect.centerY(), (rect.centerY() + target.getTop()) / 2, target.getTop() + target.getHeight() / 2};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < actions.length; i++) {
            // All three events share the down time and are 50 ms apart; each is recycled after
            // dispatch.
            MotionEvent event = MotionEvent.obtain(time, time + i * 50, actions[i], rect.centerX(), ys[i], 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** A JPEG of the given size, as a camera writes it. */
    static void writePicture(File file, int width, int height) {
        // Written with AWT and ImageIO, since the test runs on the JVM; the parent directories are
        // created first.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(0, 0, width, height);
        g.dispose();
        try {
            file.getParentFile().mkdirs();
            ImageIO.write(image, "jpg", file);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The device's media store: the camera intent's file output is scanned into it (as the
     * platform does for apps targeting below API 30), and the picker hands back its content Uris,
     * each with the picture's file path in the DATA column.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        private static final List<File> FILES = new ArrayList<File>();

        static Uri add(File file) {
            FILES.add(file);
            // The Uri ends with the list size, the 1-based index of the file just added; for
            // example, the second file gives .../media/2.
            return Uri.parse("content://" + MediaStore.AUTHORITY + "/external/images/media/" + FILES.size());
        }

        static File file(Uri uri) {
            // The inverse of add: a last segment that is not a number, or is out of range, throws.
            return FILES.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
        }

        @Override
        public boolean onCreate() {
            FILES.clear();
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // The camera's output path is scanned in here, and the resulting Uri becomes the one
            // file() resolves later.
            out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Always one row: DATA is the absolute path, _ID is the Uri's last segment, and other
            // columns are "0".
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = projection[i].equals(MediaStore.Images.Media.DATA) ? file(uri).getAbsolutePath()
                        : projection[i].equals(MediaStore.Images.Media._ID) ? uri.getLastPathSegment() : "0";
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opened read-only, which is enough for the app to read the picked or taken picture.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // insert, delete and update change nothing here; files enter only through add.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void startMediaStore() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    /** The camera the screen started takes a 640x480 picture into the output it was given. */
    static void cameraTakesPicture(Activity screen) {
        Intent capture = waitForStarted(screen);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(MediaStoreStandIn.file(output), 640, 480);
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** The user picks a 640x480 picture from the library the screen opened. */
    static void libraryGivesPicture(Activity screen) {
        Intent pick = waitForStarted(screen);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // uptimeMillis in the name keeps each picked file distinct.
        File file = new File(screen.getFilesDir(), "DCIM/picked" + SystemClock.uptimeMillis() + ".jpg");
        writePicture(file, 640, 480);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(MediaStoreStandIn.add(file)));
    }

    /** Waits until the image view shows a picture of the given size (not the placeholder). */
    static void waitForPicture(View loadable, int width, int height) {
        ImageView photo = (ImageView) loadable.findViewById(R.id.photo_image);
        // Only a BitmapDrawable with both dimensions matching counts, so a placeholder or
        // half-loaded image does not pass.
        waitFor("the picture", () -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == width
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getHeight() == height);
    }

    /** Waits until the screen's loading dialog is gone. */
    static void waitForLoaded() {
        // Assumes a dialog has been shown; the wait ends once the latest one is dismissed.
        waitFor("the screen loaded", () -> !latestDialog().isShowing());
    }

    static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        // A missing view fails with its resource name instead of a NullPointerException.
        assertNotNull("not shown: " + screen.getResources().getResourceEntryName(id), view);
        view.performClick();
    }

    static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String alertMessage() {
        return shadowOf(latestAlert()).getMessage().toString();
    }

    /** Confirms the screen's delete dialog. */
    static void confirmDelete(Activity screen) {
        click(screen, R.id.action_bar_delete_item);
        // The delete dialog's positive button is pressed to confirm.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void j25GalleryList() {
        // Ten display-2 images plus one display-1 advert are seeded, so the list shows 10 while
        // the server holds 11.
        seedImages(10);
        synchronized (server) {
            server.domain(DOMAIN).images.add(item("apiId", 950, "imageUrl", "", "uri", "http://shop.example/",
                    "caption", "Advert", "display", 1, "global", true));
        }
        DomainImagesActivity gallery = openRow(openDashboard(), R.id.manage_domain_images, DomainImagesActivity.class);
        ListView list = gallery.getListView();
        waitFor("the gallery", () -> list.getAdapter().getCount() == 10);

        // The advert is no gallery image; at 10 images there is no add, only rearrange.
        assertEquals(Arrays.asList("Picture 1", "Picture 2", "Picture 3"), rowTexts(list, R.id.item_caption).subList(0, 3));
        // At ten images the add item is absent, while rearranging is still offered.
        assertNull(gallery.findViewById(R.id.add_domain_image_item));
        assertNotNull(gallery.findViewById(R.id.rearrange_items));
        assertEquals(11, held(server.domain(DOMAIN).images, "apiId").size());
    }

    @Test
    public void j26ReorderImagesByDrag() {
        seedImages(3);
        DomainImagesActivity gallery = openRow(openDashboard(), R.id.manage_domain_images, DomainImagesActivity.class);
        ListView list = gallery.getListView();
        waitFor("the gallery", () -> list.getChildCount() == 3);

        assertEquals(gallery.getString(R.string.tap_image_items),
                ((TextView) gallery.findViewById(R.id.domain_images_list_message)).getText().toString());
        // Rearrange mode shows the grabbers and changes the list message; the second click below
        // ends it.
        click(gallery, R.id.rearrange_items);
        waitFor("the grabbers", () -> list.getChildAt(0).findViewById(R.id.drag_grabber).getVisibility() == View.VISIBLE);
        assertEquals(gallery.getString(R.string.drag_drop_image_items),
                ((TextView) gallery.findViewById(R.id.domain_images_list_message)).getText().toString());
        // Dragging the first row onto the third gives the order 902, 903, 901, which is saved when
        // rearranging ends.
        drag(list, 0, 2);
        click(gallery, R.id.rearrange_items);

        waitFor("the new order", () -> held(server.domain(DOMAIN).images, "apiId").equals(Arrays.asList(902, 903, 901)));
        waitFor("the stored order shown", () -> rowTexts(list, R.id.item_caption)
                .equals(Arrays.asList("Picture 2", "Picture 3", "Picture 1")));
    }

    @Test
    public void j27AddImageWithCaption() {
        seedImages(1);
        DomainImagesActivity gallery = openRow(openDashboard(), R.id.manage_domain_images, DomainImagesActivity.class);
        ListView list = gallery.getListView();
        waitFor("the gallery", () -> list.getChildCount() == 1);

        click(gallery, R.id.add_domain_image_item);
        Intent started = waitForStarted(gallery);
        DomainImageAddEditActivity editor = start(DomainImageAddEditActivity.class, started);
        // No image yet: refused.
        click(editor, R.id.action_bar_add_item);
        assertEquals(editor.getString(R.string.error_domain_image_empty), alertMessage());
        assertNull(editor.findViewById(R.id.action_bar_delete_item));
        // A picture whose app gives no file for it: refused with a message.
        click(editor, R.id.image_from_library_item);
        shadowOf(editor).receiveResult(waitForStarted(editor), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://other.app/picture/1")));
        assertEquals(editor.getString(R.string.error_image_upload_failed_no_retry), ShadowToast.getTextOfLatestToast());

        click(editor, R.id.take_photo_item);
        cameraTakesPicture(editor);
        // The 640x480 camera picture is previewed at 80x60.
        waitForPicture(editor.findViewById(R.id.edit_image_loader), 80, 60);
        ((EditText) editor.findViewById(R.id.domain_image_caption)).setText("Our shop front");
        click(editor, R.id.action_bar_add_item);

        returnResult(gallery, started, editor);
        waitFor("the new image listed", () -> rowTexts(list, R.id.item_caption)
                .equals(Arrays.asList("Picture 1", "Our shop front")));
        assertEquals(Arrays.asList("Picture 1", "Our shop front"), held(server.domain(DOMAIN).images, "caption"));
        String url = (String) held(server.domain(DOMAIN).images, "imageUrl").get(1);
        synchronized (server) {
            // Stored within the gallery's 460x345 limit.
            byte[] stored = server.files.get(url.substring(server.baseUrl.length() - 1));
            assertNotNull(url, stored);
            try {
                BufferedImage image = ImageIO.read(new java.io.ByteArrayInputStream(stored));
                // 640x480 becomes 460x345, both at 4:3, since 460 * 480 / 640 = 345.
                assertEquals(460, image.getWidth());
                assertEquals(345, image.getHeight());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void j28DeleteImage() {
        seedImages(2);
        DomainImagesActivity gallery = openRow(openDashboard(), R.id.manage_domain_images, DomainImagesActivity.class);
        ListView list = gallery.getListView();
        waitFor("the gallery", () -> list.getChildCount() == 2);

        // Tapping a row opens the editor for that image, filled with its caption.
        list.getChildAt(0).performClick();
        Intent started = waitForStarted(gallery);
        DomainImageAddEditActivity editor = start(DomainImageAddEditActivity.class, started);
        assertEquals("Picture 1", ((EditText) editor.findViewById(R.id.domain_image_caption)).getText().toString());
        confirmDelete(editor);

        returnResult(gallery, started, editor);
        waitFor("the image gone", () -> rowTexts(list, R.id.item_caption).equals(Arrays.asList("Picture 2")));
        // Only the second image, 902, remains on the server.
        assertEquals(Arrays.asList(902), held(server.domain(DOMAIN).images, "apiId"));
    }

    private static EditText videoUrl(Activity screen) {
        return (EditText) screen.findViewById(R.id.video_url);
    }

    @Test
    public void j31SetOrReplaceVideo() {
        // With no video seeded, the editor opens empty with the first provider's radio button
        // checked.
        seed(server.domain(DOMAIN).videos, new ArrayList<Map<String, Object>>());
        ProfileActivity dashboard = openDashboard();
        DomainVideoAddEditActivity video = openRow(dashboard, R.id.manage_videos, DomainVideoAddEditActivity.class);
        waitForLoaded();
        assertTrue(((RadioButton) video.findViewById(R.id.telname_video_provider_youtube)).isChecked());

        // A link that is not of the chosen provider is refused.
        click(video, R.id.telname_video_provider_dailymotion);
        // A link of a different provider from the one chosen is refused with a field error and an
        // alert, and nothing is stored.
        videoUrl(video).setText("www.youtube.com/watch?v=abc123");
        click(video, R.id.action_bar_add_item);
        assertEquals(video.getString(R.string.video_provider_error_daily_motion), videoUrl(video).getError().toString());
        assertEquals(video.getString(R.string.error_required_fields_missing), alertMessage());
        assertTrue(held(server.domain(DOMAIN).videos, "apiId").isEmpty());

        videoUrl(video).setText("www.dailymotion.com/video/x7tgad0");
        click(video, R.id.action_bar_add_item);
        // The editor finishing marks the save as done, so the server lists are checked only after
        // it.
        waitFor("the video stored", () -> video.isFinishing());
        assertEquals(Arrays.asList("dailymotion"), held(server.domain(DOMAIN).videos, "provider"));
        assertEquals(Arrays.asList("www.dailymotion.com/video/x7tgad0"), held(server.domain(DOMAIN).videos, "videoUrl"));

        // Opened again it shows the stored video, and a new link replaces it.
        DomainVideoAddEditActivity again = openRow(dashboard, R.id.manage_videos, DomainVideoAddEditActivity.class);
        waitFor("the stored video", () -> videoUrl(again).getText().toString().equals("www.dailymotion.com/video/x7tgad0"));
        assertTrue(((RadioButton) again.findViewById(R.id.telname_video_provider_dailymotion)).isChecked());
        assertNotNull(again.findViewById(R.id.action_bar_delete_item));
        click(again, R.id.telname_video_provider_vimeo);
        videoUrl(again).setText("https://vimeo.com/76979871");
        click(again, R.id.action_bar_add_item);
        waitFor("the video replaced", () -> again.isFinishing());
        assertEquals(Arrays.asList("vimeo"), held(server.domain(DOMAIN).videos, "provider"));
        assertEquals(Arrays.asList("https://vimeo.com/76979871"), held(server.domain(DOMAIN).videos, "videoUrl"));
    }

    @Test
    public void j32DeleteVideo() {
        // One stored video is seeded, so the editor opens on it with delete available.
        seed(server.domain(DOMAIN).videos, Arrays.asList(item("apiId", 960, "videoUrl", "https://youtu.be/abc123",
                "provider", "youtube", "global", true, "value", "https://youtu.be/abc123")));
        DomainVideoAddEditActivity video = openRow(openDashboard(), R.id.manage_videos, DomainVideoAddEditActivity.class);
        waitFor("the stored video", () -> videoUrl(video).getText().toString().equals("https://youtu.be/abc123"));

        confirmDelete(video);
        // Confirming the delete finishes the editor and empties the server's video list.
        waitFor("the video deleted", () -> video.isFinishing());
        assertTrue(held(server.domain(DOMAIN).videos, "apiId").isEmpty());
    }
}
