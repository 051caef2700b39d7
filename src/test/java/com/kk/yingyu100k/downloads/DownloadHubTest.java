/*
 * Drives DownloadActivity through Robolectric: each tile opens its screen, a tap with no book
 * chosen or with book 105 is stopped, and the package folder is moved to another storage. Each
 * test starts from Downloads.setUp, which gives a fresh storage root, Wi-Fi and an empty broadcast
 * log. Started activities are read from the activity's shadow, dialogs are answered through
 * Downloads.answer, and any background work is awaited with Downloads.until, which keeps idling
 * the main looper.
 */
package com.kk.yingyu100k.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.activity.ChooseBookActivity;
import com.kk.yingyu100k.activity.DictManagerActivity;
import com.kk.yingyu100k.activity.DownloadActivity;
import com.kk.yingyu100k.activity.MainActivity;
import com.kk.yingyu100k.activity.OfflinePackageActivity;
import com.kk.yingyu100k.activity.PictureManagerActivity;
import com.kk.yingyu100k.activity.VedioManagerActivity;
import com.kk.yingyu100k.download.PictureBookDownloader;
import com.kk.yingyu100k.provider.SettingsStore;
import com.kk.yingyu100k.view.SdcardSelectDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The download hub, and moving the packages to another storage. */
@RunWith(RobolectricTestRunner.class)
public class DownloadHubTest {

    /**
     * Takes the next started intent off the activity's shadow and returns its class name, or null
     * when nothing was started. Each call consumes one intent, so calls must follow clicks one for
     * one.
     */
    private static String next(DownloadActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void eachTileOpensItsScreen() throws Exception {
        // The label is expected to show the storage root with "/kkyingyu100k/" appended, e.g.
        // "<cache>/storageN/kkyingyu100k/".
        File root = Downloads.setUp();
        // Book 101 is set so that the offline-package tile opens its screen here instead of a
        // dialog or a toast.
        SettingsStore.setBookId(RuntimeEnvironment.getApplication(), 101);
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        assertEquals("当前存储路径：" + root.getPath() + "/kkyingyu100k/",
                ((TextView) activity.findViewById(R.id.text_sdcard_usage)).getText().toString());
        activity.findViewById(R.id.relative_offline_package).performClick();
        assertEquals(OfflinePackageActivity.class.getName(), next(activity));
        activity.findViewById(R.id.relative_vedio_manager).performClick();
        assertEquals(VedioManagerActivity.class.getName(), next(activity));
        activity.findViewById(R.id.relative_picture_manager).performClick();
        assertEquals(PictureManagerActivity.class.getName(), next(activity));
        activity.findViewById(R.id.relative_download_dict).performClick();
        assertEquals(DictManagerActivity.class.getName(), next(activity));
    }

    @Test
    public void withoutABookTheDialogLeadsToChoosingOne() throws Exception {
        Downloads.setUp();
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        activity.findViewById(R.id.relative_offline_package).performClick();
        // The first "no" must start nothing; only the second tap's "yes" leads to
        // ChooseBookActivity.
        Downloads.answer(false);
        assertNull(next(activity));
        activity.findViewById(R.id.relative_offline_package).performClick();
        Downloads.answer(true);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseBookActivity.class.getName(), intent.getComponent().getClassName());
        // The default 0 passed to getIntExtra means a missing extra fails the check, unless
        // FROM_DOWNLOAD itself is 0.
        assertEquals(ChooseBookActivity.FROM_DOWNLOAD, intent.getIntExtra(ChooseBookActivity.EXTRA_FROM, 0));
    }

    @Test
    public void aPressAboveTheLevelGetsAToastAndNoScreen() throws Exception {
        Downloads.setUp();
        // With book 105 the tap shows press_level_toast_download_activity and starts no activity.
        SettingsStore.setBookId(RuntimeEnvironment.getApplication(), 105);
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        activity.findViewById(R.id.relative_offline_package).performClick();
        assertNull(next(activity));
        assertEquals(activity.getString(R.string.press_level_toast_download_activity),
                ShadowToast.getTextOfLatestToast());
    }

