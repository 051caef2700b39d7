/*
 * Shows a paged two-column list of videos, split into a grade-3 and a grade-6 section or narrowed
 * to one of them by gradeFilter, and lets each video be streamed, downloaded, paused or played
 * offline. Rows first come from the Volley cache in loadCachedLists, then from network requests
 * started by requestByGrade, whose listeners pack videos into rows with fillPairs and call
 * finishLoading. finishLoading refreshes the adapter only after both loading flags are clear.
 * Download state lives in downloadInfoMap and pendingDownloads, keyed by video uri.
 * VideoListAdapter reads these maps to draw each row, while DownloadReceiver, registered from
 * onStart to onStop, updates them and the visible rows from local broadcasts.
 */
package com.kk.yingyu100k.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.kk.yingyu100k.R;
import com.kk.yingyu100k.activity.VedioListActivity.VideoListAdapter.ItemClickTag;
import com.kk.yingyu100k.activity.VedioListActivity.VideoListAdapter.ViewHolder;
import com.kk.yingyu100k.api.VideoApi;
import com.kk.yingyu100k.analytics.AnalyticsHelper;
import com.kk.yingyu100k.download.VedioDownloader;
import com.kk.yingyu100k.provider.SettingsStore;
import com.kk.yingyu100k.provider.DownloadProvider;
import com.kk.yingyu100k.provider.DownloadProvider.DownloadInfo;
import com.kk.yingyu100k.request.RequestQueueHolder;
import com.kk.yingyu100k.utils.NetworkUtils;
import com.kk.yingyu100k.utils.StorageUtils;
import com.kk.yingyu100k.utils.DeviceUtils;
import com.kk.yingyu100k.utils.net.LruCacheImageLoader;
import com.kk.yingyu100k.utils.net.VedioListRequest;
import com.kk.yingyu100k.utils.net.VedioListRequest.VedioData;
import com.kk.yingyu100k.utils.net.VedioListRequest.VedioData.VedioInfo;
import com.kk.yingyu100k.view.CircleSeebar;
import com.kk.yingyu100k.view.ConfirmDialog;
import com.kk.yingyu100k.view.FlyAnimationView;
import com.kk.yingyu100k.view.GradePopup;
import com.kk.yingyu100k.view.VedioListHeaderView;
import com.kk.yingyu100k.view.refreshview.PullToRefreshBase;
import com.kk.yingyu100k.view.refreshview.PullToRefreshBase.OnRefreshListener;
import com.kk.yingyu100k.view.refreshview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VedioListActivity extends BaseActivity implements OnClickListener {

    /**
     * Intent extra naming the grade filter; its values are the same query suffixes that
     * gradeFilter holds.
     */
    private static final String TYPE_KEY = "type";
    /**
     * Intent extra that hides the grade chooser when it is non-empty; the header "more" actions
     * set it when they open a single-grade list.
     */
    private static final String IS_MORE_KEY = "is_more";
    PullToRefreshListView listView;
    /**
     * Rows keyed by row index 0, 1, 2 and so on, each a list of one or two videos. In the
     * overview, the unfiltered network list goes into grade6Videos and the grade-3 request goes
     * into grade3Videos.
     */
    SparseArray<List<VedioInfo>> grade3Videos;
    SparseArray<List<VedioInfo>> grade6Videos;
    private VideoListAdapter adapter;
    private View emptyView;

    /**
     * Page sent with the next request. Pull-down and a grade choice reset it to 1, and pull-up
     * increases it.
     */
    int pageIndex = 1;
    /**
     * Empty for the overview, otherwise "?grade=3" or "?grade=6". The same strings are appended to
     * the list URL as cache keys and compared throughout the adapter.
     */
    String gradeFilter = "";
    /**
     * finishLoading returns while either flag is set, so the list is refreshed once per load chain
     * rather than once per response.
     */
    boolean isLoadingSecondary;
    boolean isLoadingPrimary;
    private View backButton;
    private TextView gradeChooser;
    /**
     * Set by pull-up so the next refreshAdapter checks whether any rows were added; scrollPosition
     * holds the last visible position from before that load.
     */
    boolean shouldCheckNoMore;
    int scrollPosition;
    /**
     * When true, startLoad reloads download records from DownloadProvider before requesting
     * videos. Pull-up and pull-down clear it, and a grade choice sets it.
     */
    boolean useCache = true;
    private boolean showMoreButton = true;
    private AsyncTask<Void, Void, Map<String, DownloadInfo>> loadTask;
    private DownloadReceiver downloadReceiver;
    /**
     * Tags of items the user started or paused, keyed by uri. The first tag stored for a uri is
     * kept, and start and waiting broadcasts read it later.
     */
    Map<String, ItemClickTag> pendingDownloads;
    VedioDownloader downloadManager;
    /**
     * Download record per video uri, read by getView to draw paused, waiting or progress states.
     * getView adds blank records for videos it has not seen yet.
     */
    Map<String, DownloadInfo> downloadInfoMap;
    private RequestQueue requestQueue;
    private TextView titleView;
    /**
     * When true, the adapter adds one header row per section and updateTitle leaves the title view
     * unchanged.
     */
    private boolean hasHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vedio_list);
        requestQueue = RequestQueueHolder.getRequestQueue(getApplicationContext());
        // Created before loadData runs, because loadCachedLists and the request callbacks write
        // into these collections.
        grade3Videos = new SparseArray<List<VedioInfo>>();
        grade6Videos = new SparseArray<List<VedioInfo>>();
        downloadInfoMap = new HashMap<String, DownloadInfo>();
        pendingDownloads = new HashMap<String, ItemClickTag>();
        initViews();
        bindListeners();
        Intent intent = getIntent();
        // May be null here. loadData treats null like empty and ends with the overview filter.
        gradeFilter = intent.getStringExtra(TYPE_KEY);
        if (!TextUtils.isEmpty(intent.getStringExtra(IS_MORE_KEY))) {
            gradeChooser.setVisibility(View.GONE);
        }
        downloadManager = new VedioDownloader();
        loadData();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.onEvent(this, "vedio_list_resume");
    }

    private void loadData() {
        // With no filter from the intent, the saved grade is looked up. Whichever way the config
        // query ends, the filter is set to the overview before setupViews, so the query's result
        // does not change what is shown.
        if (TextUtils.isEmpty(gradeFilter)) {
            int grade = SettingsStore.getSelectedGrade(getApplicationContext());
            if (grade == 0) {
                gradeFilter = "";
                setupViews();
            } else {
                VideoApi.getInstance().queryGradeConfig(0, grade, new VideoApi.Callback<String>() {

                    @Override
                    protected void onFail(String errorMsg) {
                        gradeFilter = "";
                        setupViews();
                    }

                    @Override
                    protected void onSuccess(int code, String response) {
                        gradeFilter = "";
                        setupViews();
                    }
                });
            }
        } else {
            setupViews();
        }
    }

    /**
     * Sets the paging mode, shows cached rows and sets the title; it does not start a network load
     * itself.
     */
    final void setupViews() {
        configurePullMode();
        loadCachedLists();
        updateTitle();
    }

    @Override
    protected void onStart() {
        // Registered here and unregistered in onStop, so broadcasts sent while the activity is
        // stopped never reach these rows.
        registerDownloadReceiver();
        super.onStart();
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        // Cleared after unregistering; onStart always builds a fresh receiver.
        downloadReceiver = null;
        super.onStop();
    }

    private void registerDownloadReceiver() {
        downloadReceiver = new DownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.kk.yingyu100k.action.broadcast_download_vedio_progress");
        filter.addAction("com.kk.yingyu100k.action.broadcast_download_vedio_pause");
        filter.addAction("com.kk.yingyu100k.action.broadcast_download_vedio_finished");
        filter.addAction("com.kk.yingyu100k.action.broadcast_download_vedio_start");
        filter.addAction("com.kk.yingyu100k.action.broadcast_download_vedio_watting");
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, filter);
    }

    final void configurePullMode() {
        // Pull-up loading is enabled for every filter; only the overview shows the "more" button
        // in section headers.
        if ("".equals(gradeFilter)) {
            listView.setPullLoadEnabled(true);
            showMoreButton = true;
        } else {
            listView.setPullLoadEnabled(true);
            showMoreButton = false;
        }
    }

    /**
     * Fills the lists from the request cache before the network answers.
     */
    private void loadCachedLists() {
        String key = "?grade=3";
        boolean isOverview = false;
        // The overview reads the unfiltered cache entry into grade3Videos. A single-grade filter
        // reads the grade-3 entry here and the grade-6 entry below, each into its own section.
        if ("".equals(gradeFilter)) {
            key = "";
            isOverview = true;
        }

        key = "".equals(gradeFilter) ? gradeFilter : key;
        List<VedioInfo> cachedVideos = readCachedVideos(key);
        if (cachedVideos != null && cachedVideos.size() > 0) {
            // Cached rows are written from row 0 with isCache true, so a later page-1 network
            // response replaces them.
            fillPairs(grade3Videos, cachedVideos, true, 1);
        }

        if (!isOverview) {
            key = "?grade=6";
            cachedVideos = readCachedVideos(key);
            if (cachedVideos != null && cachedVideos.size() > 0) {
                fillPairs(grade6Videos, cachedVideos, true, 1);
            }
        }

        // The adapter is touched only when some cached rows exist, so an empty cache leaves the
        // list as it was.
        if (grade6Videos.size() > 0 || grade3Videos.size() > 0) {
            refreshAdapter();
        }
    }

    final void startLoad() {
        emptyView.setVisibility(View.GONE);
        // With useCache set, download records are read from DownloadProvider off the main thread
        // and merged in before the request, so rows drawn after the response show saved progress.
        if (useCache) {
            loadTask = new AsyncTask<Void, Void, Map<String, DownloadInfo>>() {

                @Override
                protected Map<String, DownloadInfo> doInBackground(Void... params) {
                    return DownloadProvider.queryAll(getApplicationContext());
                }

                @Override
                protected void onPostExecute(Map<String, DownloadInfo> result) {
                    // A null result keeps the existing records; putAll overwrites records with the
                    // same uri.
                    if (result != null) {
                        downloadInfoMap.putAll(result);
                    }

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    requestByGrade();
                }
            };

            loadTask.execute(new Void[0]);
        } else {
            requestByGrade();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the pending record query keeps its onPostExecute from starting a request
        // after the activity is gone.
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        super.onDestroy();
    }

    synchronized final void requestByGrade() {
        // A filter other than the three known values sends no request, so finishLoading is not
        // reached.
        if ("".equals(gradeFilter)) {
            requestAllVideos();
        } else if ("?grade=3".equals(gradeFilter)) {
            requestGrade3Videos();
        } else if ("?grade=6".equals(gradeFilter)) {
            requestGrade6Videos();
        }
    }

    /**
     * The overview loads in a chain: the unfiltered list goes into grade6Videos, then the grade-3
     * request follows and sets isLoadingPrimary again, so finishLoading waits for the second
     * response.
     */
    private void requestAllVideos() {
        isLoadingPrimary = true;
        // The page is captured so the response is filed under the page it was requested for, even
        // if pull-up changes pageIndex before the response arrives.
        final int page = pageIndex;
        VedioListRequest request =
                new VedioListRequest(new Listener<VedioData>() {

                    @Override
                    public void onResponse(VedioData response) {
                        isLoadingPrimary = false;
                        // isEmptyResponse has already called finishLoading. Because
                        // isLoadingPrimary was cleared just before, that call can refresh the list
                        // and end the chain here.
                        if (isEmptyResponse(response)) {
                            return;
                        }

                        fillPairs(grade6Videos, response.data.list, false, page);
                        isLoadingSecondary = false;
                        // request grade3
                        requestGrade3Videos();
                    }
                }, new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isLoadingPrimary = false;
                        finishLoading();
                    }
                }, "");

        request.setPageInfo(pageIndex);
        RequestQueueHolder.getRequestQueue(this).add(request);
    }

    private void requestGrade6Videos() {
        // Only isLoadingSecondary guards this request, so finishLoading goes through once this
        // request answers.
        isLoadingSecondary = true;
        final int page = pageIndex;
        final VedioListRequest request =
                new VedioListRequest(new Listener<VedioData>() {

                    @Override
                    public void onResponse(VedioData response) {
                        if (isEmptyResponse(response)) {
                            return;
                        }

                        fillPairs(grade6Videos, response.data.list, false, page);
                        isLoadingSecondary = false;
                        finishLoading();
                    }

                }, new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isLoadingSecondary = false;
                        finishLoading();
                    }
                }, "?grade=6");
        request.setPageInfo(pageIndex);
        RequestQueueHolder.getRequestQueue(this).add(request);
    }

    /**
     * Besides answering the check, a missing response, data or list clears isLoadingSecondary and
     * calls finishLoading, so callers only need to return. isLoadingPrimary is not touched here,
     * so callers that set it clear it before checking.
     */
    private boolean isEmptyResponse(VedioData response) {
        boolean isEmpty = false;
        if (response == null || response.data == null || response.data.list == null) {
            isLoadingSecondary = false;
            finishLoading();
            isEmpty = true;
        }

        return isEmpty;
    }

    private void requestGrade3Videos() {
        isLoadingPrimary = true;
        final int page = pageIndex;
        VedioListRequest request =
                new VedioListRequest(new Listener<VedioData>() {

                    @Override
                    public void onResponse(VedioData response) {
                        // Cleared before the empty check so that the finishLoading call inside
                        // isEmptyResponse is not blocked by this request.
                        isLoadingPrimary = false;
                        if (isEmptyResponse(response)) {
                            return;
                        }
                        // The list is trimmed in place before pairing, so in the overview each
                        // page adds at most two rows to the grade-3 section.
                        limitToFourItems(response.data.list);
                        fillPairs(grade3Videos, response.data.list, false, page);
                        finishLoading();
                    }
                }, new ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isLoadingPrimary = false;
                        finishLoading();
                    }
                }, "?grade=3");
        request.setPageInfo(pageIndex);
        RequestQueueHolder.getRequestQueue(this).add(request);
    }

    /**
     * In the overview only the first four videos are kept.
     */
    private void limitToFourItems(List<VedioInfo> data) {
        // Example: in the overview, ten videos keep indexes 0 to 3, and three videos all stay. The
        // passed list is rewritten in place, so the caller's reference sees the result.
        List<VedioInfo> result = new ArrayList<VedioInfo>();
        if ("".equals(gradeFilter)) {
            int max = 4;
            if (max < data.size()) {
                for (int i = 0; i < max; i++) {
                    result.add(data.get(i));
                }
            } else {
                result.addAll(data);
            }
        } else {
            result.addAll(data);
        }

        data.clear();
        data.addAll(result);
    }

    private List<VedioInfo> readCachedVideos(String key) {
        String url = "http://videos.example/api/primaryVideo/list.do" + key;
        List<VedioInfo> list = null;
        // Looks up the Volley cache entry stored for the list URL plus the key, without any
        // network call.
        Cache.Entry entry = requestQueue.getCache().get(url);
        if (entry != null && entry.data != null) {
            Gson gson = new Gson();
            try {
                // The charset comes from the cached response headers. Any failure in decoding or
                // parsing, including a missing data object, is swallowed and yields null, which
                // callers treat as no cache.
                String json = new String(entry.data, HttpHeaderParser.parseCharset(entry.responseHeaders));
                VedioData data = gson.fromJson(json, VedioData.class);
                list = data.data.list;
            } catch (Exception e) {
            }
        }

        return list;
    }

    /**
     * Groups the videos into rows of two.
     */
    final void fillPairs(SparseArray<List<VedioInfo>> map, List<VedioInfo> data, boolean isCache, int page) {
        // Groups the videos into rows of two, keyed by row index. Cached data is written from row
        // 0 and replaces earlier rows with the same keys. Network data of page 1 replaces all rows;
        // later pages are appended, so each further page continues the numbering. Example: five videos on
        // an empty map give rows 0 [v0, v1], 1 [v2, v3] and 2 [v4].
        int start = 0;
        if (!isCache && page == 1) {
            map.clear();
        }
        if (!isCache) {
            // The keys written here always run from 0 to size-1 without gaps, so size is the next
            // free key. With three rows already stored, page 2 starts at row 3.
            start = map.size();
        }

        // The row count rounds up: seven videos give three full rows and a fourth row holding one
        // video.
        int size = data.size() % 2 == 0 ? (data.size() / 2) : (data.size() / 2 + 1);
        for (int i = 0; i < size; i++) {
            List<VedioInfo> infos = new ArrayList<VedioInfo>();
            infos.add(data.get(i * 2));
            if (i * 2 + 1 < data.size()) {
                infos.add(data.get(i * 2 + 1));
            }
            map.put(i + start, infos);
        }
    }

    final void finishLoading() {
        // Every response and error path calls this. It returns until both loading flags are false,
        // then stops both pull indicators and redraws. If both sections are still empty, it shows
        // the retry view and a load-failed toast.
        if (isLoadingSecondary || isLoadingPrimary) {
            return;
        }

        listView.stopPullDownRefresh();
        listView.stopPullUpRefresh();
        refreshAdapter();
        if (grade3Videos.size() == 0 && grade6Videos.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            DeviceUtils.showToast(getApplicationContext(), R.string.vedio_list_load_failed);
        }
    }

    protected synchronized void refreshAdapter() {
        // A null adapter means first use or a new grade choice, and a new adapter is attached.
        // Otherwise the list jumps back to the scrollPosition that pull-up saved.
        if (adapter == null) {
            adapter = new VideoListAdapter();
            listView.getRefreshableView().setAdapter(adapter);
        } else {
            listView.getRefreshableView().setSelection(scrollPosition);
        }

        // If the position saved before a pull-up is still at or past the last item, no rows were
        // added. Example: with ten items and position 9 saved, a page that adds nothing keeps the
        // count at ten, so 9 >= 9 shows the no-more toast and turns off further loading.
        if (shouldCheckNoMore) {
            shouldCheckNoMore = false;
            if (scrollPosition >= adapter.getCount() - 1) {
                DeviceUtils.showToast(getApplicationContext(), R.string.vedio_no_more);
                listView.setHasMoreData(false);
            }
        }

        adapter.notifyDataSetChanged();
    }

    private void playFlyAnimation(final ItemClickTag tag) {
        // The thumbnail must be a BitmapDrawable. Any other drawable, or any failure while
        // starting the animation, is caught and nothing plays. The player opens only when the
        // animation's finish listener runs, as a stream.
        if (!isFinishing()) {
            Drawable thumb;
            try {
                thumb = tag.thumb.getDrawable();
                FlyAnimationView fly = new FlyAnimationView(VedioListActivity.this);
                fly.start(tag.info, ((BitmapDrawable) thumb).getBitmap());
                fly.setOnFinishListener(new Runnable() {

                    @Override
                    public void run() {
                        openPlayer(tag.info, true);
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    private void openPlayer(VedioInfo vedio, boolean isOnline) {
        Intent intent = new Intent(this, VedioPlayerActivity.class);
        intent.putExtra("url", vedio.uri);
        intent.putExtra("title", vedio.title);
        intent.putExtra("id", vedio.id);
        intent.putExtra("grade_id", String.valueOf(vedio.grade));
        // is_online is set only for streaming; offline plays leave the extra absent.
        if (isOnline) {
            intent.putExtra("is_online", "true");
        }

        startActivity(intent);
    }

    /**
     * On a mobile network the user is asked first, unless mobile downloads are allowed.
     */
    protected void onDownloadClick(final ItemClickTag tag) {
        // The mobile-network check comes first. On mobile, the saved permission decides between
        // starting at once and asking. Off mobile, a missing connection gives a toast and nothing
        // starts.
        if (NetworkUtils.isMobileNetwork(this)) {
            if (SettingsStore.isMobileDownloadAllowed(this)) {
                startDownload(tag);
                return;
            }
            showMobileDownloadDialog(tag);
        } else if (!NetworkUtils.isNetworkAvailable(this)) {
            DeviceUtils.showToast(this, R.string.net_is_not_word);
        } else {
            startDownload(tag);
        }
    }

    private void showMobileDownloadDialog(final ItemClickTag tag) {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(R.string.mobile_net_is_download);
        dialog.setPositiveText(R.string.continue_download);
        dialog.setNegativeText(R.string.cancel_download);
        // Continue dismisses the dialog and starts the download; cancel only dismisses it.
        dialog.setPositiveListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startDownload(tag);
            }
        });

        dialog.setNegativeListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    final void startDownload(ItemClickTag tag) {
        // Without enough free space for the video's size, nothing happens and no message is shown
        // here. The tag is stored before starting so start and waiting broadcasts can find it. The
        // row shows the paused state until the start broadcast switches it to downloading.
        if (StorageUtils.hasEnoughSpace(this, tag.info.size)) {
            if (!pendingDownloads.containsKey(tag.info.uri)) {
                pendingDownloads.put(tag.info.uri, tag);
            }

            downloadManager.start(getApplicationContext(), tag.info.uri);
            updateItemState(tag.info.uri, false);
        }
    }

    private void updateDownloadedSize(String url, int value) {
        // Only an existing record is updated; a url with no record is ignored.
        DownloadInfo info = downloadInfoMap.remove(url);
        if (info != null) {
            info.downloadedSize = value;
            downloadInfoMap.put(url, info);
        }
    }

    private void onDownloadStarted(String url) {
        // The visible row switches to downloading first. The total size copied into the record
        // comes from the pending tag, because the start broadcast carries only the url. The
        // analytics event is sent only for uris that have a pending tag.
        updateItemState(url, true);
        DownloadInfo info = downloadInfoMap.remove(url);
        ItemClickTag tag = pendingDownloads.get(url);
        if (info != null && tag != null) {
            info.totalSize = tag.info.size;
            downloadInfoMap.put(url, info);
        }

        if (tag != null) {
            AnalyticsHelper.onEventWithParam(getApplicationContext(), "vediolist_dwonload_click", "dwonload_vedio_key",
                    String.valueOf(tag.info.id));
        }
    }

    /**
     * Shows the downloading, paused or waiting state on the visible item of the given url.
     */
    private void updateItemState(String url, boolean isWorking) {
        // Only rows on screen are changed. The child index is the position minus the first visible
        // position: with position 12 first visible, position 14 is child 2. Rows are matched by
        // the uri that getView stored as each progress bar's tag.
        ListView list = listView.getRefreshableView();
        int firstPos = list.getFirstVisiblePosition();
        int lastPos = list.getLastVisiblePosition();
        for (int i = firstPos; i <= lastPos; i++) {
            View v = list.getChildAt(i - firstPos);
            if (v != null && !(v instanceof VedioListHeaderView)) {
                ViewHolder holder = (ViewHolder) v.getTag();
                if (holder == null) {
                    continue;
                }

                CircleSeebar left = holder.leftProgress;
                CircleSeebar right = holder.rightProgress;
                String leftUrl = (String) left.getTag();
                String rightUrl = (String) right.getTag();
                if (url.equals(leftUrl)) {
                    holder.leftDownload.setVisibility(View.VISIBLE);
                    holder.leftShadow.setVisibility(View.VISIBLE);
                    // isWorking chooses between downloading and paused text; a waiting state
                    // reported by VedioDownloader overrides both.
                    if (isWorking) {
                        holder.leftShadow.setText(DeviceUtils.getString(
                                getApplicationContext(), R.string.download_state_downloading));
                    } else {
                        holder.leftShadow.setText(DeviceUtils.getString(
                                getApplicationContext(), R.string.download_state_pause));
                    }

                    if (VedioDownloader.isWaiting(leftUrl)) {
                        holder.leftShadow.setText(DeviceUtils.getString(
                                getApplicationContext(), R.string.download_state_waiting));
                    }
                } else if (url.equals(rightUrl)) {
                    holder.rightDownload.setVisibility(View.VISIBLE);
                    holder.rightShadow.setVisibility(View.VISIBLE);
                    if (isWorking) {
                        holder.rightShadow.setText(DeviceUtils.getString(
                                getApplicationContext(), R.string.download_state_downloading));
                    } else {
                        holder.rightShadow.setText(DeviceUtils.getString(
                                getApplicationContext(), R.string.download_state_pause));
                    }

                    if (VedioDownloader.isWaiting(rightUrl)) {
                        holder.rightShadow.setText(DeviceUtils.getString(
                                getApplicationContext(), R.string.download_state_waiting));
                    }
                }
            }
        }
    }

    public void updateProgress(int progress, String url, boolean isFinished, boolean isFaield) {
        // Sets the progress of each visible half whose tag matches the url. A failure hides play
        // and the overlay but leaves the download button. A finish resets the circle to 0, shows
        // play and hides the download controls, matching what getView draws for a downloaded
        // video.
        ListView list = listView.getRefreshableView();
        int firstPos = list.getFirstVisiblePosition();
        int lastPos = list.getLastVisiblePosition();
        for (int i = firstPos; i <= lastPos; i++) {
            View v = list.getChildAt(i - firstPos);
            if (v != null && !(v instanceof VedioListHeaderView)) {
                ViewHolder holder = (ViewHolder) v.getTag();
                if (holder == null) {
                    continue;
                }

                CircleSeebar left = holder.leftProgress;
                if (left != null && url.equals(left.getTag())) {
                    left.setProgress(progress);
                    holder.leftDownload.setVisibility(View.VISIBLE);
                    holder.leftShadow.setText(DeviceUtils.getString(
                            getApplicationContext(), R.string.download_state_downloading));
                    if (isFaield) {
                        holder.leftPlay.setVisibility(View.GONE);
                        holder.leftShadow.setVisibility(View.GONE);
                    } else if (isFinished) {
                        left.setProgress(0);
                        holder.leftPlay.setVisibility(View.VISIBLE);
                        holder.leftShadow.setVisibility(View.GONE);
                        holder.leftDownload.setVisibility(View.GONE);
                    }

                }

                CircleSeebar right = holder.rightProgress;
                if (right != null && url.equals(right.getTag())) {
                    right.setProgress(progress);
                    holder.rightShadow.setText(DeviceUtils.getString(
                            getApplicationContext(), R.string.download_state_downloading));
                    holder.rightDownload.setVisibility(View.VISIBLE);
                    if (isFaield) {
                        holder.rightPlay.setVisibility(View.GONE);
                        holder.rightShadow.setVisibility(View.GONE);
                    } else if (isFinished) {
                        right.setProgress(0);
                        holder.rightPlay.setVisibility(View.VISIBLE);
                        holder.rightShadow.setVisibility(View.GONE);
                        holder.rightDownload.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private void bindListeners() {
        emptyView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        gradeChooser.setOnClickListener(this);
        listView.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down starts again from page 1 without reloading download records and
                // without the end-of-data check.
                useCache = false;
                pageIndex = 1;
                shouldCheckNoMore = false;
                startLoad();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up asks for the next page and remembers the last visible position for
                // refreshAdapter. It calls requestByGrade directly, so the retry view is not
                // hidden first.
                useCache = false;
                pageIndex++;
                shouldCheckNoMore = true;
                scrollPosition = listView.getRefreshableView().getLastVisiblePosition();
                requestByGrade();
            }
        });
    }

    private void initViews() {
        emptyView = findViewById(R.id.btn_load_repeat);
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = findViewById(R.id.btn_back);
        gradeChooser = (TextView) findViewById(R.id.tv_choose_grade);

        listView = (PullToRefreshListView) findViewById(R.id.gv_list);
        ListView list = listView.getRefreshableView();
        list.setDivider(null);
        list.setDividerHeight(0);
        list.setSelector(new ColorDrawable(0));
        list.setScrollbarFadingEnabled(false);
        list.setVerticalFadingEdgeEnabled(false);
        list.setVerticalScrollBarEnabled(false);
        // Shows the refreshing state at once; the retry view's click calls the same method.
        listView.startRefreshing(true, 0L);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            finish();
        } else if (v.equals(gradeChooser)) {
            showGradeMenu(v);
        } else if (v.equals(emptyView)) {
            listView.startRefreshing(true, 0L);
        }
    }

    private void showGradeMenu(View v) {
        GradePopup popup = new GradePopup(this);
        popup.setOnChooseListener(new GradePopup.OnChooseListener() {

            @Override
            public void onChoose(String choose) {
                // A choice discards all rows and the adapter, so refreshAdapter builds a new
                // adapter. Page and the no-more check are reset, and useCache makes startLoad
                // reload download records. Cached rows are filled before the network load starts,
                // so something shows while it runs.
                gradeFilter = choose;

                grade3Videos.clear();
                grade6Videos.clear();
                adapter = null;
                pageIndex = 1;
                shouldCheckNoMore = false;
                useCache = true;
                configurePullMode();
                loadCachedLists();
                startLoad();
                updateTitle();
            }
        });

        popup.show(v);
    }

    final void updateTitle() {
        // Each call logs an analytics event for the current filter, so the event fires on setup
        // and on every grade choice. Any filter other than the two grade values gets the
        // all-videos title.
        String text = DeviceUtils.getString(getApplicationContext(), R.string.vedio_list_all);
        if (gradeFilter.equals("?grade=6")) {
            text = DeviceUtils.getString(getApplicationContext(), R.string.vedio_grade_high);
            AnalyticsHelper.onEvent(getApplicationContext(), "vediolist_high_click");
        } else if (gradeFilter.equals("?grade=3")) {
            text = DeviceUtils.getString(getApplicationContext(), R.string.vedio_grade_low);
            AnalyticsHelper.onEvent(getApplicationContext(), "vediolist_low_click");
        } else {
            AnalyticsHelper.onEvent(getApplicationContext(), "vediolist_all_click");
        }

        gradeChooser.setText(text);
        // The title view changes only when headers are off and the chooser is hidden, which
        // happens when the activity was opened with IS_MORE_KEY.
        if (hasHeader || gradeChooser.getVisibility() != View.GONE) {
            return;
        }

        titleView.setText(text);
    }

    /**
     * Each list position is one row of up to two videos, plus header rows when hasHeader is set.
     * The adapter reads the activity's sections, gradeFilter and download maps directly, so
     * changes to them show only after notifyDataSetChanged.
     */
    class VideoListAdapter extends BaseAdapter implements OnClickListener {

        @Override
        public int getCount() {
            // Overview: the rows of both sections, plus two headers when headers are on. Filtered:
            // one header plus the grade-3 rows for "?grade=3", or the grade-6 rows for any other
            // value.
            int count = 0;
            if ("".equals(gradeFilter)) {
                count = hasHeader ? 2 : 0;
                return count + (grade3Videos.size() + grade6Videos.size());
            }

            count = hasHeader ? 1 : 0;
            count = "?grade=3".equals(gradeFilter) ? count + grade3Videos.size() : count
                    + grade6Videos.size();
            return count;
        }

        @Override
        public Object getItem(int position) {
            int headerCount = 0;
            Object data = null;
            if (hasHeader) {
                headerCount = 1;
            }

            // A missing SparseArray key returns null, which getView treats as an unbound row.
            if ("?grade=3".equals(gradeFilter)) {
                data = grade3Videos.size() == 0 ? null : grade3Videos.get(position - headerCount);
            } else if ("?grade=6".equals(gradeFilter)) {
                data = grade6Videos.size() == 0 ? null : grade6Videos.get(position - headerCount);
            } else {
                // Overview positions list the grade-3 rows first, then the grade-6 rows. With
                // hasHeader false and three grade-3 rows, position 2 is grade-3 row 2 and position
                // 4 is grade-6 row 1. With hasHeader true, positions 0 and 4 are headers and
                // position 5 is grade-6 row 0.
                if (grade3Videos.size() > 0 && position - headerCount < grade3Videos.size()) {
                    data = grade3Videos.get(position - headerCount);
                } else if (grade6Videos.size() > 0 && position >= grade3Videos.size() + 2 * headerCount
                        ) {
                    data = grade6Videos.get(position - grade3Videos.size() - 2 * headerCount);
                }
            }

            return data;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // getView also uses this count to tell the two-section overview from a single section.
            if ("".equals(gradeFilter)) {
                return 2;
            }
            return 1;
        }

        OnClickListener playClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only downloaded videos are played from here, and offline; a tap on a video not
                // yet downloaded does nothing.
                if (v.getTag() instanceof ItemClickTag) {
                    ItemClickTag tag = (ItemClickTag) v.getTag();
                    if (VedioDownloader.isDownloaded(tag.info.uri)) {
                        openPlayer(tag.info, false);
                    }
                }
            }
        };

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View contentView = convertView;
            // Header positions return a freshly built header each time, never a recycled one. In
            // the overview, the grade-3 header is position 0 and the grade-6 header comes right
            // after the grade-3 rows, for example at position 4 with three grade-3 rows.
            if (hasHeader) {
                if (getViewTypeCount() == 1) {
                    if (position == 0) {
                        if ("?grade=6".equals(gradeFilter)) {
                            contentView = createHighGradeHeader();
                            return contentView;
                        } else if ("?grade=3".equals(gradeFilter)) {
                            contentView = createLowGradeHeader();
                            return contentView;
                        }
                    }
                } else {
                    if (position == 0) {
                        contentView = createLowGradeHeader();
                        return contentView;
                    }

                    if (position == grade3Videos.size() + 1) {
                        contentView = createHighGradeHeader();
                        return contentView;
                    }
                }
            }

            // Header views carry no ViewHolder, so a recycled header is replaced by a newly
            // inflated row.
            if (contentView == null || contentView instanceof VedioListHeaderView) {
                contentView = View.inflate(getApplicationContext(), R.layout.view_item_vedio_list, null);
                ViewHolder holder = new ViewHolder();
                holder.leftProgress = (CircleSeebar) contentView.findViewById(R.id.cs_left_progress);
                holder.rightProgress = (CircleSeebar) contentView.findViewById(R.id.cs_right_progress);
                holder.thumbLeft = (NetworkImageView) contentView.findViewById(R.id.iv_thumb_left);
                holder.titleChineseLeft = (TextView) contentView.findViewById(R.id.tv_chinese_left);
                holder.titleEnglishLeft = (TextView) contentView.findViewById(R.id.tv_english_left);
                holder.thumbRight = (NetworkImageView) contentView.findViewById(R.id.iv_thumb_right);
                holder.titleChineseRight = (TextView) contentView.findViewById(R.id.tv_chinese_right);
                holder.titleEnglishRight = (TextView) contentView.findViewById(R.id.tv_english_right);
                holder.leftOption = contentView.findViewById(R.id.rl_left_option);
                holder.rightOption = contentView.findViewById(R.id.rl_right_option);
                holder.leftPlay = contentView.findViewById(R.id.iv_play_left);
                holder.rightPlay = contentView.findViewById(R.id.iv_play_right);
                holder.leftDownload = contentView.findViewById(R.id.iv_left_download);
                holder.rightDownload = contentView.findViewById(R.id.iv_right_download);
                holder.rightPanel = contentView.findViewById(R.id.rl_rightview_panel);
                holder.leftShadow = (TextView) contentView.findViewById(R.id.left_shadow);
                holder.rightShadow = (TextView) contentView.findViewById(R.id.right_shadow);
                ViewGroup group = (ViewGroup) contentView;
                // The row's first two children are the left and right halves. Their clicks go to
                // the adapter's onClick, which reads the tag set below.
                holder.leftItem = group.getChildAt(0);
                holder.rightItem = group.getChildAt(1);
                contentView.setTag(holder);
                holder.leftItem.setOnClickListener(this);
                holder.rightItem.setOnClickListener(this);
            }

            List<VedioInfo> info = (List<VedioInfo>) getItem(position);
            // A missing row, such as an empty section, returns the view without binding.
            if (info == null || info.size() <= 0) {
                return contentView;
            }

            ViewHolder holder = (ViewHolder) contentView.getTag();
            VedioInfo left = info.get(0);
            holder.titleEnglishLeft.setText(left.name);
            holder.titleChineseLeft.setText(left.title);
            holder.thumbLeft.setDefaultImageResId(R.drawable.icon_vedio_loaind);
            holder.thumbLeft.setErrorImageResId(R.drawable.icon_vedio_loaind);
            holder.thumbLeft.setImageUrl(left.cover, LruCacheImageLoader
                    .getInstance(requestQueue).getImageLoader());
            holder.thumbLeft.setTag(left.cover);
            // The progress bar's tag is the video uri, which updateItemState and updateProgress
            // compare with broadcast urls to find this row.
            holder.leftProgress.setTag(left.uri);
            // One tag object is shared by the half, its download button and its play button, so
            // every click path sees the same video and thumbnail view.
            ItemClickTag tag = new ItemClickTag();
            tag.info = left;
            tag.thumb = holder.thumbLeft;
            holder.leftItem.setTag(tag);
            holder.leftDownload.setTag(tag);
            holder.leftPlay.setTag(tag);
            holder.leftPlay.setOnClickListener(playClickListener);
            DownloadInfo leftRecord = downloadInfoMap.get(left.uri);
            holder.leftProgress.setProgress(0);
            // A blank record is stored for unseen videos so that pause and start broadcasts find
            // an entry to update.
            if (leftRecord == null) {
                leftRecord = new DownloadInfo();
                downloadInfoMap.put(left.uri, leftRecord);
            }

            // States are checked in priority order: downloaded, paused, waiting, downloading, then
            // idle. The first match decides which views show.
            if (VedioDownloader.isDownloaded(left.uri)) {
                holder.leftDownload.setVisibility(View.GONE);
                holder.leftPlay.setVisibility(View.VISIBLE);
                holder.leftShadow.setVisibility(View.GONE);
            } else if (leftRecord.paused) { // isPausing
                holder.leftDownload.setVisibility(View.VISIBLE);
                holder.leftPlay.setVisibility(View.GONE);
                holder.leftShadow.setVisibility(View.VISIBLE);
                int leftValue = 0;
                // The percentage uses integer division: 30 of 120 gives 25. A zero total keeps 0
                // instead of dividing by zero.
                if (leftRecord.totalSize != 0) {
                    leftValue = (leftRecord.downloadedSize * 100) / leftRecord.totalSize;
                }

                holder.leftProgress.setProgress(leftValue);

                holder.leftShadow.setText(DeviceUtils.getString(getApplicationContext(),
                        R.string.download_state_pause));

            } else if (leftRecord.waiting) {
                holder.leftDownload.setVisibility(View.VISIBLE);
                holder.leftPlay.setVisibility(View.GONE);
                holder.leftShadow.setVisibility(View.VISIBLE);
                holder.leftShadow.setText(DeviceUtils.getString(getApplicationContext(),
                        R.string.download_state_waiting));

            } else if (VedioDownloader.isDownloading(left.uri)) {
                holder.leftDownload.setVisibility(View.VISIBLE);
                holder.leftPlay.setVisibility(View.GONE);
                holder.leftShadow.setVisibility(View.VISIBLE);
                holder.leftShadow.setText(DeviceUtils.getString(getApplicationContext(),
                        R.string.download_state_downloading));
            } else {
                holder.leftShadow.setVisibility(View.GONE);
                holder.leftDownload.setVisibility(View.VISIBLE);
                holder.leftPlay.setVisibility(View.GONE);
                holder.leftProgress.setProgress(0);
            }

            // A row with a single video, the last row of an odd count, hides the right panel.
            // Otherwise the right half is bound the same way as the left.
            if (info.size() > 1) {
                holder.rightPanel.setVisibility(View.VISIBLE);
                VedioInfo rightInfo = info.get(1);
                holder.titleEnglishRight.setText(rightInfo.name);
                holder.titleChineseRight.setText(rightInfo.title);
                holder.thumbRight.setDefaultImageResId(R.drawable.icon_vedio_loaind);
                holder.thumbRight.setErrorImageResId(R.drawable.icon_vedio_loaind);
                holder.thumbRight.setImageUrl(rightInfo.cover, LruCacheImageLoader
                        .getInstance(requestQueue).getImageLoader());
                holder.thumbRight.setTag(rightInfo.cover);
                holder.rightProgress.setTag(rightInfo.uri);
                ItemClickTag rightTag = new ItemClickTag();
                rightTag.info = rightInfo;
                rightTag.thumb = holder.thumbRight;
                holder.rightItem.setTag(rightTag);
                holder.rightDownload.setTag(rightTag);
                holder.rightPlay.setTag(rightTag);
                holder.rightPlay.setOnClickListener(playClickListener);
                DownloadInfo rightRecord = downloadInfoMap.get(rightInfo.uri);
                holder.rightProgress.setProgress(0);
                if (rightRecord == null) {
                    rightRecord = new DownloadInfo();
                    downloadInfoMap.put(rightInfo.uri, rightRecord);
                }

                if (VedioDownloader.isDownloaded(rightInfo.uri)) {
                    holder.rightDownload.setVisibility(View.GONE);
                    holder.rightPlay.setVisibility(View.VISIBLE);
                    holder.rightShadow.setVisibility(View.GONE);
                } else if (rightRecord.paused) {
                    holder.rightShadow.setVisibility(View.VISIBLE);
                    holder.rightDownload.setVisibility(View.VISIBLE);
                    holder.rightPlay.setVisibility(View.GONE);
                    int rightValue = 0;
                    if (rightRecord.totalSize != 0) {
                        rightValue = (rightRecord.downloadedSize * 100) / rightRecord.totalSize;
                    }
                    holder.rightProgress.setProgress(rightValue);

                    holder.rightShadow.setText(DeviceUtils.getString(getApplicationContext(),
                            R.string.download_state_pause));

                } else if (rightRecord.waiting) {
                    holder.rightDownload.setVisibility(View.VISIBLE);
                    holder.rightPlay.setVisibility(View.GONE);
                    holder.rightShadow.setVisibility(View.VISIBLE);
                    holder.rightShadow.setText(DeviceUtils.getString(getApplicationContext(),
                            R.string.download_state_waiting));

                } else if (VedioDownloader.isDownloading(rightInfo.uri)) {
                    holder.rightDownload.setVisibility(View.VISIBLE);
                    holder.rightPlay.setVisibility(View.GONE);
                    holder.rightShadow.setVisibility(View.VISIBLE);
                    holder.rightShadow.setText(DeviceUtils.getString(getApplicationContext(),
                            R.string.download_state_downloading));

                } else {
                    holder.rightShadow.setVisibility(View.GONE);
                    holder.rightDownload.setVisibility(View.VISIBLE);
                    holder.rightPlay.setVisibility(View.GONE);
                    holder.rightProgress.setProgress(0);
                }
            } else {
                holder.rightPanel.setVisibility(View.GONE);
            }

            return contentView;
        }

        @Override
        public void onClick(View v) {
            // Taps without a tag, or on a video without a cover, are ignored.
            if (!(v.getTag() instanceof ItemClickTag)) {
                return;
            }

            ItemClickTag tag = (ItemClickTag) v.getTag();
            VedioInfo vedio = tag.info;
            if (TextUtils.isEmpty(vedio.cover)) {
                return;
            }

            // A queued video is paused, and its tag is kept for later broadcasts.
            if (VedioDownloader.isInQueue(vedio.uri)) {
                if (!pendingDownloads.containsKey(tag.info.uri)) {
                    pendingDownloads.put(tag.info.uri, tag);
                }

                downloadManager.pause(getApplicationContext(), vedio.uri);

            } else if (!VedioDownloader.isDownloaded(vedio.uri)) {
                // For a video not yet downloaded, a stored record with a non-zero total size sends
                // the tap through the network checks to the download path. Otherwise the video
                // streams after the fly animation.
                DownloadInfo info = DownloadProvider.query(getApplicationContext(), vedio.uri);
                if (info.totalSize != 0) {
                    onDownloadClick(tag);
                } else {
                    playFlyAnimation(tag);
                }
            } else if (VedioDownloader.isDownloaded(vedio.uri)) {
                openPlayer(vedio, false);
            }
        }

        /**
         * The "more" action opens a new list for grade 6 with IS_MORE_KEY set, which hides the
         * chooser there. The top margin is used only in the overview, where this header follows
         * the grade-3 rows.
         */
        private View createHighGradeHeader() {
            VedioListHeaderView headerView = new VedioListHeaderView(VedioListActivity.this);
            headerView.setTitle(DeviceUtils.getString(getApplicationContext(), R.string.vedio_grade_high));
            headerView.setIsShowMoreButton(showMoreButton);
            headerView.setIsShowTopMargin(getViewTypeCount() == 2);
            headerView.setOnMoreListener(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(VedioListActivity.this, VedioListActivity.class);
                    intent.putExtra(IS_MORE_KEY, "more");
                    intent.putExtra(TYPE_KEY, "?grade=6");
                    startActivity(intent);
                }
            });

            return headerView;
        }

        private View createLowGradeHeader() {
            VedioListHeaderView headerView = new VedioListHeaderView(VedioListActivity.this);
            headerView.setTitle(DeviceUtils.getString(getApplicationContext(), R.string.vedio_grade_low));
            headerView.setIsShowMoreButton(showMoreButton);
            headerView.setOnMoreListener(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(VedioListActivity.this, VedioListActivity.class);
                    intent.putExtra(IS_MORE_KEY, "more");
                    intent.putExtra(TYPE_KEY, "?grade=3");
                    startActivity(intent);
                }
            });

            return headerView;
        }

        /**
         * Row views looked up once at inflation and kept as the row's tag; the left and right
         * fields mirror each other for the two halves.
         */
        class ViewHolder {
            public NetworkImageView thumbLeft;// 左图片
            public TextView titleEnglishLeft;
            public TextView titleChineseLeft;
            public NetworkImageView thumbRight;// 右图片
            public TextView titleEnglishRight;
            public TextView titleChineseRight;
            public View leftItem;
            public View rightItem;
            public View leftPlay;
            public View rightPlay;
            public View leftDownload;
            public View rightDownload;
            public View leftOption;
            public View rightOption;
            public CircleSeebar leftProgress;
            public CircleSeebar rightProgress;
            public View rightPanel;
            public TextView leftShadow;
            public TextView rightShadow;
        }

        /**
         * Links a video to the thumbnail view that shows it. That view's drawable feeds the fly
         * animation and the encoded image stored with a new download record.
         */
        class ItemClickTag {
            public VedioInfo info;
            public ImageView thumb;
        }
    }

    /**
     * Maps each download broadcast to row updates and record changes; every url comes from the
     * intent's "url" extra.
     */
    private class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.kk.yingyu100k.action.broadcast_download_vedio_progress".equals(action)) {
                // Progress and finished broadcasts carry the progress, finished and faield extras,
                // which default to 0 and false when absent.
                int progress = intent.getIntExtra("progress", 0);
                String url = intent.getStringExtra("url");
                boolean isFinished = intent.getBooleanExtra("finished", false);
                boolean isFailed = intent.getBooleanExtra("faield", false);
                updateProgress(progress, url, isFinished, isFailed);
            } else if ("com.kk.yingyu100k.action.broadcast_download_vedio_pause".equals(action)) {
                String url = intent.getStringExtra("url");
                // A pause stores the downloaded size in the existing record and shows the paused
                // state on the visible row.
                int downloadedSize = intent.getIntExtra("download_size", 0);
                updateDownloadedSize(url, downloadedSize);
                updateItemState(url, false);
            } else if ("com.kk.yingyu100k.action.broadcast_download_vedio_start".equals(action)) {
                String url = intent.getStringExtra("url");
                onDownloadStarted(url);
            } else if ("com.kk.yingyu100k.action.broadcast_download_vedio_finished".equals(action)) {
                int progress = intent.getIntExtra("progress", 0);
                String url = intent.getStringExtra("url");
                boolean isFinished = intent.getBooleanExtra("finished", false);
                boolean isFailed = intent.getBooleanExtra("faield", false);
                updateProgress(progress, url, isFinished, isFailed);
                // A finished download also stores the reported progress value as the record's
                // downloadedSize.
                if (isFinished) {
                    DownloadInfo info = downloadInfoMap.remove(url);
                    if (info != null) {
                        info.downloadedSize = progress;
                        downloadInfoMap.put(url, info);
                    }
                }
            } else if ("com.kk.yingyu100k.action.broadcast_download_vedio_watting".equals(action)) {
                String url = intent.getStringExtra("url");
                // If the provider already has a record for the url, only its stored state is
                // updated. Otherwise a new waiting record is built from the pending tag, with the
                // video's size as total and the current thumbnail encoded. It is added to both
                // downloadInfoMap and the provider; without a pending tag nothing is stored.
                if (pendingDownloads == null
                        || DownloadProvider.query(getApplicationContext(), url).url != null) {
                    DownloadProvider.updateState(getApplicationContext(), url, false, true);

                } else {
                    ItemClickTag tag = pendingDownloads.get(url);
                    if (tag != null && tag.info != null) {
                        DownloadInfo newInfo = new DownloadInfo();
                        newInfo.url = url;
                        newInfo.downloadedSize = 0;
                        newInfo.name = tag.info.name;
                        newInfo.totalSize = tag.info.size;
                        Drawable thumb = tag.thumb.getDrawable();
                        newInfo.thumb = DeviceUtils.encodeDrawable(thumb);
                        newInfo.waiting = true;
                        downloadInfoMap.put(newInfo.url, newInfo);
                        DownloadProvider.insert(getApplicationContext(), newInfo);
                    }
                }
            }
        }
    }
}
