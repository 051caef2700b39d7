/*
 * Opens MoreVideoActivity with a catalog's extras, waits for its list, then taps the first video
 * to download it and taps again to play it. The checks cover the header and rows,
 * VedioDownloader's queue and downloaded state, the record DownloadProvider keeps, and the extras
 * of the intent that starts VedioPlayerActivity.
 */
package com.kk.yingyu100k.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.Waits;
import com.kk.yingyu100k.activity.MoreVideoActivity;
import com.kk.yingyu100k.activity.VedioPlayerActivity;
import com.kk.yingyu100k.download.VedioDownloader;
import com.kk.yingyu100k.provider.DownloadProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A catalog's videos; download one; play it. */
@RunWith(RobolectricTestRunner.class)
public class MoreVideoTest {

    @Before
    public void setUp() {
        // Runs before each test so every test starts from the state Videos.setUp builds.
        Videos.setUp();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void catalogVideosDownloadToFinishedAndPlay() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreVideoActivity.class)
                .putExtra("name", "Phonics Songs").putExtra("id", 1).putExtra("title", "自然拼读")
                .putExtra("desc", "唱着学字母").putExtra("grade_id", "1")
                .putExtra("url", "http://videos.example/videos/covers/c1.png");
        ActivityController<MoreVideoActivity> controller =
                Robolectric.buildActivity(MoreVideoActivity.class, intent).setup();
        final MoreVideoActivity activity = controller.get();
        final ListView list = (ListView) activity.findViewById(R.id.lv_listview);
        // Waits until the adapter is set and at least the header and one video row are laid out,
        // since the list fills in after setup returns.
        Waits.until(() -> list.getAdapter() != null && list.getChildCount() > 1);
        // the header, then the catalog's four videos
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("自然拼读", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        View header = list.getChildAt(0);
        assertEquals("Phonics Songs", text(header, R.id.tv_name));
        assertEquals("唱着学字母", text(header, R.id.tv_desc));
        final View row = list.getChildAt(1);
        assertEquals("Hello Song", text(row, R.id.tv_title));
        // Before a download the row's button reads 下载; afterwards it reads 已下载 and plays instead.
        assertEquals("下载", text(row, R.id.tv_download));

        // tapping the row queues the video's download, which runs to "downloaded"
        row.findViewById(R.id.rl_video).performClick();
        // The tap only queues the download, so the test then waits for the label rather than
        // checking the file at once.
        assertEquals(true, VedioDownloader.isInQueue(Videos.V1));
        Waits.until(() -> "已下载".equals(text(row, R.id.tv_download)));
        assertEquals(true, VedioDownloader.isDownloaded(Videos.V1));
        DownloadProvider.DownloadInfo record = DownloadProvider.query(activity, Videos.V1);
        assertEquals("Hello Song", record.name);
        // The stored record holds the video's name and a downloaded size of 3464 once done.
        assertEquals(3464, record.downloadedSize);

        // its download button now plays the file
        row.findViewById(R.id.tv_download).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VedioPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player gets the video's url plus the catalog's id and grade_id from the starting
        // intent.
        assertEquals(Videos.V1, play.getStringExtra("url"));
        assertEquals("Hello Song", play.getStringExtra("title"));
        assertEquals(1, play.getIntExtra("id", -1));
        assertEquals("1", play.getStringExtra("grade_id"));
        // is_online is not set for this start.
        assertNull(play.getStringExtra("is_online"));
        // Runs the rest of the lifecycle so the activity is torn down before the next test.
        controller.pause().stop().destroy();
    }
}
