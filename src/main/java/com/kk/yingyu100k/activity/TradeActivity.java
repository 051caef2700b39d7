/*
 * Shows a paged list of recommended apps of one type and opens an item's link when it is tapped.
 * loadAppList builds the list URL and runs AppListLoader. The loader fetches the URL off the main
 * thread, then parses the JSON in onProgressUpdate on the main thread, filling appItems. Outcomes
 * are posted as state codes to ViewStateHandler. It switches between the loading view, the list
 * and the retry button, and after a full page it asks for the next one. pageStart, loadingMore and
 * isLoading are shared across these steps and tell a first load from a later page.
 */
package com.kk.yingyu100k.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.kk.yingyu100k.R;
import com.kk.yingyu100k.analytics.AnalyticsHelper;
import com.kk.yingyu100k.request.RequestQueueHolder;
import com.kk.yingyu100k.utils.AppInfoUtils;
import com.kk.yingyu100k.utils.DebugUtils;
import com.kk.yingyu100k.utils.DeviceUtils;
import com.kk.yingyu100k.utils.HttpClient;
import com.kk.yingyu100k.utils.NetworkUtils;
import com.kk.yingyu100k.utils.ResponseHolder;
import com.kk.yingyu100k.utils.net.LruCacheImageLoader;
import com.kk.yingyu100k.view.ConfirmDialog;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class TradeActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Read first as an int extra and, when that gives the default, as a numeric string extra.
     */
    public static final String EXTRA_TYPE = "type";
    public static final int DEFAULT_TYPE = 6;
    /**
     * State codes posted by AppListLoader and handled by ViewStateHandler.
     */
    private static final int STATE_EMPTY_OR_ERROR = 0;
    private static final int STATE_SUCCESS = 1;
    private static final int STATE_LOAD_MORE_FAILED = 3;

    private static final int HTTP_OK = 200;

    private static final String APP_LIST_URL = "https://apps.example/appRecommend/list.do?";

    private static final String START_INDEX_KEY = "startIndex";
    private static final String LIMIT_KEY = "limit";
    private static final String TYPE_KEY = "type";

    private static final String STATUS_KEY = "status";
    private static final String DATA_KEY = "data";
    private static final String APP_NAME_KEY = "appName";
    private static final String ICON_URL_KEY = "iconUrl";
    private static final String SLOGAN_KEY = "slogan";
    private static final String URL_KEY = "url";

    /**
     * Items asked for per request; pageStart moves forward by this amount after each full page.
     */
    private static final int PAGE_SIZE = 10;
    private final String LOG_TAG = "kkdict_trade";

    private Button titleButton;
    private Button retryButton;
    private ListView appList;
    private LinearLayout loadingView;
    private LinearLayout container;

    /**
     * Start index of the most recently requested page; 0 for the first load and after a retry.
     */
    private int pageStart;

    /**
     * True while a page after the first is loading. It decides whether a failure hides the list
     * behind the retry button or keeps the items already shown.
     */
    private boolean loadingMore;
    private ViewStateHandler resultHandler;
    private boolean retrying;
    /**
     * Set on the loader's worker thread and cleared on the main thread, hence volatile;
     * loadAppList does nothing while it is true.
     */
    private volatile boolean isLoading;

    private int appType;
    private final List<AppItem> appItems = new LinkedList<AppItem>();
    private AppListAdapter adapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The layout is chosen by DeviceUtils.isBoyMode; if inflating fails, the screen closes
            // before any view is looked up.
            if (DeviceUtils.isBoyMode(this)) {
                setContentView(R.layout.activity_trade);
            } else {
                setContentView(R.layout.activity_trade_girl);
            }
        } catch (final Exception e) {
            finish();
            return;
        }

        // Example: an int extra 3 gives type 3. A String extra "3" makes getIntExtra return the
        // default 6, so the string is then parsed to 3.
        appType = getIntent().getIntExtra(EXTRA_TYPE, DEFAULT_TYPE);
        if (appType == DEFAULT_TYPE) {
            final String type = getIntent().getStringExtra(EXTRA_TYPE);
            if (!TextUtils.isEmpty(type)) {
                appType = Integer.valueOf(type);
            }
        }

        resultHandler = new ViewStateHandler(this);

        titleButton = (Button) findViewById(R.id.button_title);
        container = (LinearLayout) findViewById(R.id.linear_container);
        appList = (ListView) findViewById(R.id.list_app);
        loadingView = (LinearLayout) findViewById(R.id.linear_waiting);
        retryButton = (Button) findViewById(R.id.btn_retry);

        titleButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);

        adapter = new AppListAdapter(this);
        appList.setAdapter(adapter);
        appList.setOnItemClickListener(this);

        // pageStart is still 0 here, so the first page is requested.
        loadAppList(pageStart);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsHelper.onEvent(this, "trade_page_resume");
    }

    @Override
    protected void onDestroy() {
        if (appList != null) appList.setAdapter(null);
        super.onDestroy();
    }

    @Override
    public void onClick(final View v) {
        if (v.equals(titleButton)) {
            finish();
        } else if (v.equals(retryButton)) {
            // Retry shows the loading view again and restarts from the first page.
            loadingView.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.GONE);
            pageStart = 0;
            loadAppList(pageStart);
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view,
            final int position, final long id) {
        // With no network, only a toast is shown. On a mobile connection the user confirms first;
        // otherwise the link opens at once.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.trade_download_without_network,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (NetworkUtils.isMobileNetwork(this)) {
            confirmMobileDataDownload(position);
        } else {
            openApp(position);
        }
    }

    private void openApp(final int position) {
        // position indexes appItems directly, which matches because the adapter shows appItems in
        // order.
        final AppItem item = appItems.get(position);
        AppInfoUtils.openUrl(this, item.url);
        AnalyticsHelper.onEventWithParam(this,
                "trade_item_click",
                "trade_item_click", item.appName);
    }

    private void confirmMobileDataDownload(final int position) {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(R.string.mobiledata_app_download);
        dialog.setNegativeText(R.string.no);
        dialog.setPositiveText(R.string.yes);
        dialog.setNegativeListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                dialog.dismiss();
                openApp(position);
            }
        });
        dialog.show();
    }

    @SuppressLint("NewApi")
    private void loadAppList(final int pageStart) {
        // Calls made while a load runs are dropped, not queued.
        if (!isLoading) {
            // The URL ends with a random r value from a time-seeded Random, so repeated requests
            // for the same page usually differ in URL.
            final Random rnd = new Random(System.currentTimeMillis());

            final StringBuilder builder = new StringBuilder();
            builder.append(APP_LIST_URL).append(START_INDEX_KEY).append("=")
                    .append(pageStart).append("&").append(LIMIT_KEY)
                    .append("=").append(PAGE_SIZE).append("&").append(TYPE_KEY)
                    .append("=").append(appType).append("&")
                    .append("r").append("=")
                    .append(rnd.nextInt());
            final String url = builder.toString();

            final AsyncTask<Object, Object, Object> appListLoader = new AppListLoader(
                    TradeActivity.this);
            // From API 11 on, execute runs tasks one at a time, so the thread pool is asked for
            // explicitly; that API level is why NewApi is suppressed.
            if (Build.VERSION.SDK_INT > 10) {
                appListLoader.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, url);
            } else {
                appListLoader.execute(url);
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * One row's data, filled from the appName, iconUrl, slogan and url fields of the response.
     */
    public static class AppItem {
        public String appName;
        public String iconUrl;
        public String slogan;
        public String url;

    }

    private class AppListAdapter extends BaseAdapter {

        private final Context context;
        private final LayoutInflater inflater;
        private final boolean isBoyLayout;

        public AppListAdapter(final Context context) {
            this.context = context;
            inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            isBoyLayout = DeviceUtils.isBoyMode(context);
        }

        @Override
        public int getCount() {
            return appItems.size();
        }

        @Override
        public Object getItem(final int position) {
            // Returns the position itself, not the AppItem; callers read appItems directly.
            return position;
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, final View convertView,
                final ViewGroup parent) {
            View rowView = convertView;

            // A recycled row is reused only when its id is linear_row_item; otherwise a new row is
            // inflated.
            if (rowView == null || rowView.getId() != R.id.linear_row_item) {
                rowView = inflater.inflate(R.layout.view_item_trade_listview,
                        null);
            }

            final TextView appName = (TextView) rowView
                    .findViewById(R.id.text_app_name);
            appName.setTextColor(DeviceUtils.getColor(context,
                    R.color.text_gray_333333));
            final NetworkImageView icon = (NetworkImageView) rowView
                    .findViewById(R.id.image_app_icon);
            final TextView appExplanation = (TextView) rowView
                    .findViewById(R.id.text_app_explanation);

            final AppItem appItem = appItems.get(position);
            appName.setText(appItem.appName);
            appExplanation.setText(appItem.slogan);
            icon.setDefaultImageResId(R.drawable.app_default);
            icon.setErrorImageResId(R.drawable.app_default);
            // Both the default and the error image are app_default, so the slot shows it while the
            // icon loads and when loading fails.
            icon.setImageUrl(appItem.iconUrl, LruCacheImageLoader.getInstance(
                    RequestQueueHolder.getRequestQueue(context)).getImageLoader());
            return rowView;
        }
    }

    private class AppListLoader extends AsyncTask<Object, Object, Object> {

        private final Context context;

        AppListLoader(final Context context) {
            this.context = context;
        }

        @Override
        protected Object doInBackground(final Object... params) {
            // Set on the worker thread, so it is already true before the response is handled.
            isLoading = true;
            final String url = (String) params[0];

            final long threadId = Thread.currentThread().getId();
            Log.i(LOG_TAG, "Thread: " + threadId + "  GET Url: " + url);
            final ResponseHolder<String> responseHolder = new ResponseHolder<String>(
                    null);
            // fetch returns the status code and leaves the body in responseHolder, which starts as
            // null.
            final int retCode = HttpClient.fetch(url, responseHolder);
            final String responseBody = responseHolder.value;
            Log.i(LOG_TAG, "Thread: " + threadId + "  RetCode: " + retCode
                    + "  Response: " + responseBody);

            // Code and body are handed to onProgressUpdate, which runs on the main thread, so all
            // parsing and list changes happen there; the task itself returns null.
            publishProgress(retCode, responseBody);

            return null;
        }

        @Override
        protected void onProgressUpdate(final Object... values) {
            super.onProgressUpdate(values);
            final int retCode = (Integer) values[0];
            final String responseBody = (String) values[1];

            // Only HTTP 200 with a non-empty body is parsed; anything else takes the failure
            // branch at the end.
            if (retCode == HTTP_OK && !TextUtils.isEmpty(responseBody)) {
                AnalyticsHelper.onEventWithParam(TradeActivity.this,
                        "network_request",
                        "network_request_trade_key", "true");
                try {
                    final JSONObject json = new JSONObject(responseBody);
                    final int status = json.getInt(STATUS_KEY);
                    // The JSON status field must also be 200; a missing field throws and is
                    // handled by the catch.
                    if (status != 200) {
                        if (loadingMore) {
                            resultHandler.sendEmptyMessage(STATE_LOAD_MORE_FAILED);
                        } else {
                            resultHandler.sendEmptyMessage(STATE_EMPTY_OR_ERROR);
                        }
                        isLoading = false;
                        return;
                    }

                    final JSONArray arr = json.getJSONArray(DATA_KEY);
                    final int count = arr.length();
                    // On a later page, an empty data array ends paging. On the first load it
                    // counts as empty and shows retry. The list is cleared only when a first load
                    // returns at least one item, so on retry the old items stay until new ones
                    // arrive.
                    if (loadingMore) {
                        if (count == 0) {
                            resultHandler
                                    .sendEmptyMessage(STATE_LOAD_MORE_FAILED);
                            isLoading = false;
                            return;
                        }
                    } else {
                        if (count == 0) {
                            resultHandler.sendEmptyMessage(STATE_EMPTY_OR_ERROR);
                            isLoading = false;
                            return;
                        } else {
                            appItems.clear();
                        }
                    }

                    for (int i = 0; i < count; ++i) {
                        final AppItem appItem = new AppItem();
                        final JSONObject item = (JSONObject) arr.get(i);
                        // getString throws for any missing key, which sends the whole response to
                        // the catch below.
                        appItem.appName = item.getString(APP_NAME_KEY);
                        appItem.iconUrl = item.getString(ICON_URL_KEY);
                        appItem.slogan = item.getString(SLOGAN_KEY);
                        appItem.url = item.getString(URL_KEY);

                        appItems.add(appItem);
                    }
                } catch (final Exception e) {
                    // The reported location is where this Throwable is created in
                    // onProgressUpdate, not where e was thrown.
                    final StackTraceElement ste = new Throwable()
                            .getStackTrace()[0];
                    AnalyticsHelper.reportError(ste.getFileName() + ":"
                            + ste.getLineNumber(), e.toString(), "error_report_activity",
                            "error_activity_key");

                    if (loadingMore) {
                        resultHandler.sendEmptyMessage(STATE_LOAD_MORE_FAILED);
                    } else {
                        resultHandler.sendEmptyMessage(STATE_EMPTY_OR_ERROR);
                    }
                    isLoading = false;
                    return;
                }

                // isLoading is cleared right after posting, and both run on the main thread, so it
                // is already false when the handler's next-page call to loadAppList arrives.
                resultHandler.sendEmptyMessage(STATE_SUCCESS);
                isLoading = false;
            } else {
                if (loadingMore) {
                    resultHandler.sendEmptyMessage(STATE_LOAD_MORE_FAILED);
                } else {
                    resultHandler.sendEmptyMessage(STATE_EMPTY_OR_ERROR);
                }
                isLoading = false;
                AnalyticsHelper.onEventWithParam(TradeActivity.this,
                        "network_request",
                        "network_request_trade_key", "false");
            }
        }

    }

    /**
     * Created on the main thread in onCreate, so its messages run there and can touch views; as an
     * inner class it reads and updates the activity's paging fields.
     */
    private class ViewStateHandler extends Handler {

        private final Context context;

        ViewStateHandler(final Context context) {
            this.context = context;
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case STATE_EMPTY_OR_ERROR: {
                // The first load failed or came back empty: the list is hidden, retry is shown and
                // paging state is reset.
                retrying = false;
                loadingMore = false;
                container.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                retryButton.setVisibility(View.VISIBLE);
                break;
            }

            case STATE_SUCCESS: {
                container.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);

                final int count = appItems.size();
                // Example: the first page returns 10 items, so count is 10 and nextPageStart is
                // 10, and the page at 10 loads. If that page returns 4 items, count 14 is below 20
                // and paging stops.
                final int nextPageStart = pageStart + PAGE_SIZE;

                adapter.notifyDataSetChanged();
                // A full page may have more after it: the next one is loaded.
                if (count >= nextPageStart) {
                    pageStart = nextPageStart;
                    loadingMore = true;
                    loadAppList(pageStart);
                }
                break;
            }

            // A later page failed or came back empty: the items already loaded stay visible and no
            // more pages are asked for.
            case STATE_LOAD_MORE_FAILED: {
                container.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                retryButton.setVisibility(View.GONE);
                break;
            }

            default: {
                // Any other code only calls DebugUtils.assertNotDebuggable.
                DebugUtils.assertNotDebuggable();
                break;
            }
            }

        }

    }
}
