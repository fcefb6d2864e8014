package com.renladex.bike.util;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renladex.bike.MainApplication;
import com.renladex.bike.model.response.Ads;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static com.renladex.bike.util.SharedPreferencesUtil.SHARED_PREFS_FILE_NAME_AD_SHOWN_COUNT;
import static com.renladex.bike.util.SharedPreferencesUtil.SHARED_PREFS_KEY_AD_ID_PREFIX;
import static com.renladex.bike.util.SharedPreferencesUtil.SHARED_PREFS_KEY_AD_TODAY_PREFIX;
import static com.renladex.bike.util.SharedPreferencesUtil.SHARED_PREFS_KEY_AD_TODAY_SHOWED_COUNT_PREFIX;

/**
 * Limits how often an ad is shown: data.showQuantity times in all and data.dailyShowQuantity times
 * a day (0 means no limit), only within its availableFrom..availableTo window. The counts are kept
 * per ad id in the ad_shown_count preferences.
 */
public class AdShowUtil {
    private static final String KEY_POSITION_PREFIX = "position_";
    /** Ad ids checked in this run, by ad position. */
    private static final Map<String, Set<String>> sChecked = new HashMap<>();

    /**
     * True when the ad may be shown now, and then counts it as shown once. Null ads or ads without
     * data or id are never shown.
     */
    public static synchronized boolean shouldShowAd(Ads ads) {
        if (ads == null || ads.data == null || TextUtils.isEmpty(ads.id)) return false;
        DateTime now = DateTime.now();
        if ((ads.availableFrom != null && now.isBefore(ads.availableFrom))
                || (ads.availableTo != null && now.isAfter(ads.availableTo))) {
            return false;
        }
        Set<String> ids = sChecked.get(ads.position);
        if (ids == null) sChecked.put(ads.position, ids = new HashSet<>());
        ids.add(ads.id);

        SharedPreferences prefs = prefs();
        String today = LocalDate.now().toString();
        int total = prefs.getInt(SHARED_PREFS_KEY_AD_ID_PREFIX + ads.id, 0);
        int todayCount = today.equals(prefs.getString(SHARED_PREFS_KEY_AD_TODAY_PREFIX + ads.id, null))
                ? prefs.getInt(SHARED_PREFS_KEY_AD_TODAY_SHOWED_COUNT_PREFIX + ads.id, 0) : 0;
        if ((ads.data.showQuantity > 0 && total >= ads.data.showQuantity)
                || (ads.data.dailyShowQuantity > 0 && todayCount >= ads.data.dailyShowQuantity)) {
            return false;
        }
        prefs.edit().putInt(SHARED_PREFS_KEY_AD_ID_PREFIX + ads.id, total + 1)
                .putString(SHARED_PREFS_KEY_AD_TODAY_PREFIX + ads.id, today)
                .putInt(SHARED_PREFS_KEY_AD_TODAY_SHOWED_COUNT_PREFIX + ads.id, todayCount + 1)
                .apply();
        return true;
    }

    /**
     * Drops the counts of the ads that were checked at this position in an earlier run but not in
     * this one, since the server no longer serves them there; then remembers this run's ads.
     */
    public static synchronized void detectToClearCache(String position) {
        SharedPreferences prefs = prefs();
        Set<String> current = sChecked.containsKey(position) ? sChecked.get(position) : new HashSet<>();
        SharedPreferences.Editor editor = prefs.edit();
        for (String id : prefs.getStringSet(KEY_POSITION_PREFIX + position, new HashSet<>())) {
            if (current.contains(id)) continue;
            editor.remove(SHARED_PREFS_KEY_AD_ID_PREFIX + id)
                    .remove(SHARED_PREFS_KEY_AD_TODAY_PREFIX + id)
                    .remove(SHARED_PREFS_KEY_AD_TODAY_SHOWED_COUNT_PREFIX + id);
        }
        editor.putStringSet(KEY_POSITION_PREFIX + position, new HashSet<>(current)).apply();
    }

    private static SharedPreferences prefs() {
        return MainApplication.getApplication()
                .getSharedPreferences(SHARED_PREFS_FILE_NAME_AD_SHOWN_COUNT, android.content.Context.MODE_PRIVATE);
    }
}
