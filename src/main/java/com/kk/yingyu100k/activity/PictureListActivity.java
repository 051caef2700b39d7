/*
 * Shows pictures three to a row in a pull-to-refresh list. Rows are filled first from Volley's
 * disk cache and then from network requests for a low-grade, high-grade or whole list.
 * currentGrade picks the mode: "" is a preview of both grade sections under headers, "?grade=3" or
 * "?grade=6" is one section, and "WHOLE" is the whole list; the adapter, title, footer and
 * requests all branch on it. Each fetched or cached list is cut into rows of three by fillRows and
 * stored in a SparseArray keyed by row, which PictureListAdapter reads on every getView. The two
 * isLoading flags pair up parallel requests so onLoadFinished acts only when both are clear, and a
 * local broadcast receiver pushes download progress into the visible cards.
 */
package com.kk.yingyu100k.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.kk.yingyu100k.R;
import com.kk.yingyu100k.analytics.AnalyticsHelper;
import com.kk.yingyu100k.request.RequestQueueHolder;
import com.kk.yingyu100k.utils.DeviceUtils;
import com.kk.yingyu100k.utils.net.PictureListRequest;
import com.kk.yingyu100k.utils.net.PictureListRequest.PictureData;
import com.kk.yingyu100k.utils.net.PictureListRequest.PictureData.PictureInfo;
import com.kk.yingyu100k.view.GradePopup;
import com.kk.yingyu100k.view.MultiListView;
import com.kk.yingyu100k.view.PictureCardView;
import com.kk.yingyu100k.view.VedioListHeaderView;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the click listener for the back, grade-select and reload buttons, and onClick
 * tells them apart by view identity.
 */
