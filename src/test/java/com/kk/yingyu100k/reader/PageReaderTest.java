/*
 * Exercises the textbook page reader end to end under Robolectric, with TestServer answering
 * network requests and a temporary folder as storage, so book 101 is downloaded into bookDir and
 * read from there. setUp gives each of 1.mp3 to 6.mp3 a 1000 ms duration with no preparation delay
 * and records every MediaPlayer created, so tests can step playback through looper time and check
 * the newest player. Two ways of waiting are combined: idle only advances the paused main looper,
 * which drives playback, intervals and view changes, while waitUntil also sleeps in real time so
 * network threads can finish. The read settings stored through SettingsStore decide the gap
 * between sentences, the repeat count and the speed.
 */
package com.kk.yingyu100k.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.TestServer;
import com.kk.yingyu100k.activity.ChooseBookActivity;
import com.kk.yingyu100k.activity.MainActivity;
import com.kk.yingyu100k.activity.PageActivity;
import com.kk.yingyu100k.provider.SettingsStore;
import com.kk.yingyu100k.utils.AppContext;
import com.kk.yingyu100k.view.ConfirmDialog;
import com.kk.yingyu100k.view.PageABReaptTipsView;
import com.kk.yingyu100k.view.PromptDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The textbook reader on book 101 (book_pep_3a; chapter 1 = "Hello!" and "Hi!"). */
@RunWith(RobolectricTestRunner.class)
public class PageReaderTest {
    /**
     * Created fresh for each test, so a book downloaded in one test is never present in the next;
     * its root becomes the app's storage path in setUp.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    /**
     * Every MediaPlayer the app creates, in creation order; lastPlayer reads the newest.
     */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
    private Application app;
    private String bookDir;