    /** Two storages, the first in use holding a package; returns them. */
    private static File[] twoStorages() throws Exception {
        Downloads.setUp();
        // Each of the two folders under the cache dir is registered as a mounted volume, in the
        // order sd0 then sd1. pickSecondStorage relies on that order.
        File[] roots = new File[2];
        StorageManager manager = (StorageManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.STORAGE_SERVICE);
        for (int i = 0; i < 2; i++) {
            roots[i] = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sd" + i);
            roots[i].mkdirs();
            shadowOf(manager).addStorageVolume(new StorageVolumeBuilder("sd" + i, roots[i], "sd" + i,
                    UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).build());
        }
        // The target is given room before useStorage makes the first root current. Both get 100000
        // free blocks of 4 KiB.
        Downloads.room(roots[1], 100000);
        Downloads.useStorage(roots[0], 100000);
        // A one-line dictionary file stands for the package content, so a test can later check
        // which root it is under.
        File words = new File(roots[0], "kkyingyu100k/dictionary/words.txt");
        words.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(words);
        out.write("hello\t你好\n".getBytes("UTF-8"));
        out.close();
        return roots;
    }

    /** Taps the path tile and picks the second storage. */
    private static void pickSecondStorage(DownloadActivity activity) {
        activity.findViewById(R.id.relative_download_path).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SdcardSelectDialog);
        ((LinearLayout) dialog.findViewById(R.id.list_container)).getChildAt(1).performClick();
        // Idling runs whatever the tap posted, so the confirm dialog or refusal toast exists
        // before the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aMoveCopiesSwitchesThePathDeletesTheSourceAndRestarts() throws Exception {
        final File[] roots = twoStorages();
        final DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        pickSecondStorage(activity);
        // This "yes" answers the confirm dialog that the storage pick opened.
        Downloads.answer(true);
        // The copy runs off the main thread, so the test polls until the success toast appears.
        Downloads.until(() -> activity.getString(R.string.move_package_successful).equals(
                ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(roots[1], "kkyingyu100k/dictionary/words.txt").isFile());
        assertFalse(new File(roots[0], "kkyingyu100k").exists());
        assertEquals(roots[1].getPath(), SettingsStore.getStoragePath(activity));
        assertEquals(roots[1].getPath() + "/kkyingyu100k/", PictureBookDownloader.getRootPath());
        // The restart of MainActivity is recorded on the application's shadow, not the activity's.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void aMoveIsRefusedWhileDownloadingAndWithoutRoom() throws Exception {
        final File[] roots = twoStorages();
        final DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        // A dictionary download in progress makes the pick below end in a refusal toast instead of
        // a dialog. That is why no answer follows it.
        PictureBookDownloader.download(activity, PictureBookDownloader.TYPE_DICT, "dictionary_synonym", false, "");
        pickSecondStorage(activity);
        assertEquals(activity.getString(R.string.move_in_downloading_deleting_prompt),
                ShadowToast.getTextOfLatestToast());
        // The download must be over, and the package no longer open, before the second move
        // attempt, or it would be refused for the same reason.
        Downloads.until(() -> PictureBookDownloader.getDownloadingList().isEmpty()
                && !PictureBookDownloader.isOpening("dictionary_synonym"));

        // 64 MiB + a little is not more than the package plus 64 MiB.
        Downloads.room(roots[1], 16384);
        pickSecondStorage(activity);
        Downloads.answer(true);
        Downloads.until(() -> activity.getString(R.string.move_target_storage_not_enough).equals(
                ShadowToast.getTextOfLatestToast()));
        // After the refusal the package stays on the first root and the stored path still names
        // it.
        assertTrue(new File(roots[0], "kkyingyu100k/dictionary/words.txt").isFile());
        assertEquals(roots[0].getPath(), SettingsStore.getStoragePath(activity));
    }
}