public class PictureListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys read in onCreate; any non-empty IS_MORE_EXTRA value hides the grade
     * selector and the header rows.
     */
    static final String TYPE_EXTRA = "type";
    static final String IS_MORE_EXTRA = "is_more";

    private ImageView loadingView;
    private RequestQueue requestQueue;
    private View backButton;
    private MultiListView listView;
    private PictureListAdapter adapter;
    private TextView titleText;
    private TextView gradeSelectText;

    /**
     * 按年级分类
     */
    SparseArray<List<PictureInfo>> lowGradePages;
    /**
     * Same layout as lowGradePages: key n holds the pictures at indexes 3n to 3n+2 of the fetched
     * high-grade list.
     */
    SparseArray<List<PictureInfo>> highGradePages;
    /**
     * 整个列表
     */
    SparseArray<List<PictureInfo>> wholePages;

    /**
     * isLoadingHigh covers the high-grade request, and isLoadingLowOrWhole is shared by the
     * low-grade and whole requests, since reloadCurrentList never starts those two together.
     */
    boolean isLoadingHigh;
    boolean isLoadingLowOrWhole;
    /**
     * Page number passed to every request through setPageInfo; it starts at 1 and nothing in this
     * class changes it.
     */
    int pageIndex = 1;
    /**
     * 是否需要立即读取Cache
     */
    boolean cacheChecked = true;
    /**
     * Set by updateFooterState (true only in preview mode) and copied into each header's more
     * button when the header is created.
     */
    private boolean isShowMore = true;
    private View reloadButton;
    /**
     * Whether the adapter reserves header positions: two in preview mode, one otherwise.
     */
    private boolean hasHeader = true;
    private DownloadStateReceiver downloadReceiver;
    /**
     * 当前页面显示的年级类型，""-所有
     */
    String currentGrade = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_picture_list);

        requestQueue = RequestQueueHolder.getRequestQueue(getApplicationContext());

        // These must exist before showWholeList runs, because loadCachedLists writes into all
        // three.
        lowGradePages = new SparseArray<List<PictureListRequest.PictureData.PictureInfo>>();
        highGradePages = new SparseArray<List<PictureListRequest.PictureData.PictureInfo>>();
        wholePages = new SparseArray<List<PictureListRequest.PictureData.PictureInfo>>();

        bindViews();
        bindListeners();

        Intent intent = getIntent();
        currentGrade = intent.getStringExtra(TYPE_EXTRA);
        String isMore = intent.getStringExtra(IS_MORE_EXTRA);
        // Any non-empty value counts; the extra's content is never inspected.
        if (!TextUtils.isEmpty(isMore)) {
            gradeSelectText.setVisibility(View.GONE);
            hasHeader = false;
        }
        // Switches to WHOLE mode, replacing the grade read from the intent, then shows the spinner
        // and fills rows from cache before any network request is made.
        showWholeList();
        registerDownloadReceiver();

        // 不需要显示【选择年级】
        gradeSelectText.setVisibility(View.GONE);
        // Once hasHeader is false, updateTitle also writes titleText, and the notify makes an
        // adapter that loadCachedLists already attached recount its rows without header positions.
        hasHeader = false;
        updateTitle();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // In WHOLE mode this sends only the whole-list request.
        reloadCurrentList();
    }

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsHelper.onEvent(this, "picture_list_resume");
    }

    private void showWholeList() {
        currentGrade = "WHOLE";

        refreshViews();
    }

    /**
     * The spinner is shown first and stays visible here; only hideLoading stops it.
     */
    private void refreshViews() {
        showLoading();
        updateFooterState();
        loadCachedLists();
        updateTitle();
    }

    /**
     * Only the two grade strings get their own title; "", "WHOLE" and anything else show the
     * all-list text. currentGrade must be non-null, which onCreate ensures by setting WHOLE before
     * the first call.
     */
    final void updateTitle() {
        String currentText = DeviceUtils.getString(getApplicationContext(), R.string.vedio_list_all);
        if (currentGrade.equals("?grade=6")) {
            currentText = DeviceUtils.getString(getApplicationContext(), R.string.vedio_grade_high);
        } else if (currentGrade.equals("?grade=3")) {
            currentText = DeviceUtils.getString(getApplicationContext(), R.string.vedio_grade_low);
        }

        gradeSelectText.setText(currentText);
        if (!hasHeader) {
            titleText.setText(currentText);
        }
    }

    /**
     * Preview mode ("") disables load-more and shows more buttons on headers; every other mode
     * enables load-more and hides them.
     */
    final void updateFooterState() {
        if ("".equals(currentGrade)) {
            listView.setFooterAble(false);
            listView.setHeaderAble(true);
            isShowMore = true;
        } else {
            listView.setHeaderAble(true);
            listView.setFooterAble(true);
            isShowMore = false;
        }
    }

    private void bindViews() {
        reloadButton = findViewById(R.id.picture_list_btn_load_repeat);
        titleText = (TextView) findViewById(R.id.tv_picture_list_title);
        backButton = findViewById(R.id.picture_list_btn_back);
        gradeSelectText = (TextView) findViewById(R.id.tv_picture_list_choose_grade);
        listView = (MultiListView) findViewById(R.id.gv_picture_list);
        loadingView = (ImageView) findViewById(R.id.picture_list_loading);
    }

    /**
     * Registered with LocalBroadcastManager, so only broadcasts sent inside this process arrive;
     * onDestroy undoes this.
     */
    private void registerDownloadReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.kk.yingyu100k.action.broadcast_download_waiting");
        intentFilter.addAction("com.kk.yingyu100k.action.broadcast_download_start");
        intentFilter.addAction("com.kk.yingyu100k.action.broadcast_download_step");
        intentFilter.addAction("com.kk.yingyu100k.action.broadcast_download_pauseing");
        intentFilter.addAction("com.kk.yingyu100k.action.broadcast_download_paused");
        intentFilter.addAction("com.kk.yingyu100k.action.broadcast_download_finished");
        intentFilter.addAction("com.kk.yingyu100k.action.broadcast_delete_start");
        intentFilter.addAction("com.kk.yingyu100k.action.broadcast_delete_finished");
        downloadReceiver = new DownloadStateReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops download broadcasts from reaching updateItemDownloadState after
        // the activity's views are gone.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        downloadReceiver = null;
        super.onDestroy();
    }

    /**
     * Reads all three cached lists whatever the mode; each non-empty one rewrites rows from key 0.
     * The adapter is only created or notified when at least one array holds rows.
     */
    private void loadCachedLists() {
        cacheChecked = false;

        List<PictureInfo> highGradeList = loadCachedPictures("?grade=6");
        if (highGradeList != null && highGradeList.size() > 0) {
            fillRows(highGradePages, highGradeList, true);
        }

        List<PictureInfo> lowGradeList = loadCachedPictures("?grade=3");
        if (lowGradeList != null && lowGradeList.size() > 0) {
            fillRows(lowGradePages, lowGradeList, true);
        }

        List<PictureInfo> wholeList = loadCachedPictures("");
        if (wholeList != null && wholeList.size() > 0) {
            fillRows(wholePages, wholeList, true);
        }

        if (highGradePages.size() > 0 || lowGradePages.size() > 0 || wholePages.size() > 0) {
            updateAdapter();
        }
    }

    /**
     * With currentGrade "" both grade requests go out; with "?grade=3" or "?grade=6" only the
     * matching one does.
     */
    final void loadGradeLists() {
        cacheChecked = false;
        reloadButton.setVisibility(View.GONE);

        if ("".equals(currentGrade) || "?grade=3".equals(currentGrade)) {
            requestLowGradeList();
        }
        if ("".equals(currentGrade) || "?grade=6".equals(currentGrade)) {
            requestHighGradeList();
        }
    }

    final void loadWholeList() {
        cacheChecked = false;
        reloadButton.setVisibility(View.GONE);

        requestWholeList();
    }

    /**
     * Marks the whole list as loading before queueing, so onLoadFinished cannot see both flags
     * clear while this request is pending.
     */
    private void requestWholeList() {
        isLoadingLowOrWhole = true;
        PictureListRequest initRequest = new PictureListRequest(new PictureListResponseListener(this),
                new PictureListErrorListener(this), "");
        initRequest.setPageInfo(pageIndex);
        RequestQueueHolder.getRequestQueue(this).add(initRequest);
    }

    /**
     * Uses a different listener pair (the Refresh listeners) from the low-grade and whole
     * requests, and its own isLoadingHigh flag.
     */
    private void requestHighGradeList() {
        isLoadingHigh = true;
        PictureListRequest initRequest = new PictureListRequest(new PictureListRefreshListener(this),
                new PictureListRefreshErrorListener(this), "?grade=6");
        initRequest.setPageInfo(pageIndex);
        RequestQueueHolder.getRequestQueue(this).add(initRequest);
    }

    private void requestLowGradeList() {
        isLoadingLowOrWhole = true;
        PictureListRequest initRequest = new PictureListRequest(new PictureListLowGradeResponseListener(this),
                new PictureListErrorListener(this), "?grade=3");
        initRequest.setPageInfo(pageIndex);
        RequestQueueHolder.getRequestQueue(this).add(initRequest);
    }

    /**
     * 预览模式下最多保留6个
     *
     * @param infos
     */
    void limitPreviewItems(List<PictureListRequest.PictureData.PictureInfo> infos) {
        List<PictureInfo> previewList = new ArrayList();
        if ("".equals(currentGrade)) {
            if (6 < infos.size()) {
                for (int i = 0; i < 6; i++) {
                    previewList.add(infos.get(i));
                }
            } else {
                previewList.addAll(infos);
            }
        } else {
            previewList.addAll(infos);
        }
        infos.clear();
        infos.addAll(previewList);
    }

    /**
     * Returns the parsed list from Volley's cache entry for LIST_URL plus the type suffix, or null
     * when there is no entry, no data, or decoding or parsing fails.
     */
    private List<PictureInfo> loadCachedPictures(String type) {
        String requestUrl = PictureListRequest.LIST_URL + type;

        Cache.Entry entry = requestQueue.getCache().get(requestUrl);
        List<PictureInfo> pictures = null;
        if (entry != null && entry.data != null) {
            String json = null;
            try {
                Gson gson = new Gson();
                // Decodes the cached bytes with the charset named in the stored response headers.
                json = new String(entry.data,
                        HttpHeaderParser.parseCharset(entry.responseHeaders));
                PictureData picData = gson.fromJson(json, PictureData.class);
                pictures = picData.data.list;

            } catch (Exception jse) {
                // Element 0 of a fresh Throwable's stack is this method, so the report carries
                // this method's location, not the frame that threw; json is still null if the byte
                // decoding itself failed.
                StackTraceElement ste = new Throwable().getStackTrace()[0];
                // 上报Gson解析异常
                AnalyticsHelper.reportError(ste.getFileName() + ":" + ste.getLineNumber(),
                        jse.toString() + " json:" + json,
                        "error_report_view", "error_gson_exception");
                pictures = null;
            } catch (Error jse) {
                StackTraceElement ste = new Throwable().getStackTrace()[0];
                // 上报Gson解析异常
                AnalyticsHelper.reportError(ste.getFileName() + ":" + ste.getLineNumber(),
                        jse.toString() + " json:" + json,
                        "error_report_view", "error_gson_exception");
                pictures = null;
            }
        }
        return pictures;
    }

    /**
     * Example: 7 pictures with fromFirstRow false and 2 existing rows give keys 2, 3 and 4 holding
     * pictures 0-2, 3-5 and 6. An empty list adds nothing.
     */
    void fillRows(SparseArray<List<PictureListRequest.PictureData.PictureInfo>> pages,
                  List<PictureListRequest.PictureData.PictureInfo> pictureList,
                  boolean fromFirstRow) {
        // fromFirstRow == true starts at row key 0 and overwrites existing keys. false continues after
        // the current rows. getItemPictures relies on the keys being contiguous from 0.
        int offset = fromFirstRow ? 0 : pages.size();
        int rowSize;
        // Ceiling of size / 3: 6 pictures give 2 rows, 7 give 3.
        if (pictureList.size() % 3 == 0) {
            rowSize = pictureList.size() / 3;
        } else {
            rowSize = pictureList.size() / 3 + 1;
        }

        for (int row = 0; row < rowSize; row++) {
            List<PictureListRequest.PictureData.PictureInfo> children = new ArrayList<PictureListRequest.PictureData.PictureInfo>();
            // The first cell always exists, because row < rowSize guarantees row * 3 < size; the
            // bound checks only apply to the second and third cells of the last row.
            children.add(pictureList.get(row * 3));
            if (row * 3 + 1 < pictureList.size()) {
                children.add(pictureList.get((row * 3 + 1)));
            }
            if (row * 3 + 2 < pictureList.size()) {
                children.add(pictureList.get((row * 3 + 2)));
            }
            pages.put(row + offset, children);
        }
    }

    /**
     * Does nothing until both loading flags are clear. When no array has any rows, it shows the
     * reload button and a failure toast.
     */
    final void onLoadFinished() {
        boolean loadFinished = !isLoadingHigh && !isLoadingLowOrWhole;
        if (loadFinished) {
            listView.stopRefresh();
            listView.stopLoadMore();
            if (lowGradePages.size() == 0 &&
                    highGradePages.size() == 0 &&
                    wholePages.size() == 0) {
                reloadButton.setVisibility(View.VISIBLE);

                DeviceUtils.showToast(getApplicationContext(), R.string.picture_list_load_failed);
            }
        }
    }

    /**
     * Synchronized on the activity. The first call attaches a new adapter, and later calls only
     * notify it, because the adapter reads the SparseArrays directly.
     */
    protected synchronized void updateAdapter() {
        if (adapter == null) {
            adapter = new PictureListAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void bindListeners() {
        reloadButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        gradeSelectText.setOnClickListener(this);

        // Pull-to-refresh is handled by a separate listener built with this activity.
        listView.setOnRefreshListener(new PictureListPullRefreshListener(this));
    }

    @Override
    public void onClick(View view) {
        if (view.equals(backButton)) {
            finish();
        } else if (view.equals(gradeSelectText)) {
            showGradeMenu(view);
        } else if (view.equals(reloadButton)) {
            reloadCurrentList();
        }
    }

    private void showGradeMenu(View view) {
        GradePopup popup = new GradePopup(this);
        popup.setOnChooseListener(new GradeMenuCallback(this));
        popup.show(view);
    }

    /**
     * "WHOLE" reloads the whole list; any other value goes through loadGradeLists, which picks the
     * grade requests.
     */
    final void reloadCurrentList() {
        if ("WHOLE".equals(currentGrade)) {
            loadWholeList();
        } else {
            loadGradeLists();
        }
    }

    /**
     * Walks only the rows currently attached to the list and sends the state to the first card, in
     * column order, whose resource name equals resName. Rows scrolled off screen get it when they
     * are rebound.
     */
    public void updateItemDownloadState(String resName, int state, int progress) {
        if (TextUtils.isEmpty(resName)) return;

        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();

        for (int position = firstVisiblePosition; position <= lastVisiblePosition; ++position) {
            // getChildAt takes an index among attached children, so the adapter position is
            // shifted by the first visible position.
            View itemView = listView.getChildAt(position - firstVisiblePosition);
            // ignore header view
            if (itemView == null || itemView instanceof VedioListHeaderView) continue;

            PictureViewHolder holder = (PictureViewHolder) itemView.getTag();
            if (holder == null) continue;
            PictureCardView card = holder.firstCard;
            // The search stops with no card as soon as a slot is null; when firstCard matches it
            // is used directly.
            if (card != null && !resName.equals(card.getResourceName())) {
                card = holder.secondCard;
                if (card != null && !resName.equals(card.getResourceName())) {
                    card = holder.thirdCard;
                    if (card != null && !resName.equals(card.getResourceName())) {
                        card = null;
                    }
                }
            }
            if (card != null) {
                card.sendState(state, progress);
            }
        }
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        // The spinner frames come from the view's background, which must be an AnimationDrawable
        // for this cast; a null background skips the animation.
        AnimationDrawable anim = (AnimationDrawable) loadingView.getBackground();
        if (anim != null) {
            anim.start();
        }
    }

    final void hideLoading() {
        loadingView.setVisibility(View.GONE);

        AnimationDrawable anim = (AnimationDrawable) loadingView.getBackground();
        if (anim != null) {
            anim.stop();
        }
    }

    /**
     * Reads the activity's SparseArrays and currentGrade on every call, so a notifyDataSetChanged
     * after they change is enough to refresh it.
     */
    class PictureListAdapter extends BaseAdapter {

        private PictureListAdapter() {
        }

        @Override
        public Object getItem(int position) {
            return getItemPictures(position);
        }

        @Override
        public int getCount() {
            // Example: preview mode with headers, 2 low rows and 2 high rows gives 2 + 4 = 6.
            // "?grade=6" and any unmatched value fall to the high-grade branch.
            int count = 0;
            if ("".equals(currentGrade)) {
                count = (hasHeader ? 2 : 0) + (lowGradePages.size() + highGradePages.size());
            } else {
                count = hasHeader ? 1 : 0;
                if ("?grade=3".equals(currentGrade)) {
                    count += lowGradePages.size();
                } else if ("WHOLE".equals(currentGrade)) {
                    count += wholePages.size();
                } else {
                    count += highGradePages.size();
                }
            }
            return count;
        }

        /**
         * Maps a list position to a row key by subtracting the header count. Keys missing from a
         * SparseArray, including -1 for a header position, return null.
         */
        public List<PictureInfo> getItemPictures(int position) {
            int headerCount = (hasHeader ? 1 : 0);
            List<PictureListRequest.PictureData.PictureInfo> infos = null;
            if ("?grade=3".equals(currentGrade)) {
                if (lowGradePages.size() != 0) {
                    infos = lowGradePages.get(position - headerCount);
                }
            } else if ("?grade=6".equals(currentGrade)) {
                if (highGradePages.size() != 0) {
                    infos = highGradePages.get(position - headerCount);
                }
            } else if ("WHOLE".equals(currentGrade)) {
                if (wholePages.size() != 0) {
                    infos = wholePages.get(position - headerCount);
                }
            } else {
                //  只显示预览
                if (lowGradePages.size() > 0 && position - headerCount < lowGradePages.size()) {
                    infos = lowGradePages.get(position - headerCount);
                } else if (highGradePages.size() > 0 && position > (headerCount + lowGradePages.size())) {
                    infos = highGradePages.get(getCount() - position - headerCount);
                }
            }
            return infos;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // getViewTypeCount() == 1 means single-list mode; header positions come back as
            // freshly built views and never reach the row-recycling path.
            if (hasHeader) {
                if (getViewTypeCount() == 1) {
                    if (i == 0) {
                        if ("?grade=6".equals(currentGrade)) {
                            return createHighGradeHeader();
                        } else if ("?grade=3".equals(currentGrade)) {
                            return createLowGradeHeader();
                        }
                    }
                } else {
                    if (i == 0) {
                        return createLowGradeHeader();
                    } else if (i == (lowGradePages.size() + 1)) {
                        return createHighGradeHeader();
                    }
                }
            }
            // A recycled header view has no holder tag, so it is replaced by a newly inflated row
            // view rather than reused.
            if (view == null || view instanceof VedioListHeaderView) {
                view = View.inflate(getApplicationContext(), R.layout.view_item_picture_list, null);
                PictureViewHolder viewItem = new PictureViewHolder();
                viewItem.firstCard = (PictureCardView) view.findViewById(R.id.picture_list_item_child0);
                viewItem.secondCard = (PictureCardView) view.findViewById(R.id.picture_list_item_child1);
                viewItem.thirdCard = (PictureCardView) view.findViewById(R.id.picture_list_item_child2);

                view.setTag(viewItem);
            }

            PictureViewHolder holder = (PictureViewHolder) view.getTag();
            List<PictureListRequest.PictureData.PictureInfo> infos = getItemPictures(i);
            // When the row has no pictures, a recycled view keeps whatever its cards showed
            // before.
            if (infos != null && infos.size() > 0) {
                holder.firstCard.bind(PictureListActivity.this, infos.get(0));
                if (infos.size() > 1) {
                    holder.secondCard.bind(PictureListActivity.this, infos.get(1));
                    holder.secondCard.setVisibility(View.VISIBLE);
                } else {
                    // 要用invisible不能用gone
                    holder.secondCard.setVisibility(View.INVISIBLE);
                }
                if (infos.size() > 2) {
                    holder.thirdCard.bind(PictureListActivity.this, infos.get(2));
                    holder.thirdCard.setVisibility(View.VISIBLE);
                } else {
                    // 要用invisible不能用gone,否则整行的三个view的座标会变
                    holder.thirdCard.setVisibility(View.INVISIBLE);
                }
            }
            return view;
        }

        private View createHighGradeHeader() {
            VedioListHeaderView headerView = new VedioListHeaderView(PictureListActivity.this);
            headerView.setLeftImage(R.drawable.icon_picture);
            headerView.setTitle(DeviceUtils.getString(getApplicationContext(), R.string.vedio_grade_high));
            headerView.setIsShowMoreButton(isShowMore);
            // The top margin is applied only in preview mode, where this header follows the
            // low-grade section.
            headerView.setIsShowTopMargin(getViewTypeCount() == 2 ? true : false);
            headerView.setOnMoreListener(new HighGradeMoreListener(this));
            return headerView;
        }

        private View createLowGradeHeader() {
            VedioListHeaderView lowHeaderView = new VedioListHeaderView(PictureListActivity.this);
            lowHeaderView.setLeftImage(R.drawable.icon_picture);
            lowHeaderView.setTitle(DeviceUtils.getString(getApplicationContext(), R.string.vedio_grade_low));
            lowHeaderView.setIsShowMoreButton(isShowMore);
            lowHeaderView.setOnMoreListener(new LowGradeMoreListener(this));
            return lowHeaderView;
        }

        // 预览的时候有两个header，更多一个header
        @Override
        public int getViewTypeCount() {
            // Returns 2 only when currentGrade is "". getView and createHighGradeHeader use the
            // count as the preview-mode test.
            return "".equals(currentGrade) ? 2 : 1;
        }

        public PictureListActivity getParentActivity() {
            return PictureListActivity.this;
        }
    }

    /**
     * One slot per column, matching the at most three pictures per row that fillRows produces.
     */
    private class PictureViewHolder {
        public PictureCardView firstCard;
        public PictureCardView secondCard;
        public PictureCardView thirdCard;
    }

    /**
     * Converts each download broadcast into a card state: waiting, downloading with progress,
     * paused, or downloaded. Every case reads the resource name from the same extra.
     */
    private class DownloadStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // do not have begin download
            if (action.equals("com.kk.yingyu100k.action.broadcast_download_waiting")) {
                String resName = intent.getStringExtra("param_download_resname");
                updateItemDownloadState(resName, PictureCardView.STATE_WAITING, 0);
            } else if (action.equals("com.kk.yingyu100k.action.broadcast_download_start")) {
                String resName = intent.getStringExtra("param_download_resname");
                updateItemDownloadState(resName, PictureCardView.STATE_DOWNLOADING, 0);

            } else if (action.equals("com.kk.yingyu100k.action.broadcast_download_step")) {
                String resName = intent.getStringExtra("param_download_resname");
                // Progress defaults to 0 when the step extra is missing.
                int progress = intent.getIntExtra("param_download_step", 0);

                updateItemDownloadState(resName, PictureCardView.STATE_DOWNLOADING, progress);
            } else if (action.equals("com.kk.yingyu100k.action.broadcast_download_pauseing")) {
                String resName = intent.getStringExtra("param_download_resname");

                updateItemDownloadState(resName, PictureCardView.STATE_PAUSED, 0);
            } else if (action.equals("com.kk.yingyu100k.action.broadcast_download_paused")) {
                String resName = intent.getStringExtra("param_download_resname");
                updateItemDownloadState(resName, PictureCardView.STATE_PAUSED, 0);
            } else if (action.equals("com.kk.yingyu100k.action.broadcast_download_finished")) {
                String resName = intent.getStringExtra("param_download_resname");

                // A finish without a true result extra, or with false, shows the card as paused
                // rather than downloaded.
                boolean success = intent.getBooleanExtra("param_download_result", false);
                if (success) {
                    updateItemDownloadState(resName, PictureCardView.STATE_DOWNLOADED, 0);
                } else {
                    updateItemDownloadState(resName, PictureCardView.STATE_PAUSED, 0);
                }
            }
        }
    }
}
