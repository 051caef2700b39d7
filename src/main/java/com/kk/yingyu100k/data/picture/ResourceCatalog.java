package com.kk.yingyu100k.data.picture;

import android.text.TextUtils;

import com.kk.yingyu100k.download.PictureBookDownloader;
import com.kk.yingyu100k.provider.DownloadRecords;
import com.kk.yingyu100k.utils.AppContext;

/**
 * What the app holds about one picture book: its download record and its package on disk. The
 * book's audio may be fetched only for a book whose package download finished.
 */
public class ResourceCatalog {
    private static final int STATUS_DOWNLOADED = 4;

    private final String resName;
    private final DownloadRecords.DownloadRecord record;

    private ResourceCatalog(String resName, DownloadRecords.DownloadRecord record) {
        this.resName = resName;
        this.record = record;
    }

    public static ResourceCatalog get(String resName) {
        return new ResourceCatalog(resName, DownloadRecords.query(AppContext.appContext, resName));
    }

    /** The book was downloaded through the app (its record says finished) and its package is there. */
    public boolean canDownload() {
        return !TextUtils.isEmpty(record.resource) && record.status == STATUS_DOWNLOADED
                && PictureBookDownloader.isDownloaded(PictureBookDownloader.TYPE_PICTURE, resName);
    }
}
