package com.weldemex.eslive.athena.util;

import android.os.Environment;

/**
 * The path is fixed when the class first loads; a later change of storage is not seen.
 */
public class Config {

    // Where the player caches recorded (non-live) streams.
    public static final String DEFAULT_CACHE_DIR =
            Environment.getExternalStorageDirectory().getPath() + "/eslive/cache";
}
