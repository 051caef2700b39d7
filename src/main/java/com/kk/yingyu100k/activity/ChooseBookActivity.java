/*
 * Walks the user from grade to press to book, showing one of three views at a time and changing
 * the title at each step. Async results arrive in onResult: task 2 brings the press list, which is
 * filtered by shieldedPressIds or hiddenPressIds before display, and task 3 brings the book list.
 * The press list and hiddenPressIds can arrive in either order, so a visible loading view marks a
 * list that is waiting, and showWaitingPressList completes it. At start the activity also requests
 * the shielded presses for its channel and stores the network type and public IP in two static
 * fields. fromSource picks the screen opened next.
 */
package com.kk.yingyu100k.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.analytics.AnalyticsHelper;
import com.kk.yingyu100k.worker.BackgroundWorker;
import com.kk.yingyu100k.data.book.press.BookSeries;
import com.kk.yingyu100k.request.RequestQueueHolder;
import com.kk.yingyu100k.utils.AppInfoUtils;
import com.kk.yingyu100k.utils.DebugUtils;
import com.kk.yingyu100k.utils.DeviceUtils;
import com.kk.yingyu100k.utils.FeedbackUtils;
import com.kk.yingyu100k.utils.HttpClient;
import com.kk.yingyu100k.utils.NetworkUtils;
import com.kk.yingyu100k.utils.ResponseHolder;
import com.kk.yingyu100k.utils.UrlBuilder;
import com.kk.yingyu100k.utils.net.QueryPressShieldRequest;
import com.kk.yingyu100k.view.ChooseBookView;
import com.kk.yingyu100k.view.ChooseGradeView;
import com.kk.yingyu100k.view.ChoosePressView;
import com.kk.yingyu100k.view.ConfirmDialog;
import com.kk.yingyu100k.view.NoticeDialog;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 选择出版社界面
 */
public class ChooseBookActivity extends BaseActivity implements View.OnClickListener, BackgroundWorker.ResultCallback {

    /**
     * Base URL of the shield request. requestPressShield appends the channel and platform
     * parameters to it.
     */
    public static final String URL_IGNORED_PRESS = "https://api.example//api/press/ignored.do";
    /**
     * Key of the int extra that openNextActivity maps to the next screen through the FROM_ values.
     * Any other value, including the default 0, opens nothing.
     */
    public static final String EXTRA_FROM = "from";
    public static final int FROM_DOWNLOAD = 1;
    public static final int FROM_BOOK_WORD = 2;
    public static final int FROM_SETTING = 3;
    private Button backButton;
    private ChooseGradeView gradeView;
    ChoosePressView pressView;
    private ChooseBookView bookView;
    private View rootView;
    private View loadingView;
    private TextView titleView;
    private TextView cameraButton;
    private int fromSource;

    /**
     * Press ids left out of visiblePressList when no shield list applies. filterVisiblePresses
     * needs it non-null in that case, and onResult holds the press list back until it is set.
     */
    public ArrayList<Integer> hiddenPressIds;

    /**
     * Press ids from the channel shield request. When this list is non-empty it replaces
     * hiddenPressIds in filtering.
     */
    public ArrayList<Integer> shieldedPressIds;
    /**
     * The raw press list from task 2, and the filtered copy handed to pressView. visiblePressList
     * is reused and cleared on each filter.
     */
    public ArrayList<BookSeries> pressList;
    public ArrayList<BookSeries> visiblePressList;
    int currentGrade;
    /**
     * Reset to false when a step completes or when the user backs out of a level.
     */
    boolean queryRunning;
    BookSeries currentPress;


