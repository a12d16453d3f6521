/*
 * Parses HTML into styled Spanned text, using the flag-taking Html.fromHtml from API 24 (N) on and
 * the one-argument form before.
 */
package com.melrilix.utils;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class WebUtils {

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html){
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }
}
