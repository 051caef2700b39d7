/*
 * Runs the video manager screen under Robolectric and checks how it lists, groups and deletes
 * download records. The test seeds two records: V1 is finished and has an empty file on disk, and
 * V2 is paused partway. It then opens the activity, waits for the expandable list's adapter, and
 * expects group 0 to hold the unfinished download and group 1 the finished one. Next it enters
 * edit mode, checks the finished row, confirms the delete dialog, and expects the record, the file
 * and the delete button to be gone.
 */
package com.kk.yingyu100k.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.Waits;
import com.kk.yingyu100k.activity.VedioManagerActivity;
import com.kk.yingyu100k.data.VideoPathHelper;
import com.kk.yingyu100k.provider.DownloadProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The video manager. */
@RunWith(RobolectricTestRunner.class)
public class VideoManagerTest {

    @Before
    public void setUp() {
        // Each test gets a fresh storage root and empty download statics, so records and files
        // from one test do not show up in another.
        Videos.setUp();
    }

    private static String title(ExpandableListView list, int group, int child) {
        // Passes null as the recycled view, so the adapter builds the row for exactly this group
        // and child. The title is then read from its tv_title.
        View view = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
        return ((TextView) view.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void showsDownloadingAndDownloadedAndDeletesRecordAndFile() throws Exception {
        File file = new File(VideoPathHelper.getLocalPath(Videos.V1));
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        // V1 has 3464 of 3464 bytes and is not paused, so the test expects it in group 1 with the
        // finished items. V2 has 1000 of 4947 bytes and is paused, so it should land in group 0.
        Videos.record(Videos.V1, "Hello Song", 3464, 3464, false);
        Videos.record(Videos.V2, "The Alphabet Song", 1000, 4947, true);

        final VedioManagerActivity activity = Robolectric.setupActivity(VedioManagerActivity.class);
        final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.lv_meadia_datas);
        // The adapter is looked at only once it has been set, because it may not exist yet when
        // setupActivity returns.
        Waits.until(() -> list.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(1, adapter.getChildrenCount(0));
        assertEquals("The Alphabet Song", title(list, 0, 0));
        assertEquals(1, adapter.getChildrenCount(1));
        assertEquals("Hello Song", title(list, 1, 0));
        // The paused record's row in group 0 carries the paused label in tv_pause_info.
        assertEquals("已暂停", ((TextView) adapter.getChildView(0, 0, false, null, list)
                .findViewById(R.id.tv_pause_info)).getText().toString());

        // edit: check the downloaded video (flat position 3: group, child, group, child) and delete it
        activity.findViewById(R.id.tv_edit).performClick();
        // Tapping edit reveals the delete button, which the last assertion expects to be hidden
        // again after the delete.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_delete).getVisibility());
        list.performItemClick(null, 3, 0);
        activity.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        // The delete finishes only after the dialog's OK, so the test waits for group 1 to empty
        // before checking the other results.
        Waits.until(() -> list.getExpandableListAdapter().getChildrenCount(1) == 0);
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        assertFalse(file.exists());
        // Once the record is removed, a query for V1 gives back an info whose url is null.
        assertNull(DownloadProvider.query(RuntimeEnvironment.getApplication(), Videos.V1).url);
        assertEquals(View.GONE, activity.findViewById(R.id.btn_delete).getVisibility());
    }
}