    private final ChooseGradeView.OnGradeClickListener gradeClickListener = new GradeClickHandler(this);
    private final ChoosePressView.OnPressClickListener pressClickListener = new PressClickHandler(this);
    private final ChooseBookView.OnBookClickListener bookClickListener = new BookClickHandler(this);


    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_book);

        // Read once here; openNextActivity branches on this value.
        fromSource = getIntent().getIntExtra(EXTRA_FROM, 0);

        backButton = (Button) findViewById(R.id.choose_book_button_back);
        titleView = (TextView) findViewById(R.id.choose_book_title);
        cameraButton = (TextView) findViewById(R.id.choose_book_camera);
        gradeView = (ChooseGradeView) findViewById(R.id.choose_book_stage);
        pressView = (ChoosePressView) findViewById(R.id.choose_book_press);
        bookView = (ChooseBookView) findViewById(R.id.choose_book_book);
        rootView = findViewById(R.id.choose_book_root);
        loadingView = findViewById(R.id.choose_book_loading);

        gradeView.setOnGradeClickListener(gradeClickListener);
        pressView.setOnPressClickListener(pressClickListener);
        bookView.setOnBookClickListener(bookClickListener);

        backButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);

        if (DeviceUtils.isBoyMode(this)) {
            rootView.setBackgroundResource(R.color.main_color_boy);
        } else {
            rootView.setBackgroundResource(R.color.main_color_gril);
        }

        // The shield request is sent only when a channel is set. Otherwise shieldedPressIds stays
        // null.
        if (!TextUtils.isEmpty(AppInfoUtils.getChannel(this))) {
            requestPressShield(AppInfoUtils.getChannel(this));
        }

        detectNetworkType();
    }

    final void showDownloadMiddleDialog() {
        int content = R.string.download_middle_yingyu_dialog_content;
        // The mobile text is chosen only when a network is available and it is a mobile one.
        // Offline or on other networks the default text stays.
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (NetworkUtils.isMobileNetwork(ChooseBookActivity.this)) {
                content = R.string.download_middle_yingyu_dialog_content_mobile;
            }
        }

        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(content);
        dialog.setPositiveText(R.string.yes);
        dialog.setNegativeText(R.string.no);
        dialog.setPositiveListener(new MiddleDialogYesListener(this, dialog));
        dialog.setNegativeListener(new MiddleDialogNoListener(this, dialog));
        dialog.show();
    }

    final void showDownloadYuwenDialog() {
        int content = R.string.download_yuwen_dialog_content;
        // Same text choice as the middle dialog. This dialog also gets a cancel listener, for a
        // dismissal without either button.
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (NetworkUtils.isMobileNetwork(ChooseBookActivity.this)) {
                content = R.string.download_yuwen_dialog_content_mobile;
            }
        }

        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(content);
        dialog.setPositiveText(R.string.yes);
        dialog.setNegativeText(R.string.no);
        dialog.setPositiveListener(new YuwenDialogYesListener(this, dialog));
        dialog.setNegativeListener(new YuwenDialogNoListener(this, dialog));
        dialog.setOnCancelListener(new YuwenDialogCancelListener(this));
        dialog.show();
    }

    final void showNoticeDialog() {
        NoticeDialog noticeDialog = new NoticeDialog(this);
        noticeDialog.setConfirmListener(new NoticeConfirmListener(this, noticeDialog));
        noticeDialog.show();
    }



    final void openFeedback() {
        FeedbackUtils.sendFeedback();
    }


    private void openCamera() {
        Intent cameraIntent = new Intent(this, CameraActivity.class);
        cameraIntent.putExtra("input", "input_book");
        startActivity(cameraIntent);
    }

    final void openNextActivity() {
        // FROM_DOWNLOAD and FROM_SETTING add FLAG_ACTIVITY_CLEAR_TOP, so an existing instance of
        // that activity in the task is brought forward and the activities above it are closed.
        // FROM_BOOK_WORD always starts a new BookWordActivity.
        if (fromSource == FROM_DOWNLOAD) {
            Intent intent = new Intent(ChooseBookActivity.this, DownloadActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (fromSource == FROM_BOOK_WORD) {
            Intent intent = new Intent(ChooseBookActivity.this, BookWordActivity.class);
            startActivity(intent);
        } else if (fromSource == FROM_SETTING) {
            Intent intent = new Intent(ChooseBookActivity.this, SettingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override protected void onResume() {
        super.setFullScreenMode(false);
        super.onResume();
        AnalyticsHelper.onEvent(this, "choose_book_resume");
    }


    @Override public void onClick(View v) {
        if (v.equals(backButton)) {
            goBack();
        } else if (v.equals(cameraButton)) {
            openCamera();
            AnalyticsHelper.onEvent(this, "choose_press_camera_click");
        }
    }

    /**
     * The back key and the back button share goBack, so back moves up one level before it leaves
     * the screen.
     */
    @Override public void onBackPressed() {
        goBack();
    }

    private void goBack() {
        // Views are checked from the top level down. For example, with the book view shown, back
        // re-shows the press view under the grade's title. When the grade view is visible, back
        // closes the activity.
        if (gradeView.getVisibility() == View.VISIBLE) {
            finish();
        } else if (pressView.getVisibility() == View.VISIBLE) {
            pressView.setVisibility(View.GONE);
            titleView.setText(R.string.choose_grade);
            gradeView.setVisibility(View.VISIBLE);
            queryRunning = false;
        } else if (bookView.getVisibility() == View.VISIBLE) {
            pressView.setVisibility(View.VISIBLE);
            queryRunning = false;
            titleView.setText(gradeTitleRes(currentGrade));
            bookView.setVisibility(View.GONE);
        }
    }

    /**
     * Maps grades 1 to 6 to their titles. Any other grade, such as the default 0 of currentGrade,
     * gives the choose_press text.
     */
    private int gradeTitleRes(int grade) {
        int titleRes = R.string.choose_press;
        switch (grade) {
            case 1:
                titleRes = R.string.grade_1;
                break;
            case 2:
                titleRes = R.string.grade_2;
                break;
            case 3:
                titleRes = R.string.grade_3;
                break;
            case 4:
                titleRes = R.string.grade_4;
                break;
            case 5:
                titleRes = R.string.grade_5;
                break;
            case 6:
                titleRes = R.string.grade_6;
                break;
        }
        return titleRes;
    }

    private void requestPressShield(final String channel) {
        // The channel parameter is appended first, then platform=android.
        String urlWithParams = UrlBuilder.appendParam(URL_IGNORED_PRESS, "channel", channel);
        urlWithParams = UrlBuilder.appendParam(urlWithParams, "platform", "android");
        QueryPressShieldRequest pressShieldRequest = new QueryPressShieldRequest(urlWithParams,
                new ShieldSuccessListener(this), new ShieldErrorListener(this));
        // The request goes on the queue from RequestQueueHolder, built with the application
        // context. Its outcome goes to the success and error listeners made with this activity.
        RequestQueueHolder.getRequestQueue(getApplicationContext()).add(pressShieldRequest);
    }

    /**
     * Acts only while the loading view is shown, i.e. after the press list arrived before
     * hiddenPressIds. If pressList is still null, only the debug check runs.
     */
    final void showWaitingPressList() {
        if (loadingView.getVisibility() == View.VISIBLE) {
            if (pressList != null) {
                filterVisiblePresses();
                showPressList();
            } else {
                DebugUtils.assertNotDebuggable(this, R.string.debug_text_choose_book_query_press_error,
                        " mCurrentGrade:" + currentGrade);
            }
            queryRunning = false;
        }
    }

    /**
     * Requires a non-null pressList. When shieldedPressIds is null or empty, hiddenPressIds must be
     * non-null too.
     */
    private void filterVisiblePresses() {
        // The list object is created once and then reused, so pressView receives the same instance
        // on every filter.
        if (visiblePressList == null) {
            visiblePressList = new ArrayList<BookSeries>();
        } else {
            visiblePressList.clear();
        }

        // A non-empty shield list takes the place of hiddenPressIds. For example, shieldedPressIds
        // [5, 6, 7] with press ids 5 and 8 keeps only 8.
        if (shieldedPressIds != null && shieldedPressIds.size() > 0) {
            for (BookSeries press : pressList) {
                if (!shieldedPressIds.contains(press.id)) {
                    visiblePressList.add(press);
                }
            }
        } else {
            for (BookSeries press : pressList) {
                if (!hiddenPressIds.contains(press.id)) {
                    visiblePressList.add(press);
                }
            }
        }
    }

    private void showPressList() {
        // Switches from the grade view to the press view and hides the loading view, which also
        // ends the waiting state that showWaitingPressList checks.
        pressView.setPressInfo(visiblePressList);
        gradeView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        titleView.setText(gradeTitleRes(currentGrade));
        pressView.setVisibility(View.VISIBLE);
        queryRunning = false;
    }

    /**
     * 同组的编号只要出现一个，就把整组都加入结果
     */
    ArrayList<Integer> expandPressIds(ArrayList<Integer> pressIds) {
        // Each id is replaced by its whole group, duplicates are dropped, and groups keep the
        // order in which they are first met. For example, [6, 11, 3] gives [5, 6, 7, 11, 12, 3]
        // and [7, 5] gives [5, 6, 7]. A null input gives an empty list.
        ArrayList<Integer> result = new ArrayList<Integer>();
        if (pressIds != null) {
            for (int pressId : pressIds) {
                switch (pressId) {
                    case 5:
                    case 6:
                    case 7:
                        if (!result.contains(5)) {
                            result.add(5);
                        }
                        if (!result.contains(6)) {
                            result.add(6);
                        }
                        if (!result.contains(7)) {
                            result.add(7);
                        }
                        break;
                    case 17:
                    case 20:
                    case 40:
                        if (!result.contains(17)) {
                            result.add(17);
                        }
                        if (!result.contains(20)) {
                            result.add(20);
                        }
                        if (!result.contains(40)) {
                            result.add(40);
                        }
                        break;
                    case 34:
                    case 35:
                    case 37:
                        if (!result.contains(34)) {
                            result.add(34);
                        }
                        if (!result.contains(35)) {
                            result.add(35);
                        }
                        if (!result.contains(37)) {
                            result.add(37);
                        }
                        break;
                    case 9:
                    case 10:
                        if (!result.contains(9)) {
                            result.add(9);
                        }
                        if (!result.contains(10)) {
                            result.add(10);
                        }
                        break;
                    case 11:
                    case 12:
                        if (!result.contains(11)) {
                            result.add(11);
                        }
                        if (!result.contains(12)) {
                            result.add(12);
                        }
                        break;
                    case 18:
                    case 24:
                        if (!result.contains(18)) {
                            result.add(18);
                        }
                        if (!result.contains(24)) {
                            result.add(24);
                        }
                        break;
                    default:
                        // Ids outside the groups pass through once each, in the order they are
                        // first seen.
                        if (!result.contains(pressId)) {
                            result.add(pressId);
                        }
                        break;
                }
            }
        }
        return result;
    }

    @Override public void onResult(int taskId, Object data) {
        switch (taskId) {
            case 2:
                // Stored even when null. A null list only clears queryRunning and runs the debug
                // check; nothing is shown.
                pressList = (ArrayList<BookSeries>) data;
                if (pressList != null) {
                    // If hiddenPressIds is not known yet, the loading view stays up and
                    // showWaitingPressList finishes the step later.
                    if (hiddenPressIds != null) {
                        filterVisiblePresses();
                        showPressList();
                        queryRunning = false;
                    } else {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                } else {
                    queryRunning = false;
                    DebugUtils.assertNotDebuggable(this, R.string.debug_text_choose_book_query_press_error,
                            " mCurrentGrade:" + currentGrade);
                }
                break;
            case 3:
                // A null book list changes nothing: the press view stays shown and queryRunning
                // keeps its value.
                ArrayList bookList = (ArrayList) data;
                if (bookList != null) {
                    bookView.setBookInfo(bookList);
                    pressView.setVisibility(View.GONE);
                    if (currentPress != null) {
                        // The title uses the name of the stored press, or the choose_press text
                        // when none is stored.
                        titleView.setText(currentPress.name);
                    } else {
                        titleView.setText(R.string.choose_press);
                    }
                    bookView.setVisibility(View.VISIBLE);
                    queryRunning = false;
                }
                break;
            default:
                // Any other task id is only logged.
                DebugUtils.logUnexpectedTask(taskId);
                break;
        }
    }

    private void detectNetworkType() {
        // Each known connection type sets a label in networkName and starts the IP lookup. The
        // mobile label wraps the operator name in parentheses. An unrecognised type gets the
        // Unknown label and no lookup.
        switch (NetworkUtils.getNetworkType(this)) {
            case ConnectivityManager.TYPE_BLUETOOTH:
                networkName = "(BlueTooth)";
                startIpLookup();
                break;
            case ConnectivityManager.TYPE_ETHERNET:
                networkName = "(Ethernet)";
                startIpLookup();
                break;
            case ConnectivityManager.TYPE_MOBILE:
                networkName = "(" + AppInfoUtils.getOperatorName(this) + ")";
                startIpLookup();
                break;
            case ConnectivityManager.TYPE_WIFI:
                networkName = "(Wi-Fi)";
                startIpLookup();
                break;
            default:
                networkName = "(Unknown)";
                break;
        }
    }

    @SuppressLint("NewApi") private void startIpLookup() {
        IpLookupTask task = new IpLookupTask();
        // From API 11, AsyncTask.execute runs tasks one at a time. The thread pool lets this
        // lookup run beside other tasks, while older releases run execute in parallel already.
        if (Build.VERSION.SDK_INT > 10) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Static, so the last lookup result and network label outlive this activity instance and are
     * shared by all its instances.
     */
    private static String ipAddress;
    private static String networkName;

    /**
     * 依次向几个服务查询外网IP，取第一个成功的结果
     */
    private class IpLookupTask extends AsyncTask<Object, Object, Object> {
        @Override protected Object doInBackground(Object... params) {
            // One holder is reused across all the fetches. Each step needs status 200 and a
            // non-empty value before it tries to match.
            ResponseHolder<String> response = new ResponseHolder<String>(null);
            int status = HttpClient.fetch("http://api.17mon.cn/api.php?a=ipdb", response);
            if (status == 200 && !TextUtils.isEmpty(response.value)) {
                // Finds the first dotted four-part number anywhere in the reply, with each part
                // written as 0 to 255. The match is returned with the source tag appended.
                Pattern pattern = Pattern.compile("((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d))))");
                Matcher matcher = pattern.matcher(response.value);
                if (matcher.find()) {
                    return matcher.group() + " (17MON) ";
                }
            }

            // Reached only when the previous service failed or gave no match. The remaining
            // services are tried the same way, in order.
            status = HttpClient.fetch("http://ip.chinaz.com/getip.aspx", response);
            if (status == 200 && !TextUtils.isEmpty(response.value)) {
                Pattern pattern = Pattern.compile("((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d))))");
                Matcher matcher = pattern.matcher(response.value);
                if (matcher.find()) {
                    return matcher.group() + " (CHINAZ) ";
                }
            }

            status = HttpClient.fetch("http://1212.ip138.com/ic.asp", response);
            if (status == 200 && !TextUtils.isEmpty(response.value)) {
                Pattern pattern = Pattern.compile("((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d))))");
                Matcher matcher = pattern.matcher(response.value);
                if (matcher.find()) {
                    return matcher.group() + " (IP138) ";
                }
            }


            status = HttpClient.fetch("http://update.example/ip", response);
            if (status == 200 && !TextUtils.isEmpty(response.value)) {
                Pattern pattern = Pattern.compile("((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d))))");
                Matcher matcher = pattern.matcher(response.value);
                if (matcher.find()) {
                    return matcher.group() + " (YY) ";
                }
            }

            // No service gave an address, so ipAddress becomes empty.
            return "";
        }

        @Override protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Trimming removes the space padding after the source tag. When every service failed,
            // the stored value is empty.
            ipAddress = ((String) result).trim();
        }
    }

}
