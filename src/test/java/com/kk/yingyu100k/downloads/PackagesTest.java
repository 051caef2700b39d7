/*
 * Runs packages end to end against the test server: textbook packages are downloaded, paused,
 * continued and deleted from OfflinePackageActivity, and a dictionary from DictManagerActivity. It
 * also checks how PictureManagerActivity lists and deletes picture-book records. Each test waits
 * on visible button states or on the broadcasts collected in Downloads.seen, and checks the
 * resulting files under "kkyingyu100k" in the root from Downloads.setUp. The pause test briefly
 * points the server setting at a local gate server so that the pause wins the race.
 */
package com.kk.yingyu100k.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.TestServer;
import com.kk.yingyu100k.activity.DictManagerActivity;
import com.kk.yingyu100k.activity.OfflinePackageActivity;
import com.kk.yingyu100k.activity.PictureManagerActivity;
import com.kk.yingyu100k.download.PictureBookDownloader;
import com.kk.yingyu100k.provider.DownloadRecords;
import com.kk.yingyu100k.provider.SettingsStore;
import com.kk.yingyu100k.view.BookDownloadCardView;
import com.kk.yingyu100k.view.DictDownloadCardView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/** Textbook packages, dictionary packages and the picture-book manager. */
@RunWith(RobolectricTestRunner.class)
public class PackagesTest {

