/*
 * Checks the app list screen against the test server. One test loads the list over mobile data and
 * checks that a tap on an entry shows a confirmation dialog before any view intent for that
 * entry's package is started. The other test starts with an unreachable server and checks that the
 * retry button loads the list once the server is back.
 */
package com.kk.yingyu100k.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.TestServer;
import com.kk.yingyu100k.Waits;
import com.kk.yingyu100k.activity.TradeActivity;
import com.kk.yingyu100k.view.ConfirmDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TradeTest {

    /**
     * Runs after every test, including the one that points the server property at an unreachable
     * address, so later tests find the server reachable again.
     */
    @After
    public void tearDown() {
        TestServer.start();
    }

    @Test
    public void theListShowsAndATapOnMobileDataAsksFirst() throws Exception {
        TestServer.start();
        // Mobile data as the active network is what makes the tap below go through a confirmation
        // dialog.
        Waits.network(ConnectivityManager.TYPE_MOBILE);
        TradeActivity trade = Robolectric.buildActivity(TradeActivity.class).setup().get();
        final ListView list = (ListView) trade.findViewById(R.id.list_app);
        // the first page of ten, then the next page's two
        Waits.until(() -> list.getAdapter().getCount() == 12);
        // Index 11 is the last of the twelve rows, so this shows the second page was appended
        // after the first rather than replacing it.
        assertEquals("口算天天练", ((TextView) list.getAdapter().getView(11, null, list)
                .findViewById(R.id.text_app_name)).getText().toString());
        assertEquals(View.VISIBLE, trade.findViewById(R.id.linear_container).getVisibility());
        assertEquals(View.GONE, trade.findViewById(R.id.linear_waiting).getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("小学语文", ((TextView) row.findViewById(R.id.text_app_name)).getText().toString());

        list.performItemClick(row, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfirmDialog);
        // On mobile data the tap only shows the dialog, and nothing is started until OK is
        // pressed.
        assertNull(shadowOf(trade).getNextStartedActivity());
        dialog.findViewById(R.id.button_ok).performClick();
        Intent open = shadowOf(trade).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://apps.example/apps/yuwen.apk", open.getDataString());
    }

    @Test
    public void withTheServerDownRetryShowsAndLoads() throws Exception {
        // Port 1 on the local host makes the first load fail, which is what brings up the retry
        // button.
        System.setProperty("yingyu100k.server", "http://127.0.0.1:1");
        final TradeActivity trade = Robolectric.buildActivity(TradeActivity.class).setup().get();
        final View retry = trade.findViewById(R.id.btn_retry);
        Waits.until(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, trade.findViewById(R.id.linear_container).getVisibility());

        // The server must be up again before the click, or the retry would fail the same way.
        TestServer.start();
        retry.performClick();
        final ListView list = (ListView) trade.findViewById(R.id.list_app);
        Waits.until(() -> list.getAdapter().getCount() > 0);
        // The retry button hides again once a load has succeeded.
        assertEquals(View.GONE, retry.getVisibility());
    }
}
