/*
 * Static helpers for parsing a color value and checking network connectivity.
 */
package com.weldemex.eslive.athena.util;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

public class Utils {

    public static int color(String str) {
        int color;
        // Input is a decimal number: "4278190335" formats as "ff0000ff" and becomes "#ffff0000",
        // opaque red. Text that is not a decimal number makes parseLong throw
        // NumberFormatException.
        if (!TextUtils.isEmpty(str)) {
            // RRGGBBAA -> #AARRGGBB, padded so small values keep their leading zeros
            String hexString = String.format("%08x", Long.parseLong(str));
            color = Color.parseColor("#" + hexString.substring(6, 8) + hexString.substring(0, 6));
        } else {
            // Null or empty input gives opaque white.
            color = Color.argb(255, 255, 255, 255);
        }

        return color;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = conn.getActiveNetworkInfo();
        // False when there is no active network.
        return net != null && net.isConnectedOrConnecting();
    }
}
