package com.kk.yingyu100k.data;

import com.kk.yingyu100k.utils.AppContext;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Where downloaded videos are kept: one file per video url under the app's storage folder
 * (&lt;storage root&gt;/kkyingyu100k/video/), so they move with it.
 */
public class VideoPathHelper {

    public static String getLocalPath(String url) {
        return AppContext.getStoragePath() + "/kkyingyu100k/video/" + md5(url) + ".mp4";
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
