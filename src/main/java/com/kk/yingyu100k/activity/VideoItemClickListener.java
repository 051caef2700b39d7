/*
 * Routes clicks on a video list row using the VideoViewHolder stored in the clicked view's tag.
 * The video layout toggles the item's download. Other views restart a waiting download, play the
 * item, or stop a running download, depending on the downloader state and the stored provider url.
 */
package com.kk.yingyu100k.activity;

import android.view.View;

import com.kk.yingyu100k.download.VedioDownloader;
import com.kk.yingyu100k.provider.DownloadProvider;
import com.kk.yingyu100k.utils.net.VedioCatalogRequest;

/** 视频项点击监听器 */
class VideoItemClickListener implements View.OnClickListener {
	final MoreVideoActivity.VideoListAdapter owner;

	VideoItemClickListener(MoreVideoActivity.VideoListAdapter adapter) {
		owner = adapter;
	}

	@Override
	public void onClick(View v) {
		// Views without a VideoViewHolder tag, and holders with a null item, are ignored.
		if (v.getTag() instanceof MoreVideoActivity.VideoViewHolder) {
			MoreVideoActivity.VideoViewHolder holder = (MoreVideoActivity.VideoViewHolder) v.getTag();
			VedioCatalogRequest.VideoItem item = holder.item;
			if (item != null) {
				// 根据点击的不同区域执行不同操作
				if (v.equals(holder.videoLayout)) {
					// A running download is passed false and any other state true, so each click
					// flips the download.
					owner.activity.updateDownload(item, !VedioDownloader.isDownloading(item.uri));
				} else {
					if (VedioDownloader.isWaiting(item.uri)) {
						// pendingItems keeps the first item stored under a URI; a repeat click
						// leaves it and only starts the downloader again.
						if (!owner.activity.pendingItems.containsKey(item.uri)) {
							owner.activity.pendingItems.put(item.uri, item);
						}
						owner.activity.downloader.start(
								owner.activity.getApplicationContext(), item.uri);
					} else if (!VedioDownloader.isDownloading(item.uri)) {
						// A null stored url sends only the download button to playVideo. A
						// non-null url plays for any view in this branch.
						if (DownloadProvider.query(owner.activity.getApplicationContext(), item.uri).url == null) {
							if (v.equals(holder.videoLayout)) {
								owner.activity.updateDownload(item, true);
							} else if (v.equals(holder.downloadButton)) {
								owner.activity.playVideo(item);
							}
						} else {
							owner.activity.playVideo(item);
						}
					} else if (VedioDownloader.isDownloading(item.uri)) {
						owner.activity.updateDownload(item, false);
					}
				}
			}
		}
	}
}
