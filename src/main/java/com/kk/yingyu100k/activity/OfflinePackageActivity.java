/*
 * Shows the offline download packages for the current book's series as a two-column grid of cards,
 * and keeps each card's status in step with local download and delete broadcasts. onCreate
 * registers the receiver and then starts two chained async queries through DbQueryManager. Task 25
 * loads the series for the stored book id, and its result starts task 26, which returns the
 * DownloadItem list that showBooks renders. Cards are indexed by resource id, while broadcasts
 * name packages by resource name, so findItem maps a name to an item and refreshCard maps that
 * item to its card.
 */
package com.kk.yingyu100k.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.worker.BackgroundWorker;
import com.kk.yingyu100k.worker.DbQueryManager;
import com.kk.yingyu100k.data.book.resource.BookResource;
import com.kk.yingyu100k.data.book.series.BookSeries;
import com.kk.yingyu100k.analytics.AnalyticsHelper;
import com.kk.yingyu100k.utils.DeviceUtils;
import com.kk.yingyu100k.provider.SettingsStore;
import com.kk.yingyu100k.utils.DebugUtils;
import com.kk.yingyu100k.view.BookDownloadCardView;

import java.util.LinkedList;
import java.util.List;

public class OfflinePackageActivity extends BaseActivity implements View.OnClickListener,
		BackgroundWorker.ResultCallback {
	private Button backButton;
	private TextView pressNameView;
	private LinearLayout contentLayout;

	/**
	 * Replaced wholesale by the task 26 result. Until then it is an empty list, so broadcasts that
	 * arrive early match no item and change no card.
	 */
	private List<DownloadItem> downloadItems;
	/**
	 * Keyed by BookResource.id. If two items share an id, only the card put last stays reachable
	 * for status updates.
	 */
	private SparseArray<BookDownloadCardView> cardViews;

	private BookSeries series;
	private DownloadStatusReceiver statusReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_package);
		backButton = (Button) findViewById(R.id.button_title);
		pressNameView = (TextView) findViewById(R.id.tv_press_name);
		contentLayout = (LinearLayout) findViewById(R.id.download_content_id);

		View rootView = findViewById(R.id.download_root);
		if (DeviceUtils.isBoyMode(this)) {
			rootView.setBackgroundResource(R.color.main_color_boy);
		} else {
			rootView.setBackgroundResource(R.color.main_color_gril);
		}

		cardViews = new SparseArray<BookDownloadCardView>();
		downloadItems = new LinkedList<DownloadItem>();
		backButton.setOnClickListener(this);
		// The receiver registered here is removed in onDestroy through unregisterDownloadReceiver.
		registerDownloadReceiver();
		requestOfflineData();
	}

	private void requestOfflineData() {
		int bookId = SettingsStore.getBookId(this);

		// A book id of 0 triggers the debug break, but the query still runs with it.
		if (bookId == 0) {
			DebugUtils.debugBreak();
		}

		DbQueryManager.getInstance().querySeriesOfBook(25, bookId, this);
	}

	@Override
	protected void onResume() {
		super.setResumeFlag(false);
		super.onResume();
		AnalyticsHelper.onEvent(this, "offline_package_resume");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterDownloadReceiver();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(backButton)) {
			finish();
		}
	}

	@Override
	public void onResult(int taskId, Object resultObj) {
		switch (taskId) {
		case 25:
			// The series from task 25 supplies series.id for task 26. A null series stops the
			// chain, so no cards are shown and the title stays unset.
			series = (BookSeries) resultObj;

			if (series != null) {
				DbQueryManager.getInstance().queryOfflinePackages(26, series.id, this);
				pressNameView.setText(series.pressName + series.name);
			}
			break;
		case 26:
			// Kept so the receiver can look items up by name; the same objects are mutated later,
			// so card updates reflect the latest status.
			downloadItems = (List<DownloadItem>) resultObj;
			showBooks(downloadItems);
			break;
		default:
			break;
		}
	}

	/**
	 * Always adds one row first, so an empty list leaves a single empty row and no placeholder.
	 * With 5 items the rows hold 2, 2 and 1 card, and the last row gets a placeholder, giving 3
	 * rows.
	 */
	private void showBooks(List<DownloadItem> bookList) {
		if (bookList != null) {
			int size = bookList.size();
			LinearLayout row = createRow();
			contentLayout.addView(row);
			// Half the margin dimension is put on every side of each card, so two neighbouring
			// cards are separated by one full margin.
			int margin = getResources().getDimensionPixelSize(R.dimen.margin) / 2;

			// two cards per row
			for (int i = 0; i < size; i++) {
				if (row.getChildCount() == 2) {
					row = createRow();
					contentLayout.addView(row);
				}
				BookDownloadCardView card = new BookDownloadCardView(OfflinePackageActivity.this);
				// Width 0 with weight 1 splits the row's width equally between its two children.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				lp.setMargins(margin, margin, margin, margin);
				card.setLayoutParams(lp);
				card.bind(bookList.get(i).resource, bookList.get(i).resName);
				// Registers the card under its resource id so refreshCard can find it from a
				// DownloadItem.
				cardViews.put(bookList.get(i).resource.id, card);
				row.addView(card);
			}

			// fill an odd last row with an invisible placeholder
			if (row.getChildCount() == 1) {
				BookDownloadCardView emptyView = new BookDownloadCardView(OfflinePackageActivity.this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				emptyView.setVisibility(View.INVISIBLE);
				lp.setMargins(margin, margin, margin, margin);
				emptyView.setLayoutParams(lp);
				row.addView(emptyView);
			}
		}
	}

	private LinearLayout createRow() {
		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return row;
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
		statusReceiver = new DownloadStatusReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver, filter);
	}

	private void unregisterDownloadReceiver() {
		if (statusReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
		}
	}

	/**
	 * Linear scan that returns the first item whose resName equals the argument, or null. A
	 * missing name extra (null) therefore matches nothing.
	 */
	private DownloadItem findItem(String resName) {
		for (DownloadItem item : downloadItems) {
			if (item.resName.equals(resName)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Accepts null because the receiver passes null when the action is not handled or no item
	 * matched.
	 */
	private void refreshCard(DownloadItem item) {
		if (item != null) {
			BookDownloadCardView card = cardViews.get(item.resource.id);
			if (card != null) {
				card.updateStatus(item.status, item.progress);
			}
		}
	}

	/**
	 * status and progress start at 0, are changed by DownloadStatusReceiver and are pushed to the
	 * card through updateStatus.
	 */
	public static class DownloadItem {
		public String resName;
		public BookResource resource;
		public int status;
		public int progress;
		public int reserved;

		public DownloadItem(BookResource resource) {
			this.resName = resource.resName;
			this.resource = resource;
		}
	}

	/**
	 * Each handled action sets the matched item's status to a fixed code, and progress where
	 * noted. Then a single refreshCard call at the end redraws that one card.
	 */
	private class DownloadStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			DownloadItem item = null;

			if (action.equals("com.kk.yingyu100k.action.broadcast_download_waiting")) {
				String resName = intent.getStringExtra("param_download_resname");
				item = findItem(resName);
				if (item != null) {
					item.status = 7;
				}
			} else if (action.equals("com.kk.yingyu100k.action.broadcast_download_start")) {
				String resName = intent.getStringExtra("param_download_resname");
				item = findItem(resName);
				if (item != null) {
					item.progress = 0;
					item.status = 2;
				}
			} else if (action.equals("com.kk.yingyu100k.action.broadcast_download_step")) {
				String resName = intent.getStringExtra("param_download_resname");
				item = findItem(resName);
				if (item != null) {
					// A step broadcast without the step extra sets progress back to 0.
					item.progress = intent.getIntExtra("param_download_step", 0);
					item.status = 2;
				}
			} else if (action.equals("com.kk.yingyu100k.action.broadcast_download_pauseing")) {
				String resName = intent.getStringExtra("param_download_resname");
				item = findItem(resName);
				if (item != null) {
					item.status = 3;
				}
			} else if (action.equals("com.kk.yingyu100k.action.broadcast_download_paused")) {
				String resName = intent.getStringExtra("param_download_resname");
				item = findItem(resName);
				if (item != null) {
					item.status = 3;
				}
			} else if (action.equals("com.kk.yingyu100k.action.broadcast_download_finished")) {
				String resName = intent.getStringExtra("param_download_resname");
				// A missing result extra counts as failure: progress is reset to 0 and status
				// becomes 3, the same code the pause actions set.
				boolean ret = intent.getBooleanExtra("param_download_result", false);
				if (ret) {
					item = findItem(resName);
					if (item != null) {
						item.status = 4;
					}
				} else {
					item = findItem(resName);
					if (item != null) {
						item.progress = 0;
						item.status = 3;
					}
				}
			} else if (action.equals("com.kk.yingyu100k.action.broadcast_delete_start")) {
				// Delete broadcasts carry the name under param_delete_param instead of
				// param_download_resname.
				String resName = intent.getStringExtra("param_delete_param");
				item = findItem(resName);
				if (item != null) {
					item.status = 5;
				}
			} else if (action.equals("com.kk.yingyu100k.action.broadcast_delete_finished")) {
				String resName = intent.getStringExtra("param_delete_param");
				// Here a missing result extra counts as success and sets status 1. On failure the
				// status returns to 4, the code a successful download sets.
				boolean ret = intent.getBooleanExtra("param_delete_result", true);
				if (ret) {
					item = findItem(resName);
					if (item != null) {
						item.status = 1;
					}
				} else {
					item = findItem(resName);
					if (item != null) {
						item.status = 4;
					}
				}
			}

			refreshCard(item);
		}
	}
}
