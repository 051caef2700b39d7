package com.kk.yingyu100k.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storages the packages can live on (internal storage and SD cards), and free-space checks.
 */
public class StorageUtils {

    /** One storage root with its size in bytes. */
    public static class StorageInfo {
        public String path;
        public long totalSize;
        public long availableSize;
    }

    /**
     * The mounted external storages: the volumes StorageManager lists (Android 11 and later), else the
     * root of each of the app's external files folders ("<root>/Android/data/<package>/files").
     */
    public static List<StorageInfo> getStorageList(Context context) {
        List<String> roots = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            for (StorageVolume volume : manager.getStorageVolumes()) {
                if (Environment.MEDIA_MOUNTED.equals(volume.getState()) && volume.getDirectory() != null) {
                    roots.add(volume.getDirectory().getAbsolutePath());
                }
            }
        } else {
            for (File dir : context.getExternalFilesDirs(null)) {
                if (dir != null) {
                    String path = dir.getAbsolutePath();
                    int end = path.indexOf("/Android/data/");
                    roots.add(end > 0 ? path.substring(0, end) : path);
                }
            }
        }
        List<StorageInfo> list = new ArrayList<StorageInfo>();
        for (String root : roots) {
            StorageInfo info = new StorageInfo();
            info.path = root;
            StatFs stat = new StatFs(root);
            info.totalSize = stat.getTotalBytes();
            info.availableSize = stat.getAvailableBytes();
            list.add(info);
        }
        return list;
    }

    /** Whether the storage in use has more than size bytes free. */
    public static boolean hasEnoughSpace(Context context, long size) {
        return AppInfoUtils.getAvailableSize(AppContext.getStoragePath()) > size;
    }
}