    @Before
    public void setUp() {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        AppContext.setStoragePath(storage.getRoot().getPath());
        // Where the app is expected to unpack book 101; assertions compare files and player data
        // sources against this path, trailing slash included.
        bookDir = storage.getRoot().getPath() + "/kkyingyu100k/book_pep_3a/";
        for (int i = 1; i <= 6; i++) {
            // Each clip is 1000 ms long and prepares at once, so a sentence started at t ends at t
            // + 1000 in looper time; the timings in the tests add the reading interval on top of
            // that.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bookDir + i + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        SettingsStore.setBookId(app, 101);
        SettingsStore.setShowTips(app, false);
        // Interval 0 s, one reading, normal speed, in the order the read-back getters in
        // readSettingsAreKeptAndApplied confirm: a tapped clip ends after 1000 ms and the next
        // sentence starts right away.
        SettingsStore.saveReadSetting(app, 0, 1, 1.0F);
        // Wi-Fi lets downloads go ahead without the mobile-data confirmation checked in
        // overMobileDataThePackageAndTheAudioWaitForAYes.
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        TestServer.start();
    }

    @Test
    public void theTextbookButtonOpensTheBookWhichDownloadsThenReadsATappedSentence() throws Exception {
        // With no book chosen the textbook button leads to ChooseBookActivity; storing 101
        // afterwards makes the same button open PageActivity instead.
        SettingsStore.setBookId(app, 0);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        View textbook = main.findViewById(R.id.main_kewen_study);
        textbook.performClick();
        assertEquals(ChooseBookActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        SettingsStore.setBookId(app, 101);
        textbook.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PageActivity.class.getName(), open.getComponent().getClassName());

        // Built from the captured intent, so the page opens exactly as MainActivity asked.
        PageActivity page = Robolectric.buildActivity(PageActivity.class, open).setup().get();
        View progress = page.findViewById(R.id.view_loading);
        // The loading view shows while the book package is fetched; once the first hotspot exists
        // it has gone and pages.json is on disk.
        waitUntil(() -> progress.getVisibility() == View.VISIBLE);
        waitUntil(() -> item(page, "Hello!") != null);
        assertEquals(View.GONE, progress.getVisibility());
        assertTrue(new File(bookDir, "pages.json").isFile());
        assertEquals("Unit 1 Hello!", text(page, R.id.page_title));
        assertNotNull(item(page, "Hi!"));

        item(page, "Hello!").performClick();
        // idle(0) runs what the tap posted without moving time, so the clip has just started at
        // position 0.
        idle(0);
        assertPlaying("1.mp3");
        assertEquals(0, lastPlayer().getCurrentPosition());
        assertEquals("你好！", text(page, R.id.tv_chinese));
        assertTrue(item(page, "Hello!").isSelected());

        // 1000 ms clip plus a 0 s interval: by 1100 ms 1.mp3 has ended and the next sentence, Hi!,
        // plays 2.mp3 with its own translation.
        idle(1100);
        assertPlaying("2.mp3");
        assertEquals("嗨！", text(page, R.id.tv_chinese));
    }

    @Test
    public void abRepeatGoesBackToAAfterBAndItsTipsBarCloses() throws Exception {
        // A 2 s interval leaves a silent gap between clips, which the A/B timing below relies on.
        SettingsStore.saveReadSetting(app, 2, 1, 1.0F);
        PageActivity page = open();
        PageABReaptTipsView tips = (PageABReaptTipsView) page.findViewById(R.id.view_ab_repeat_tips);
        // A/B is set while a reading waits out its 2 s interval: that reading's next sentence is dropped.
        item(page, "Hello!").performClick();
        // At 1100 ms 1.mp3 has ended and the reader is inside its 2 s wait.
        idle(1100);
        page.findViewById(R.id.btn_ab_repeat).performClick();
        idle(400);
        assertTrue(tips.isTipsVisible());
        assertEquals(app.getString(R.string.choose_repeat_start), text(page, R.id.tv_ab_repeat_tips));
        // The first tap after the button marks A and the prompt changes to ask for B.
        item(page, "Hello!").performClick();
        assertEquals(app.getString(R.string.choose_repeat_end), text(page, R.id.tv_ab_repeat_tips));
        // Marking B on Hi! starts the loop at A, so Hello!'s 1.mp3 plays at once.
        item(page, "Hi!").performClick();
        idle(0);
        assertPlaying("1.mp3");
        // Timeline from the start of A: 1.mp3 ends at 1000 ms and the 2 s interval runs to 3000
        // ms, so at 2100 ms nothing plays and at 3100 ms 2.mp3 does.
        idle(2100);
        assertFalse(lastPlayer().isPlaying());
        idle(1000);
        assertPlaying("2.mp3");
        // 2.mp3 ends at 4000 ms and after another 2 s the loop returns to A, so at 6100 ms 1.mp3
        // plays again instead of a sentence past B.
        idle(3000);
        assertPlaying("1.mp3");

        // Closing the tips bar ends A/B repeat: after 400 ms the bar is hidden and gone, a toast
        // confirms it and the A/B button is deselected.
        tips.findViewById(R.id.btn_cancel).performClick();
        idle(400);
        assertFalse(tips.isTipsVisible());
        assertEquals(View.GONE, tips.getVisibility());
        assertEquals(app.getString(R.string.ab_repeat_closed), ShadowToast.getTextOfLatestToast());
        assertFalse(page.findViewById(R.id.btn_ab_repeat).isSelected());
    }

    @Test
    public void readSettingsAreKeptAndApplied() throws Exception {
        PageActivity page = open();
        View panel = page.findViewById(R.id.view_page_setting);
        page.findViewById(R.id.btn_setting).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.view_setting).getVisibility());
        assertNotNull(item(page, "Hello!").getBackground());
        // The hotspot background present before this toggle is gone right after it, before
        // anything is saved.
        panel.findViewById(R.id.btn_anchor_switch).performClick();
        assertNull(item(page, "Hello!").getBackground());
        // Count two, sb_time 3 and sb_speed 7 are only staged in the panel; they reach
        // SettingsStore on btn_save, read back as interval 3, count 2 and speed 1.2.
        panel.findViewById(R.id.btn_repeat_count_two).performClick();
        ((SeekBar) panel.findViewById(R.id.sb_time)).setProgress(3);
        ((SeekBar) panel.findViewById(R.id.sb_speed)).setProgress(7);
        // Player count before saving, compared after the next tap to show that a new MediaPlayer
        // was created for it.
        int players = this.players.size();
        panel.findViewById(R.id.btn_save).performClick();

