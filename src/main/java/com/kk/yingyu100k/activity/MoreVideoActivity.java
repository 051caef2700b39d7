/*
 * Shows the videos of one catalog: a header with a banner image, name and description taken from
 * intent extras, and a list loaded through a Volley VideoCatalogDetailRequest. It fills the hooks
 * of BaseVideoListAcitivity for reading extras, building views, setting listeners and loading.
 * When a load fails, a reload button appears, and tapping it resends the same request. Download
 * callbacks from the base class rewrite the label of the matching visible row in place. getView
 * sets each label from VedioDownloader and the shared downloadStates map when a row is bound.
 */
package com.kk.yingyu100k.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.kk.yingyu100k.R;
import com.kk.yingyu100k.analytics.AnalyticsHelper;
import com.kk.yingyu100k.download.VedioDownloader;
import com.kk.yingyu100k.provider.DownloadProvider;
import com.kk.yingyu100k.request.RequestQueueHolder;
import com.kk.yingyu100k.utils.DebugUtils;
import com.kk.yingyu100k.utils.net.LruCacheImageLoader;
import com.kk.yingyu100k.utils.net.VedioCatalogRequest.VideoItem;
import com.kk.yingyu100k.utils.net.VideoCatalogDetailRequest;
import com.kk.yingyu100k.view.VedioListHeaderView;

import java.util.List;

public class MoreVideoActivity extends BaseVideoListAcitivity implements OnClickListener {
    
    /**
     * Intent extras read in readIntentExtras; the EXTRA_URL value is used as the banner image URL.
     */
    public static final String EXTRA_NAME = "name";
    
    public static final String EXTRA_ID = "id";
    
    public static final String EXTRA_URL = "url";
    
    public static final String EXTRA_TITLE = "title";
    
    public static final String EXTRA_DESC = "desc";
    
    public static final String EXTRA_GRADE_ID = "grade_id";

    private String name;
    
    private int catalogId;
    
    private String url;
    
    private String title;
    
    private String desc;
    
    /**
     * Built once on the first load and added to the queue again on every reload; cancelled in
     * onDestroy.
     */
    private VideoCatalogDetailRequest detailRequest;
    
    private ImageLoader imageLoader;
    
    private TextView nameView;
    
    private TextView descView;
    
    private NetworkImageView banner;

    ListView listView;

    private View backButton;

    View reloadButton;

    View loadingView;
    
    private TextView titleView;

    /**
     * Stays null until the first successful response. The adapter is created only then, so
     * getCount never sees null.
     */
    List<com.kk.yingyu100k.utils.net.VedioCatalogRequest.VideoItem> videoItems;

    VideoListAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_more_video;
    }
    
    @Override
    protected void onDestroy() {
        if (detailRequest != null) {
            detailRequest.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void readIntentExtras() {
        Intent intent = getIntent();
        name = intent.getStringExtra(EXTRA_NAME);
        // -1 marks a missing catalog id.
        catalogId = intent.getIntExtra(EXTRA_ID, -1);
        url = intent.getStringExtra(EXTRA_URL);
        title = intent.getStringExtra(EXTRA_TITLE);
        desc = intent.getStringExtra(EXTRA_DESC);
        gradeId = intent.getStringExtra(EXTRA_GRADE_ID);
        // Missing extras only trigger DebugUtils.assertNotDebuggable; the screen goes on with
        // whatever values were read.
        if (TextUtils.isEmpty(name) || catalogId == -1 || TextUtils.isEmpty(url)
                || TextUtils.isEmpty(title) || TextUtils.isEmpty(desc)) {
            DebugUtils.assertNotDebuggable();
        }
    }
    
    @Override
    protected void loadVideoList() {
        reloadButton.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        // The first call sets up the banner and builds the request; later calls skip this and
        // reuse both.
        if (detailRequest == null) {
            RequestQueue queue = RequestQueueHolder.getRequestQueue(getApplicationContext());
            imageLoader = LruCacheImageLoader.getInstance(queue).getImageLoader();
            banner.setDefaultImageResId(R.drawable.icon_vedio_loaind);
            banner.setErrorImageResId(R.drawable.icon_vedio_loaind);
            banner.setImageUrl(url, imageLoader);
            detailRequest = new VideoCatalogDetailRequest(catalogId,
                    new Listener<List<VideoItem>>() {

                        @Override
                        public void onResponse(List<VideoItem> response) {
                            videoItems = response;
                            loadingView.setVisibility(View.GONE);
                            // The first response attaches a new adapter; later responses replace
                            // videoItems and only notify.
                            if (adapter == null) {
                                adapter = new VideoListAdapter();
                                listView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }, new ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            loadingView.setVisibility(View.GONE);
                            reloadButton.setVisibility(View.VISIBLE);
                        }
                    });
        }
        RequestQueueHolder.getRequestQueue(getApplicationContext()).add(detailRequest);
    }

    @Override
    protected void setListeners() {
        backButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        loadingView = findViewById(R.id.view_loading);
        listView = (ListView) findViewById(R.id.lv_listview);
        backButton = findViewById(R.id.btn_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        reloadButton = findViewById(R.id.btn_load_repeat);
        // The header is inflated and added before the adapter is set, which ListView required on
        // older platform versions.
        View header = View.inflate(this, R.layout.view_video_detail_header, null);
        listView.addHeaderView(header);
        nameView = (TextView) header.findViewById(R.id.tv_name);
        descView = (TextView) header.findViewById(R.id.tv_desc);
        banner = (NetworkImageView) header.findViewById(R.id.iv_binner);
        // Uses the fields filled by readIntentExtras, so that hook must already have run.
        titleView.setText(title);
        nameView.setText(name);
        descView.setText(desc);
    }
    
    @Override
    protected void onResume() {
        AnalyticsHelper.onEvent(this, "vedio_more_vedio_resume");
        super.onResume();
    }
    
    @Override
    protected void onProgressUpdate(String videoUri, int progress) {
        super.onProgressUpdate(videoUri, progress);
        // A progress update carries no finished, deleted, paused or waiting flag, so the row shows
        // the percentage text.
        updateItemState(progress, videoUri, false, false, false, false);
    }
    
    @Override
    protected void onStateChanged(String videoUri) {
        super.onStateChanged(videoUri);
        // Every state change shows the waiting label on the matching row.
        updateItemState(0, videoUri, false, false, false, true);
    }
    
    /**
     * Walks only the rows on screen. The child index is the list position minus the first visible
     * position, since ListView children cover just the visible range: with positions 3 to 6
     * visible, children 0 to 3 are checked. Header views and rows without a holder tag are
     * skipped, and each row whose item uri matches gets its label rewritten.
     */
    @Override
    public void updateItemState(int progress, String videoUri, boolean isFinished,
            boolean isHndsetDeleteFromWeb, boolean paused, boolean waiting) {
        int visibleFirstIndex = listView.getFirstVisiblePosition();
        int visibleLastIndex = listView.getLastVisiblePosition();
        for (int i = visibleFirstIndex; i <= visibleLastIndex; i++) {
            View view = listView.getChildAt(i - visibleFirstIndex);
            if (view != null && !(view instanceof VedioListHeaderView)) {
                VideoViewHolder holder = (VideoViewHolder) view.getTag();
                if (holder != null) {
                    TextView downloadButton = holder.downloadButton;
                    if (downloadButton != null && videoUri.equals(holder.item.uri)) {
                        // Waiting takes precedence over every other flag and ends the loop.
                        if (waiting) {
                            downloadButton.setText(R.string.waiting);
                            break;
                        }
                        // Starts with progress plus progressSuffix, for example 45 becomes "45"
                        // followed by the suffix. Then paused overrides it with the paused label;
                        // otherwise deleted shows the download label and finished shows the
                        // downloaded label.
                        downloadButton.setText(progress + progressSuffix);
                        if (!paused) {
                            if (isHndsetDeleteFromWeb) {
                                downloadButton.setText(R.string.download);
                            } else if (isFinished) {
                                downloadButton.setText(R.string.video_downloaded);
                            }
                        } else {
                            downloadButton.setText(R.string.video_download_paused);
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            finish();
        } else if (v.equals(reloadButton)) {
            loadVideoList();
        }
    }

    /**
     * Both the video area and the download button of every row share one VideoItemClickListener,
     * which receives the row's holder through the view tag.
     */
    class VideoListAdapter extends BaseAdapter {
        final MoreVideoActivity activity = MoreVideoActivity.this;
        
        private OnClickListener itemClickListener = new VideoItemClickListener(this);

        @Override
        public int getCount() {
            return videoItems.size();
        }

        @Override
        public Object getItem(int position) {
            return videoItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated and wired once with its holder and listeners; recycled rows
            // skip this and are just rebound.
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(),
                        R.layout.view_item_more_video, null);
                VideoViewHolder holder = new VideoViewHolder();
                holder.cover = (NetworkImageView) convertView.findViewById(R.id.iv_cover);
                holder.downloadButton = (TextView) convertView.findViewById(R.id.tv_download);
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.videoLayout = convertView.findViewById(R.id.rl_video);
                convertView.setTag(holder);
                holder.videoLayout.setOnClickListener(itemClickListener);
                holder.downloadButton.setOnClickListener(itemClickListener);
            }
            VideoViewHolder holder = (VideoViewHolder) convertView.getTag();
            VideoItem item = videoItems.get(position);
            holder.cover.setDefaultImageResId(R.drawable.ic_video_item);
            holder.cover.setErrorImageResId(R.drawable.ic_video_item);
            holder.cover.setImageUrl(item.cover, imageLoader);
            holder.title.setText(item.name);
            // Tags the clickable views with the holder so the shared click listener can find the
            // row's item.
            holder.downloadButton.setTag(holder);
            holder.videoLayout.setTag(holder);
            holder.item = item;
            // Resets the label first, because a recycled row still shows the text of its previous
            // item.
            holder.downloadButton.setText(R.string.download);
            // Creates and stores an empty state for a uri seen for the first time, so later
            // lookups share the same object.
            DownloadProvider.DownloadState state = downloadStates.get(item.uri);
            if (state == null) {
                state = new DownloadProvider.DownloadState();
                downloadStates.put(item.uri, state);
            }

            // Label priority is downloaded, then waiting, then paused, then downloading; if none
            // of these applies, the download label set above remains.
            if (VedioDownloader.isDownloaded(item.uri)) {
                holder.downloadButton.setText(R.string.video_downloaded);
            } else if (state.waiting) {
                holder.downloadButton.setText(R.string.waiting);
            } else if (state.pauseFlag != 0) {
                holder.downloadButton.setText(R.string.video_download_paused);
            } else if (VedioDownloader.isDownloading(item.uri)) {
                holder.downloadButton.setText(R.string.download_state_downloading);
            } 

            return convertView;
        }
        
    }

    class VideoViewHolder {
        public VideoItem item;

        public NetworkImageView cover;

        public TextView title;

        public TextView downloadButton;

        public View videoLayout;

        private VideoViewHolder() {
        }
    }
}
