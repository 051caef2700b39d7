/*
 * Drives the picture-book reader on a book that setUp really downloads through
 * PictureBookDownloader, using the test server, Wi-Fi and 500 MB of free storage. Each test opens
 * PictureBookActivity with the extras a card sends and waits for page 0 of the pager. The tests
 * then check the page count and sentence text, page turns that follow the audio, a translation
 * switch kept in SettingsStore across two activities, pausing during a phone call, and a title bar
 * that hides itself. The shadow media player is told the audio lasts 5000 ms, so playback only
 * moves on as play() advances the main looper's clock. The player is read from a private field by
 * reflection.
 */
package com.kk.yingyu100k.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.kk.yingyu100k.DictApplication;
import com.kk.yingyu100k.R;
import com.kk.yingyu100k.TestServer;
import com.kk.yingyu100k.activity.PictureBookActivity;
import com.kk.yingyu100k.download.PictureBookDownloader;
import com.kk.yingyu100k.player.AudioPlayer;
import com.kk.yingyu100k.provider.DownloadRecords;
import com.kk.yingyu100k.provider.SettingsStore;
import com.kk.yingyu100k.storage.AudioCache;
import com.kk.yingyu100k.utils.AppContext;
import com.kk.yingyu100k.utils.PhoneStateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PictureBookTest {
    private static final String SUN = "picture_hello_sun";

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.freshQueue();
        Picture.network(ConnectivityManager.TYPE_WIFI);
        // Deletes any package of this book left by earlier tests, so the download below really
        // runs.
        Picture.storage(500, SUN);
        // Removing the cached audio makes each test fetch it again, which the first test checks
        // with isCached.
        new File(AudioCache.getFilePath(SUN)).delete();
        Context app = RuntimeEnvironment.getApplication();
        // the book downloaded the way its card downloads it: its record, then the package
        DownloadRecords.DownloadRecord record = DownloadRecords.query(app, SUN);
        record.resource = SUN;
        record.name = "Hello, Sun!";
        DownloadRecords.insert(app, record);
        PictureBookDownloader.download(app, PictureBookDownloader.TYPE_PICTURE, SUN, false, "");
        Picture.until(() -> DownloadRecords.query(app, SUN).status == 4);
        // The shadow media player cannot decode a real file, so a duration of 5000 ms with no
        // preparation delay is registered for the cached audio path. Playback then starts and ends
        // on the looper's clock.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AudioCache.getFilePath(SUN)),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        // the phone-state registry of this test's app (the one manager outlives each test's app)
        Field instance = PhoneStateManager.class.getDeclaredField("instance");
        // Clearing the static instance makes getInstance build a new manager bound to this test's
        // app, instead of returning the one from an earlier test.
        instance.setAccessible(true);
        instance.set(null, null);
        Field manager = DictApplication.class.getDeclaredField("mPhoneStateListenerManager");
        manager.setAccessible(true);
        // The application keeps its own reference, so it is replaced too, which lets the call
        // states set in the phone-call test reach the new manager.
        manager.set(AppContext.dictApplication, PhoneStateManager.getInstance(app));
    }

    /**
     * Opens the reader the way a card does, then runs the looper in 20 ms steps until the pager
     * has an adapter and has built the page tagged 0, because sentence() looks pages up by tag.
     */
    private static ActivityController<PictureBookActivity> open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureBookActivity.class);
        intent.putExtra("book_resource", SUN);
        intent.putExtra("book_name", "Hello, Sun!");
        intent.putExtra("display_type", 1);
        final ActivityController<PictureBookActivity> controller = Robolectric.buildActivity(
                PictureBookActivity.class, intent).setup();
        final ViewPager pager = (ViewPager) controller.get().findViewById(R.id.picture_books_viewpager);
        Picture.until(20, () -> pager.getAdapter() != null && pager.findViewWithTag(0) != null);
        return controller;
    }

    /**
     * The field is private, so it is read by reflection; if it is renamed, getDeclaredField
     * throws.
     */
    private static AudioPlayer player(PictureBookActivity activity) throws Exception {
        Field field = PictureBookActivity.class.getDeclaredField("player");
        field.setAccessible(true);
        return (AudioPlayer) field.get(activity);
    }

    /**
     * Finds a page by a tag equal to its position, which only works for pages the pager has built;
     * otherwise findViewWithTag gives null and this throws.
     */
    private static TextView sentence(PictureBookActivity activity, int page) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.picture_books_viewpager);
        return (TextView) pager.findViewWithTag(page).findViewById(R.id.picture_sentence_tv);
    }

    /**
     * Moves the main looper's clock on by ms and runs everything due in that time, and the shadow
     * player's position advances with it.
     */
    private static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void theBookOpensAndItsAudioPlaysPageByPage() throws Exception {
        final PictureBookActivity activity = open().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.picture_books_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Hello, Sun!", ((TextView) activity.findViewById(R.id.book_word_title)).getText().toString());
        assertEquals("你好，太阳！", sentence(activity, 0).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.picture_book_btn_replay).getVisibility());

        // the book's audio comes from the server, then plays from the first page
        Picture.until(() -> player(activity).isPlaying());
        assertTrue(AudioCache.isCached(SUN));
        // 1500 ms into the 5000 ms audio, the first page already shows its next sentence, so the
        // sentence text follows the playback position.
        play(1500);
        assertEquals("你又大又黄。", sentence(activity, 0).getText().toString());
        assertTrue(player(activity).isPlaying());
        // the audio reaches the second page's sentence: the pager turns to it and plays on
        play(1000);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(player(activity).isPlaying());
        assertEquals("早上好，小鸟们！", sentence(activity, 1).getText().toString());
        // Another 1000 ms, 3500 ms in all, reaches the third and last page.
        play(1000);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(player(activity).isPlaying());

        // a page turned back to plays from its own first sentence
        pager.setCurrentItem(0);
        // Turning back by hand keeps the audio playing instead of stopping it.
        assertTrue(player(activity).isPlaying());
        play(500);
        // 500 ms after the turn the page still shows its first sentence, so playback restarted at
        // that page.
        assertEquals("你好，太阳！", sentence(activity, 0).getText().toString());
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void theTranslationSwitchIsKept() throws Exception {
        ActivityController<PictureBookActivity> first = open();
        assertTrue(SettingsStore.isShowTranslation(first.get()));
        ToggleButton toggle = (ToggleButton) first.get().findViewById(R.id.picture_btn_fanyi);
        assertTrue(toggle.isChecked());
        // One click changes both the stored setting and the sentence's visibility.
        toggle.performClick();
        assertFalse(SettingsStore.isShowTranslation(first.get()));
        assertEquals(View.GONE, sentence(first.get(), 0).getVisibility());
        // The first activity is taken through to destroy, so the second one reads the setting from
        // SettingsStore and not from a live activity.
        first.pause().stop().destroy();

        PictureBookActivity second = open().get();
        assertFalse(((ToggleButton) second.findViewById(R.id.picture_btn_fanyi)).isChecked());
        assertEquals(View.GONE, sentence(second, 0).getVisibility());
    }

    @Test
    public void aPhoneCallPausesTheBookUntilItEnds() throws Exception {
        final PictureBookActivity activity = open().get();
        Picture.until(() -> player(activity).isPlaying());
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow telephony manager passes each call state to its registered listeners, here
        // through the PhoneStateManager installed in setUp.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        assertFalse(player(activity).isPlaying());
        // Answering the call keeps the book paused, and only the idle state below resumes it.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "10086");
        assertFalse(player(activity).isPlaying());
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, "10086");
        assertTrue(player(activity).isPlaying());
    }

    @Test
    public void theTitlePanelHidesItself() throws Exception {
        final PictureBookActivity activity = open().get();
        final View header = activity.findViewById(R.id.picture_book_header_line);
        assertEquals(View.VISIBLE, header.getVisibility());
        // The panel hides on a timer, so each round moves the clock on by 100 ms until the panel
        // is gone.
        Picture.until(100, () -> header.getVisibility() == View.GONE);
    }
}