        assertEquals(3, SettingsStore.getReadInterval(app));
        assertEquals(2, SettingsStore.getReadCount(app));
        assertEquals(1.2F, SettingsStore.getReadSpeed(app), 0.001F);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.view_setting).getVisibility());
        assertEquals(app.getString(R.string.page_set_read_interval_success), ShadowToast.getTextOfLatestToast());

        // Each sentence is read twice, 3 s apart, at the new speed.
        item(page, "Hello!").performClick();
        idle(0);
        assertPlaying("1.mp3");
        assertTrue(this.players.size() > players);
        // Looper timeline: 1.mp3 ends near 1000 ms and the 3 s interval holds until about 4000 ms,
        // so at 3100 ms nothing plays and at 4200 ms the second reading of 1.mp3 is under way.
        idle(1100);
        idle(2000);
        assertFalse(lastPlayer().isPlaying());
        idle(1100);
        assertPlaying("1.mp3");
        // The second reading ends about 1000 ms after it began and 3 s later Hi! follows, so at
        // 8400 ms 2.mp3 plays.
        idle(1100);
        idle(3100);
        assertPlaying("2.mp3");
    }

    @Test
    public void overMobileDataThePackageAndTheAudioWaitForAYes() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        // On mobile data, PageActivity opened without an intent first asks with a ConfirmDialog,
        // and the book folder does not exist until its OK button is clicked.
        PageActivity page = Robolectric.buildActivity(PageActivity.class).setup().get();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertFalse(new File(bookDir).exists());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        waitUntil(() -> item(page, "Hello!") != null);

        // The audio missing from the package: yes fetches it from the server and it plays.
        assertTrue(new File(bookDir, "1.mp3").delete());
        item(page, "Hello!").performClick();
        idle(0);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof PromptDialog);
        prompt.findViewById(R.id.button_ok).performClick();
        // Yes stores a prompt time, leaves the reject time at 0 and shows the loading view while
        // the clip is fetched.
        assertTrue(SettingsStore.getPromptTime(app) > 0);
        assertEquals(0L, SettingsStore.getRejectTime(app));
        assertEquals(View.VISIBLE, page.findViewById(R.id.view_loading).getVisibility());
        // The deleted clip comes back and plays once saved, after which the loading view hides.
        waitUntil(() -> new File(bookDir, "1.mp3").isFile() && lastPlayer() != null && lastPlayer().isPlaying());
        assertPlaying("1.mp3");
        assertEquals(View.GONE, page.findViewById(R.id.view_loading).getVisibility());

        // No records the refusal: nothing is fetched, and the next tap does not ask again.
        SettingsStore.setPromptTime(app, 0L);
        // The prompt time was cleared just before, and the test expects this tap on a missing
        // 2.mp3 to show the prompt again.
        assertTrue(new File(bookDir, "2.mp3").delete());
        item(page, "Hi!").performClick();
        idle(0);
        prompt = ShadowDialog.getLatestDialog();
        // Cancel stores a reject time and dismisses the dialog.
        prompt.findViewById(R.id.button_cancel).performClick();
        assertTrue(SettingsStore.getRejectTime(app) > 0);
        assertFalse(prompt.isShowing());
        item(page, "Hi!").performClick();
        idle(0);
        // The same dialog object as before means no new prompt was made; the no-audio toast shows
        // instead and 2.mp3 is still missing.
        assertTrue(ShadowDialog.getLatestDialog() == prompt);
        assertEquals(app.getString(R.string.no_audio_play), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(bookDir, "2.mp3").exists());
    }

    @Test
    public void aLongPressLooksTheWordUpAndCancelDropsTheLookup() throws Exception {
        PageActivity page = open();
        // A long press on a hotspot opens a lookup dialog; for the hotspot Hello! its word view
        // shows hello, and the first meaning row is filled from the reply.
        item(page, "Hello!").performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitUntil(() -> dialog.findViewById(R.id.ll_data_content).getVisibility() == View.VISIBLE);
        assertEquals("hello", ((TextView) dialog.findViewById(R.id.tv_word)).getText().toString());
        assertEquals("int. 你好；喂",
                ((TextView) ((ViewGroup) dialog.findViewById(R.id.ll_shiyi_content)).getChildAt(0)).getText().toString());
        dialog.findViewById(R.id.btn_close).performClick();
        assertFalse(dialog.isShowing());

        // Cancelled while waiting: the reply is dropped.
        item(page, "Hello!").performLongClick();
        // The same dialog object shows again, with its loading view up while the request is in
        // flight.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_loading_view).getVisibility());
        dialog.cancel();
        // Real time lets the network reply arrive, then idle(0) runs its callback on the main
        // looper; the content area stays hidden because the dialog was cancelled first.
        Thread.sleep(500);
        idle(0);
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_data_content).getVisibility());

        // No answer from the server: the no-data line.
        System.setProperty("yingyu100k.server", "http://127.0.0.1:1");
        // Hi! is looked up against the server address set just above; the dialog ends on
        // tv_no_data_tips with the content area still hidden.
        item(page, "Hi!").performLongClick();
        waitUntil(() -> dialog.findViewById(R.id.tv_no_data_tips).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_data_content).getVisibility());
    }

    @Test
    public void firstTimeTipsShowOnceEach() throws Exception {
        SettingsStore.setShowTips(app, true);
        PageActivity page = open();
        ArrayList<View> found = new ArrayList<View>();
        // With tips on, the first open shows the click_anchor_tips overlay, found by its text;
        // clicking its parent dismisses it and turns the tips setting off.
        page.getWindow().getDecorView().findViewsWithText(found, app.getString(R.string.click_anchor_tips),
                View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        assertFalse(SettingsStore.isShowTips(app));

        // A second open shows the query-word tip, whose btn_next hides it and turns the first-step
        // tip off.
        page = open();
        View tips = page.findViewById(R.id.view_query_word_tips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        tips.findViewById(R.id.btn_next).performClick();
        assertEquals(View.GONE, tips.getVisibility());
        assertFalse(SettingsStore.isFirstStepTipEnabled(app));

        // After the first lookup the step guide shows over the bars, and gives them back at its end.
        item(page, "Hello!").performLongClick();
        Dialog lookup = ShadowDialog.getLatestDialog();
        // Answered before closing: a reply left undelivered would hold later lookups of the word in Volley.
        waitUntil(() -> lookup.findViewById(R.id.ll_data_content).getVisibility() == View.VISIBLE);
        lookup.findViewById(R.id.btn_close).performClick();
        idle(0);
        // After the lookup dialog closes, the step guide reuses view_query_word_tips and hides
        // rl_top; three btn_next clicks end it, bring back rl_top and the play panel, and turn the
        // step guide off.
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.rl_top).getVisibility());
        for (int i = 0; i < 3; i++) {
            tips.findViewById(R.id.btn_next).performClick();
        }
        assertEquals(View.GONE, tips.getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_top).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_play_option_panel).getVisibility());
        assertFalse(SettingsStore.isStepGuideEnabled(app));
    }

    /**
     * Opens PageActivity without an intent, so the book comes from the stored id 101, and waits
     * until the Hello! hotspot exists.
     */
    private PageActivity open() throws Exception {
        PageActivity page = Robolectric.buildActivity(PageActivity.class).setup().get();
        waitUntil(() -> item(page, "Hello!") != null);
        return page;
    }

    /**
     * Null before any player has been created.
     */
    private MediaPlayer lastPlayer() {
        return players.isEmpty() ? null : players.get(players.size() - 1);
    }

    /**
     * Checks the newest player only, so an older player still playing does not count; with no
     * player yet, player.isPlaying throws NullPointerException.
     */
    private void assertPlaying(String file) {
        MediaPlayer player = lastPlayer();
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(bookDir + file), shadowOf(player).getDataSource());
    }

    /** The hotspot of the sentence text on the pages shown, null while there is none. */
    private static View item(PageActivity page, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // Matches views whose content description contains the text, ignoring case, and keeps only
        // PageActivity.ItemView so other views with that description are skipped; the first
        // hotspot found is returned.
        page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View view : found) {
            if (view instanceof PageActivity.ItemView) {
                return view;
            }
        }
        return null;
    }

    private static String text(PageActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Advances only the paused main looper's clock by ms, running the tasks due by then;
     * background threads get no extra real time.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Polls for up to 15 s of wall-clock time: each round sleeps 20 ms for background threads and
     * advances the main looper by 10 ms so their posted results run, failing with timed out once
     * the deadline has passed.
     */
    private static void waitUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            idle(10);
        }
    }

    /**
     * Fakes a connected active network of the given ConnectivityManager type, which the app reads
     * before deciding whether to ask before downloading.
     */
    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }
}
