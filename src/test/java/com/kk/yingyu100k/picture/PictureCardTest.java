/*
 * Tests the download controls of a picture card in PictureListActivity. It covers a download
 * through to the play button and opening the book, pause and continue, continue tapped while a
 * pause settles, the question asked on mobile data, and refusal when storage is short. setUp
 * clears earlier packages of both books with 500 MB free, then waits until the list has more than
 * one child and the last child carries a tag. slowServer catches a download midway by sending 100
 * bytes every 300 ms and pointing the app at itself through the yingyu100k.server property, and
 * TestServer.start() points it back. tearDown waits until no download or book opening of either
 * book is still running before the next test.
 */
package com.kk.yingyu100k.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.TestServer;
import com.kk.yingyu100k.activity.PictureBookActivity;
import com.kk.yingyu100k.activity.PictureListActivity;
import com.kk.yingyu100k.download.PictureBookDownloader;
import com.kk.yingyu100k.view.ConfirmDialog;
import com.kk.yingyu100k.view.MultiListView;
import com.kk.yingyu100k.view.PictureCardView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PictureCardTest {
    private static final String SUN = "picture_hello_sun";
    private static final String CAT = "picture_my_cat";

    private PictureListActivity activity;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.freshQueue();
        Picture.storage(500, SUN, CAT);
        activity = Robolectric.buildActivity(PictureListActivity.class).setup().get();
        final MultiListView list = (MultiListView) activity.findViewById(R.id.gv_picture_list);
        Picture.until(20, () -> list.getChildCount() > 1 && list.getChildAt(list.getChildCount() - 1).getTag() != null);
    }

    @After
    public void tearDown() throws Exception {
        TestServer.start();
        Picture.until(() -> PictureBookDownloader.getDownloadingList().isEmpty()
                && !PictureBookDownloader.isOpening(SUN) && !PictureBookDownloader.isOpening(CAT));
    }

    /** The card of a book as the list shows it. */
    private PictureCardView card(String res) {
        // Only the list's live children are searched, so a book with no card on screen raises an
        // AssertionError instead of returning null.
        MultiListView list = (MultiListView) activity.findViewById(R.id.gv_picture_list);
        int[] ids = { R.id.picture_list_item_child0, R.id.picture_list_item_child1, R.id.picture_list_item_child2 };
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : ids) {
                View card = list.getChildAt(i).findViewById(id);
                // A child without one of these ids gives null, so that child is skipped.
                if (card != null && res.equals(((PictureCardView) card).getResourceName())) {
                    return (PictureCardView) card;
                }
            }
        }
        throw new AssertionError("no card of " + res);
    }

    /** A tap on the download button: the cover flies, then the download is asked for. */
    private static void tapDownload(PictureCardView card) {
        card.downloadButton.performClick();
        // Without the second on the clock the download would not yet be asked for, and the checks
        // right after a tap would fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aDownloadGoesToDownloadedThroughTheBroadcastsAndThenOpensTheBook() throws Exception {
        Picture.network(ConnectivityManager.TYPE_WIFI);
        final PictureCardView card = card(SUN);
        assertEquals(View.VISIBLE, card.downloadButton.getVisibility());
        tapDownload(card);
        // The card learns of each step through broadcasts, so the wait runs the looper until play
        // shows.
        Picture.until(() -> card.playButton.getVisibility() == View.VISIBLE);
        assertTrue(PictureBookDownloader.isDownloaded(PictureBookDownloader.TYPE_PICTURE, SUN));
        assertEquals(View.GONE, card.pauseButton.getVisibility());

        card.playButton.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureBookActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(SUN, open.getStringExtra("book_resource"));
        assertEquals("Hello, Sun!", open.getStringExtra("book_name"));
        // This is the same display type that PictureBookTest sends when it opens the book.
        assertEquals(1, open.getIntExtra("display_type", 0));

        // a card bound again to the book while a new package of it lies on disk shows play, not its old buttons
        Files.copy(Paths.get("stubs/server/data/downloads/" + SUN + ".zip"),
                Paths.get(PictureBookDownloader.getRootPath() + "download/" + SUN + ".zip"));
        PictureCardView other = card(CAT);
        assertEquals(View.VISIBLE, other.downloadButton.getVisibility());
        // Binds the cat card to the sun card's private book info, so the same view is rebound to a
        // book whose package is on disk.
        other.bind(activity, ReflectionHelpers.getField(card, "pictureInfo"));
        assertEquals(View.VISIBLE, other.playButton.getVisibility());
        assertEquals(View.GONE, other.downloadButton.getVisibility());
        Files.delete(Paths.get(PictureBookDownloader.getRootPath() + "download/" + SUN + ".zip"));
    }

    /** A server that sends the package slowly, so that the pause comes while it downloads; the app uses it. */
    private static HttpServer slowServer() throws Exception {
        final byte[] zip = Files.readAllBytes(Paths.get("stubs/server/data/downloads/" + CAT + ".zip"));
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", exchange -> {
            // The full length is declared up front, so the reply looks complete but arrives
            // slowly: at 100 bytes every 300 ms, a 3000-byte package would take about 9 s.
            exchange.sendResponseHeaders(200, zip.length);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < zip.length; i += 100) {
                    out.write(zip, i, Math.min(100, zip.length - i));
                    out.flush();
                    Thread.sleep(300);
                }
            } catch (Exception e) {
                // the app went away
            }
        });
        // With a cached pool each request gets its own thread, so one sleeping handler does not
        // hold up another.
        slow.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        slow.start();
        // Port 0 lets the system pick a free port, and the property then points the app at it.
        System.setProperty("yingyu100k.server", "http://127.0.0.1:" + slow.getAddress().getPort());
        return slow;
    }

    @Test
    public void aPausedDownloadContinuesFromWhereItStopped() throws Exception {
        Picture.network(ConnectivityManager.TYPE_WIFI);
        HttpServer slow = slowServer();
        try {
            final PictureCardView card = card(CAT);
            tapDownload(card);
            // The download is already running right after the tap, before any data has been read.
            assertTrue(PictureBookDownloader.isDownloading(CAT));
            card.pauseButton.performClick();
            // "pausing" already shows continue; the download stops at its next read
            Picture.until(() -> card.continueButton.getVisibility() == View.VISIBLE
                    && PictureBookDownloader.isPaused(activity, CAT));
            assertEquals("已暂停", card.stateText.getText().toString());
            // After the pause the book is not marked as downloaded.
            assertFalse(PictureBookDownloader.isDownloaded(PictureBookDownloader.TYPE_PICTURE, CAT));

            // The test server serves the continued download, so it finishes quickly.
            TestServer.start();
            card.continueButton.performClick();
            Picture.until(() -> card.playButton.getVisibility() == View.VISIBLE);
            assertTrue(PictureBookDownloader.isDownloaded(PictureBookDownloader.TYPE_PICTURE, CAT));
        } finally {
            slow.stop(0);
        }
    }

    @Test
    public void continueTappedWhileThePauseSettlesStartsOnceItHasStopped() throws Exception {
        Picture.network(ConnectivityManager.TYPE_WIFI);
        HttpServer slow = slowServer();
        try {
            final PictureCardView card = card(CAT);
            tapDownload(card);
            card.pauseButton.performClick();
            // Only pending work runs and the clock does not move, so the pause has been asked for
            // while the slow download is still mid-read when continue is tapped.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, card.continueButton.getVisibility());
            TestServer.start();
            card.continueButton.performClick();
            // Either outcome ends the wait, and the assert below then requires the book to be
            // downloaded, so a continue that was dropped during the pause fails there.
            Picture.until(() -> card.playButton.getVisibility() == View.VISIBLE
                    || PictureBookDownloader.isPaused(activity, CAT));
            assertTrue(PictureBookDownloader.isDownloaded(PictureBookDownloader.TYPE_PICTURE, CAT));
        } finally {
            slow.stop(0);
        }
    }

    @Test
    public void onMobileDataTheDownloadAsksFirst() throws Exception {
        Picture.network(ConnectivityManager.TYPE_MOBILE);
        final PictureCardView card = card(CAT);
        tapDownload(card);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfirmDialog);
        assertEquals("当前使用的是移动网络，下载该绘本约需3M流量，确定下载吗？",
                ((TextView) dialog.findViewById(R.id.text_content)).getText().toString());
        // Until the dialog is answered, the download is neither running nor waiting.
        assertFalse(PictureBookDownloader.isDownloading(CAT) || PictureBookDownloader.isWaiting(CAT));
        dialog.findViewById(R.id.button_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(PictureBookDownloader.isDownloading(CAT) || PictureBookDownloader.isWaiting(CAT));

        // A second tap asks again, because the cancel is not remembered.
        tapDownload(card);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button_ok).performClick();
        // The pause button shows right after OK, before any data arrives.
        assertEquals(View.VISIBLE, card.pauseButton.getVisibility());
        Picture.until(() -> card.playButton.getVisibility() == View.VISIBLE);
    }

    @Test
    public void noDownloadWhenTheBookMayNotBeDownloaded() throws Exception {
        // not enough room on the storage: canDownload refuses, on Wi-Fi and after the mobile-data question
        Picture.storage(10);
        Picture.network(ConnectivityManager.TYPE_WIFI);
        PictureCardView card = card(CAT);
        tapDownload(card);
        assertFalse(PictureBookDownloader.isDownloading(CAT) || PictureBookDownloader.isWaiting(CAT));
        assertEquals(View.VISIBLE, card.downloadButton.getVisibility());

        Picture.network(ConnectivityManager.TYPE_MOBILE);
        tapDownload(card);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        // Lets the work that follows OK run before checking that it too was refused.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PictureBookDownloader.isDownloading(CAT) || PictureBookDownloader.isWaiting(CAT));
        assertEquals(View.VISIBLE, card.downloadButton.getVisibility());
    }
}
