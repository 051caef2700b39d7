package com.kk.yingyu100k.storage;

import com.kk.yingyu100k.download.PictureBookDownloader;

import java.io.File;

/** The audio file of a whole picture book, kept under the download folder once fetched. */
public class AudioCache {

    /** <storage>/kkyingyu100k/audio/RESNAME.wav */
    public static String getFilePath(String resName) {
        return PictureBookDownloader.getRootPath() + "audio/" + resName + ".wav";
    }

    /** The file is there whole (a download writes elsewhere until it is complete). */
    public static boolean isCached(String resName) {
        File file = new File(getFilePath(resName));
        return file.isFile() && file.length() > 0;
    }
}
