package ymst.android.sylalix.util;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;

import com.sylalix.social.api.User;

import java.text.DecimalFormat;
import java.util.Locale;

public final class StringUtils {
    private static String[] suffixes = new String[] {"", "K", "M", "B", "T"}; 
    
    public static SpannableStringBuilder createLinkSpan(String text, String url) {
        if (text == null)
            text = "";
        
        SpannableStringBuilder linkBuilder = new SpannableStringBuilder(text);
        // Both spans cover the whole text; a null text becomes empty, so they cover the range 0 to
        // 0.
        linkBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        linkBuilder.setSpan(new URLSpanNoUnderline(url), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return linkBuilder;
    }
    
    /**
     * The activity list's name for createLinkSpan.
     */
    public static SpannableStringBuilder createLink(String text, String url) {
        return createLinkSpan(text, url);
    }

    public static CharSequence buildUserLink(User user) {
        final SpannableStringBuilder linkBuilder;
        if (user == null) {
            AppLog.logWarning("user null");
            // A null user yields null rather than an empty span, so callers must handle null.
            linkBuilder = null;
        }
        else {
            String url = getProfileUrl(user.getUserId());
            linkBuilder = createLinkSpan(user.getScreenName(), url);
        }
        return linkBuilder;
    }

    /**
     * The activity list's name for buildUserLink.
     */
    public static CharSequence createUserLink(User user) {
        return buildUserLink(user);
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * Divides by 1000 until the value is below 1000, counting the steps to pick the suffix. Values
     * of 100 or more show no decimals; smaller ones show up to one. Example: 1530 becomes 1.53
     * with K, printed "1.5K"; 250000 becomes 250, printed "250K". An input needing a sixth
     * division leaves the loop with the empty result.
     */
    public static String formatCount(float num) {
        String result = "";
        int i = 0;
        do {
            if (!(num / 1000f < 1)) {
                i++;
                num = num / 1000f;
            } else {
                if (num / 100.0f >= 1f)
                    result = new DecimalFormat("###").format(num) + suffixes[i];
                else
                    result = new DecimalFormat("##.#").format(num) + suffixes[i];
                break;
            }
        } while(i < suffixes.length);
        return result;
    }

    public static String capitalize(String value) {
        // Upper-cases the first character and lower-cases the rest using US rules, so "hELLO"
        // becomes "Hello". An empty value throws from substring.
        value = value.substring(0, 1).toUpperCase(Locale.US) + value.substring(1, value.length()).toLowerCase(Locale.US);
        return value;
    }
    
    public static void stripUnderlineFromLinks(final Spannable text, final boolean isBold) {
        // Each URLSpan is replaced over the same range by an underline-free span, with bold added
        // when isBold is set; the new spans use flags 0.
        for (URLSpan urlSpan : text.getSpans(0, text.length(), URLSpan.class)) {
            final int start = text.getSpanStart(urlSpan);
            final int end = text.getSpanEnd(urlSpan);
            text.removeSpan(urlSpan);
            text.setSpan(new URLSpanNoUnderline(urlSpan.getURL()), start, end, 0);
            if (isBold) {
                text.setSpan(new StyleSpan(Typeface.BOLD), start, end, 0);
            }
        }
    }
    
    public static String getPhotoUserListingUrl(final String photoId) {
        return "sylalix://SocialUserListing?type=4&internal=true&photo_id="
                + photoId;
    }
    
    public static String getProfileUrl(final String userId) {
        return "sylalix://SocialProfile?internal=true&id=" + userId;
    }

    static class URLSpanNoUnderline extends URLSpan {

        public URLSpanNoUnderline(final String url) {
            super(url);
        }

        @Override
        public void updateDrawState(final TextPaint ds) {
            // super runs first so the link colour is still applied; only the underline is then
            // switched off.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }

    }
}
