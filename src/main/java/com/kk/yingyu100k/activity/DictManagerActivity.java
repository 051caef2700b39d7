/*
 * Shows one download card per dictionary resource and keeps each card's display in step with
 * download and delete broadcasts. onCreate binds three cards, each under a resource name that is
 * also the key of a DictItem in items and of the card in cardViews. A receiver registered on
 * LocalBroadcastManager in onCreate, and removed in onDestroy, turns each broadcast into a new
 * state and progress on the matching DictItem. It then pushes that pair to the card through
 * updateItemView. Only broadcasts sent through LocalBroadcastManager in this process reach it.
 */
package com.kk.yingyu100k.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.analytics.AnalyticsHelper;
import com.kk.yingyu100k.view.DictDownloadCardView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 字典管理页面
 */
public class DictManagerActivity extends BaseActivity implements View.OnClickListener {
    private Button backButton;
    /**
     * Maps a resource name to its card. The keys match the resName of the entries in items, which
     * is how updateItemView finds the card for a changed item.
     */
    private HashMap<String, DictDownloadCardView> cardViews;

    /**
     * Holds one DictItem per card; findItem walks it in insertion order, so a lookup takes at most
     * three comparisons.
     */
    private List<DictItem> items;

    private DownloadStateReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dict_manager);

        backButton = (Button) findViewById(R.id.dict_manager_button_back);

        cardViews = new HashMap<String, DictDownloadCardView>();

        items = new LinkedList<DictItem>();

        DictDownloadCardView sylj = (DictDownloadCardView) findViewById(R.id.relative_download_sylj);
        // The second argument of bind is the resource name. It must equal the map key and the
        // DictItem name below, or broadcasts for this card never reach it.
        sylj.bind(R.string.dict_ec, "dictionary");
        cardViews.put("dictionary", sylj);
        items.add(new DictItem("dictionary"));

        DictDownloadCardView tongfanyici = (DictDownloadCardView) findViewById(R.id
                .relative_download_tongfanyici);
        tongfanyici.bind(R.string.dict_tongfanyici, "dictionary_synonym");
        cardViews.put("dictionary_synonym", tongfanyici);
        items.add(new DictItem("dictionary_synonym"));

        DictDownloadCardView shuangyuliju = (DictDownloadCardView) findViewById(R.id
                .relative_download_shuangyuliju);
        shuangyuliju.bind(R.string.dict_shuangyuliju, "dictionary_sentence");
        cardViews.put("dictionary_sentence", shuangyuliju);
        items.add(new DictItem("dictionary_sentence"));

        backButton.setOnClickListener(this);

        // Registered only after items and cardViews are filled.
        registerDownloadReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.onEvent(this, "download_dict_resume");
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterDownloadReceiver();
        super.onDestroy();
    }

    private void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.kk.yingyu100k.action.broadcast_download_waiting");
        filter.addAction("com.kk.yingyu100k.action.broadcast_download_start");
        filter.addAction("com.kk.yingyu100k.action.broadcast_download_step");
        filter.addAction("com.kk.yingyu100k.action.broadcast_download_pauseing");
        filter.addAction("com.kk.yingyu100k.action.broadcast_download_paused");
        filter.addAction("com.kk.yingyu100k.action.broadcast_download_finished");
        filter.addAction("com.kk.yingyu100k.action.broadcast_delete_start");
        filter.addAction("com.kk.yingyu100k.action.broadcast_delete_finished");

        receiver = new DownloadStateReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    private void unregisterDownloadReceiver() {
        // Guards the case where registration in onCreate never happened.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }

    private class DownloadStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // item stays null for an action not listed here or for a resource name with no
            // DictItem, and updateItemView then changes nothing.
            DictItem item = null;
            String action = intent.getAction();
            if (action.equals("com.kk.yingyu100k.action.broadcast_download_waiting")) {
                String resName = intent.getStringExtra("param_download_resname");
                item = findItem(resName);
                if (item != null) {
                    item.state = 7;
                }
            } else if (action.equals("com.kk.yingyu100k.action.broadcast_download_start")) {
                String resName = intent.getStringExtra("param_download_resname");
                item = findItem(resName);
                if (item != null) {
                    item.progress = 0;
                    item.state = 2;
                }
            } else if (action.equals("com.kk.yingyu100k.action.broadcast_download_step")) {
                String resName = intent.getStringExtra("param_download_resname");
                item = findItem(resName);
                if (item != null) {
                    // A step broadcast sets progress from its extra, or 0 when the extra is
                    // missing. It also sets state 2 again, so a step arriving without a prior
                    // start still shows as state 2.
                    item.progress = intent.getIntExtra("param_download_step", 0);
                    item.state = 2;
                }
            } else if (action.equals("com.kk.yingyu100k.action.broadcast_download_pauseing")) {
                String resName = intent.getStringExtra("param_download_resname");
                item = findItem(resName);
                if (item != null) {
                    // Both the pausing and the paused actions set the same state 3.
                    item.state = 3;
                }
            } else if (action.equals("com.kk.yingyu100k.action.broadcast_download_paused")) {
                String resName = intent.getStringExtra("param_download_resname");
                item = findItem(resName);
                if (item != null) {
                    item.state = 3;
                }
            } else if (action.equals("com.kk.yingyu100k.action.broadcast_download_finished")) {
                String resName = intent.getStringExtra("param_download_resname");
                // A missing result extra counts as failure here. A failed download resets progress
                // to 0 and sets state 3, the same state as a pause.
                boolean result = intent.getBooleanExtra("param_download_result", false);
                if (result) {
                    item = findItem(resName);
                    if (item != null) {
                        item.state = 4;
                    }
                } else {
                    item = findItem(resName);
                    if (item != null) {
                        item.progress = 0;
                        item.state = 3;
                    }
                }
            } else if (action.equals("com.kk.yingyu100k.action.broadcast_delete_start")) {
                // Delete broadcasts carry the resource name under a different extra key than
                // download broadcasts.
                String resName = intent.getStringExtra("param_delete_param");
                item = findItem(resName);
                if (item != null) {
                    item.state = 5;
                }
            } else if (action.equals("com.kk.yingyu100k.action.broadcast_delete_finished")) {
                String resName = intent.getStringExtra("param_delete_param");
                // Unlike the download result, a missing delete result defaults to true and counts
                // as success, setting state 1. A failed delete sets state 4, the state a finished
                // download gets.
                boolean result = intent.getBooleanExtra("param_delete_result", true);
                if (result) {
                    item = findItem(resName);
                    if (item != null) {
                        item.state = 1;
                    }
                } else {
                    item = findItem(resName);
                    if (item != null) {
                        item.state = 4;
                    }
                }
            }
            updateItemView(item);
        }
    }

    /**
     * Linear search by resource name that returns the first match or null. A null resName matches
     * nothing, because equals is called on the stored name.
     */
    private DictItem findItem(String resName) {
        DictItem findItem = null;
        Iterator<DictItem> iter = items.iterator();
        while (iter.hasNext()) {
            DictItem item = iter.next();
            if (item.resName.equals(resName)) {
                findItem = item;
                break;
            }
        }
        return findItem;
    }

    private void updateItemView(DictItem item) {
        if (item != null) {
            // A name with no card in the map is skipped silently.
            DictDownloadCardView cardView = cardViews.get(item.resName);
            if (cardView != null) {
                cardView.updateState(item.state, item.progress);
            }
        }
    }

    /**
     * Per-resource state kept by this screen. state and progress start at 0 and change only in the
     * receiver, so nothing is pushed to a card until the first broadcast for its name.
     */
    public static class DictItem {
        public DictItem(String resName) {
            this.resName = resName;
        }

        public String resName;
        public int state;
        public int extraValue;
        public int progress;
    }
}