    /**
     * True only for View.VISIBLE, so both INVISIBLE and GONE count as hidden.
     */
    private static boolean shown(View card, int id) {
        return card.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The card of OfflinePackageActivity showing the book name. */
    private static BookDownloadCardView card(OfflinePackageActivity activity, String name) {
        LinearLayout content = (LinearLayout) activity.findViewById(R.id.download_content_id);
        // Cards sit in rows of two, so index i maps to row i/2 and column i%2. For example, i = 3
        // is the second card of row 1.
        for (int i = 0; i < content.getChildCount() * 2; i++) {
            View card = ((ViewGroup) content.getChildAt(i / 2)).getChildAt(i % 2);
            if (name.equals(((TextView) card.findViewById(R.id.tv_name)).getText().toString())) {
                return (BookDownloadCardView) card;
            }
        }
        // Failing with the name shows which card was missing.
        throw new AssertionError(name);
    }

    @Test
    public void aTextbookPackageDownloadsAndIsDeleted() throws Exception {
        File root = Downloads.setUp();
        SettingsStore.setBookId(RuntimeEnvironment.getApplication(), 101);
        final OfflinePackageActivity activity = Robolectric.buildActivity(OfflinePackageActivity.class).setup().get();
        final LinearLayout content = (LinearLayout) activity.findViewById(R.id.download_content_id);
        // Rows arrive after the book list loads, so the test waits for both rows before searching.
        Downloads.until(() -> content.getChildCount() == 2);
        assertEquals("人民教育出版社人教PEP版", ((TextView) activity.findViewById(R.id.tv_press_name)).getText().toString());
        final BookDownloadCardView card = card(activity, "人教PEP版 三年级上册");
        assertTrue(shown(card, R.id.btn_download));

        card.findViewById(R.id.btn_download).performClick();
        // The card switching to its update button marks the end of the download and unpacking.
        Downloads.until(() -> shown(card, R.id.btn_update));
        // The first two broadcasts are waiting, then start, and the last is a successful finish.
        // Steps in between are only checked for 100.
        assertEquals("download_waiting book_pep_3a", Downloads.seen.get(0));
        assertEquals("download_start book_pep_3a", Downloads.seen.get(1));
        assertTrue(Downloads.seen.contains("download_step book_pep_3a 100"));
        assertEquals("download_finished book_pep_3a true", Downloads.seen.get(Downloads.seen.size() - 1));
        File book = new File(root, "kkyingyu100k/book_pep_3a");
        assertTrue(new File(book, "pages.json").isFile() && new File(book, "6.png").isFile());
        // The downloaded zip is gone once its content is unpacked.
        assertFalse(new File(root, "kkyingyu100k/download/book_pep_3a.zip").exists());

        // A long press asks to delete the package, and the "yes" answer starts the deletion.
        card.performLongClick();
        Downloads.answer(true);
        Downloads.until(() -> shown(card, R.id.btn_download));
        assertFalse(book.exists());
        assertEquals("delete_finished book_pep_3a true", Downloads.seen.get(Downloads.seen.size() - 1));
    }

    @Test
    public void aPausedPackageContinuesFromWhereItStopped() throws Exception {
        File root = Downloads.setUp();
        // Half of the package was fetched before the pause.
        byte[] whole = Files.readAllBytes(new File("stubs/server/data/downloads/book_pep_3b.zip").toPath());
        File part = new File(root, "kkyingyu100k/download/book_pep_3b.zip.part");
        part.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(part);
        out.write(Arrays.copyOf(whole, whole.length / 2));
        out.close();
        SettingsStore.setBookId(RuntimeEnvironment.getApplication(), 101);
        final OfflinePackageActivity activity = Robolectric.buildActivity(OfflinePackageActivity.class).setup().get();
        final LinearLayout content = (LinearLayout) activity.findViewById(R.id.download_content_id);
        Downloads.until(() -> content.getChildCount() == 2);
        final BookDownloadCardView card = card(activity, "人教PEP版 三年级下册");
        assertTrue(shown(card, R.id.btn_continue));

        // Continue, and pause at once: the download stops with its part kept. A server that answers only
        // once the pause is asked makes sure that the rest does not arrive first.
        final CountDownLatch pauseAsked = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is then read back into the server
        // setting.
        HttpServer gate = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gate.createContext("/", exchange -> {
            try {
                // Holds each request until the pause has been asked, so no remaining bytes can
                // finish the download first.
                pauseAsked.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // 206 with length -1 sends headers and no body.
            exchange.sendResponseHeaders(206, -1);
            exchange.close();
        });
        gate.start();
        System.setProperty("yingyu100k.server", "http://127.0.0.1:" + gate.getAddress().getPort());
        card.findViewById(R.id.btn_continue).performClick();
        // Pausing straight after the click, while the request is still held by the gate, leads to
        // a pausing broadcast and then a paused one.
        PictureBookDownloader.pause("book_pep_3b");
        pauseAsked.countDown();
        Downloads.until(() -> Downloads.seen.contains("download_paused book_pep_3b"));
        gate.stop(0);
        // The gate is stopped and TestServer.start is called before the continue below.
        TestServer.start();
        assertTrue(Downloads.seen.contains("download_pauseing book_pep_3b"));
        assertTrue(shown(card, R.id.btn_continue));
        // The part file is never smaller than the half written before the pause.
        assertTrue(part.length() >= whole.length / 2);

        Downloads.seen.clear();
        card.findViewById(R.id.btn_continue).performClick();
        Downloads.until(() -> shown(card, R.id.btn_update));
        // After the clear, broadcasts 0 and 1 are waiting and start, so index 2 is the first step.
        String firstStep = Downloads.seen.get(2);
        assertTrue(firstStep, firstStep.startsWith("download_step book_pep_3b ")
                && Integer.parseInt(firstStep.substring(26)) >= 49);
        assertTrue(new File(root, "kkyingyu100k/book_pep_3b/pages.json").isFile());
    }

    @Test
    public void aDictionaryAsksOnMobileDataThenDownloadsAndIsDeleted() throws Exception {
        File root = Downloads.setUp();
        // On mobile data the download button first opens a confirm dialog.
        Downloads.network(ConnectivityManager.TYPE_MOBILE);
        DictManagerActivity activity = Robolectric.buildActivity(DictManagerActivity.class).setup().get();
        final DictDownloadCardView card = (DictDownloadCardView) activity.findViewById(R.id.relative_download_sylj);
        assertEquals("英汉词典", ((TextView) card.findViewById(R.id.dict_tv_name)).getText().toString());
        card.findViewById(R.id.dict_btn_download).performClick();
        Downloads.answer(false);
        // After "no", nothing is queued.
        assertTrue(PictureBookDownloader.getDownloadingList().isEmpty());

        card.findViewById(R.id.dict_btn_download).performClick();
        Downloads.answer(true);
        // The delete button alone is not enough: the test also waits until the progress bar is
        // hidden.
        Downloads.until(() -> shown(card, R.id.dict_btn_delete) && !shown(card, R.id.dict_pb_download_bar));
        String words = new String(Files.readAllBytes(new File(root, "kkyingyu100k/dictionary/words.txt").toPath()),
                "UTF-8");
        // The dictionary served to the test includes this tab-separated entry.
        assertTrue(words.contains("hello\tint. 你好；喂\n"));

        card.findViewById(R.id.dict_btn_delete).performClick();
        Downloads.answer(true);
        Downloads.until(() -> shown(card, R.id.dict_btn_download));
        assertFalse(new File(root, "kkyingyu100k/dictionary").exists());
    }

    @Test
    public void thePictureManagerListsAndDeletesBooks() throws Exception {
        File root = Downloads.setUp();
        // Two records are inserted, pb_done finished and pb_half paused, each of 2048 bytes.
        for (String res : new String[] { "pb_done", "pb_half" }) {
            DownloadRecords.DownloadRecord record = new DownloadRecords.DownloadRecord();
            record.resource = res;
            record.title = res.equals("pb_done") ? "下载完的书" : "下了一半的书";
            record.isPaused = res.equals("pb_half");
            record.size = 2048;
            DownloadRecords.insert(RuntimeEnvironment.getApplication(), record);
        }
        // Only pb_done gets a folder, which its deletion must remove.
        new File(root, "kkyingyu100k/pb_done").mkdirs();
        final PictureManagerActivity activity = Robolectric.buildActivity(PictureManagerActivity.class).setup().get();
        final ExpandableListView list = (ExpandableListView) activity.findViewById(
                R.id.picture_manager_lv_meadia_datas);
        // Group 0 lists pb_done and group 1 lists pb_half, each with one child.
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(1));
        View half = list.getExpandableListAdapter().getChildView(1, 0, true, null, list);
        assertEquals("已暂停", ((TextView) half.findViewById(R.id.tv_pause_picture_child)).getText().toString());

        activity.findViewById(R.id.picture_manager_tv_edit).performClick();
        assertTrue(activity.findViewById(R.id.picture_manager_btn_delete).getVisibility() == View.VISIBLE);
        list.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        // onChildClick is called directly to select the finished book in edit mode.
        activity.onChildClick(list, null, 0, 0, 0);
        activity.findViewById(R.id.picture_manager_btn_delete).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Downloads.answer(true);
        Downloads.until(() -> list.getExpandableListAdapter().getChildrenCount(0) == 0);
        assertFalse(new File(root, "kkyingyu100k/pb_done").exists());
        // After deletion, query returns a record whose resource is empty.
        assertTrue(DownloadRecords.query(activity, "pb_done").resource.isEmpty());
        // The paused book in group 1 is untouched.
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(1));
    }
}
