/*
 * Stores a few game settings under fixed keys in one private SharedPreferences file: whether ads
 * are off, the gallery drawings order, whether the game was shared on Facebook, and the daily
 * reward streak. Each restore method returns a default (false, 0 or -1) when its key was never
 * saved. Each save uses apply, which updates the in-memory values at once and writes to disk in
 * the background, so a restore right after a save already sees the new value.
 */
package com.fenrovex.pixasso;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small settings kept in SharedPreferences.
 */
public class GamePreferences {
    private static final String PREFS = "game_preferences";
    private static final String ADS_FREE = "ads_free";
    private static final String DRAWINGS_ORDER = "users_drawings_order";
    private static final String SHARED_ON_FACEBOOK = "shared_game_on_facebook";
    private static final String LAST_REWARD_DAY = "last_reward_day";
    private static final String REWARD_DAYS_IN_ROW = "reward_days_in_row";

    /**
     * The same file name is used by every method, so all settings live in one file and the
     * framework hands back one shared instance for it.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean restoreIsAdsFree(Context context) {
        return prefs(context).getBoolean(ADS_FREE, false);
    }

    public static void saveIsAdsFree(Context context, boolean adsFree) {
        prefs(context).edit().putBoolean(ADS_FREE, adsFree).apply();
    }

    public static int restoreUsersDrawingsOrder(Context context) {
        return prefs(context).getInt(DRAWINGS_ORDER, 0);
    }

    public static void saveUsersDrawingsOrder(Context context, int order) {
        prefs(context).edit().putInt(DRAWINGS_ORDER, order).apply();
    }

    public static boolean restoreIsSharedGameOnFacebook(Context context) {
        return prefs(context).getBoolean(SHARED_ON_FACEBOOK, false);
    }

    public static void saveIsSharedGameOnFacebook(Context context, boolean shared) {
        prefs(context).edit().putBoolean(SHARED_ON_FACEBOOK, shared).apply();
    }

    /**
     * The day (days since the epoch, local time) of the last daily reward, or -1 before the first.
     */
    public static long restoreLastRewardDay(Context context) {
        return prefs(context).getLong(LAST_REWARD_DAY, -1);
    }

    public static int restoreRewardDaysInRow(Context context) {
        return prefs(context).getInt(REWARD_DAYS_IN_ROW, 0);
    }

    /**
     * The day and the streak count go in one edit, so they are stored together. For example,
     * collecting on day 19000 as the third day in a row stores 19000 and 3.
     */
    public static void saveDailyReward(Context context, long day, int daysInRow) {
        prefs(context).edit().putLong(LAST_REWARD_DAY, day).putInt(REWARD_DAYS_IN_ROW, daysInRow).apply();
    }
}
