/*
 * Keeps server-supplied money limits and withdrawal hours in a private preferences file, and reads
 * them back with the same defaults used when writing. saveSettings parses each numeric string and
 * commits synchronously, and refreshSettings runs a SettingsUpdateBlock on the IO dispatcher as a
 * suspending call. The getters and validateBid reread the preferences on every call, so they
 * always reflect the last save. describeWithdrawHours passes the stored 24-hour times through
 * formatTime to build a readable sentence.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.renverex.network.SettingsData;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public final class SettingsManager {
    public final SharedPreferences prefs;

    /**
     * Immutable outcome of a check: a pass flag plus a message to show; equals and hashCode both
     * cover the two fields.
     */
    public static final class ValidationResult {
        public final boolean isValid;
        public final String message;

        /**
         * The constructor takes the message first and the flag second, the reverse of the field
         * order, so callers must pass arguments in that order.
         */
        public ValidationResult(String message, boolean isValid) {
            this.isValid = isValid;
            this.message = message;
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof ValidationResult)) {
                return false;
            }
            ValidationResult validationResult = (ValidationResult) other;
            return this.isValid == validationResult.isValid && Objects.equals(this.message, validationResult.message);
        }

        @Override
        public final int hashCode() {
            int result = this.isValid ? 1 : 0;
            // Counts the flag as 1 or 0 and combines it with the message hash using the multiplier
            // 31.
            return (result * 31) + this.message.hashCode();
        }

        @Override
        public final String toString() {
            return "ValidationResult(isValid=" + this.isValid + ", message=" + this.message + ')';
        }
    }

    public SettingsManager(Context context) {
        // Every instance opens the same app_settings_prefs file, so a value saved through one
        // instance is visible through the others.
        this.prefs = context.getSharedPreferences("app_settings_prefs", Context.MODE_PRIVATE);
    }

    // Stores the settings, falling back to defaults for missing or non-numeric values.
    public static final void saveSettings(SettingsManager manager, SettingsData data) {
        // One editor collects every field, and the single commit at the end writes them together.
        SharedPreferences.Editor editor = manager.prefs.edit();
        String minDeposit = data.getMinDeposit();
        // toIntOrNull returns null for text such as "1,000", "abc" or a number beyond int range,
        // so those fall back to 100, just as a missing field does.
        Integer minDepositValue = minDeposit != null ? StringsKt.toIntOrNull(minDeposit) : null;
        editor.putInt("min_deposit", minDepositValue != null ? minDepositValue : 100);
        String maxDeposit = data.getMaxDeposit();
        Integer maxDepositValue = maxDeposit != null ? StringsKt.toIntOrNull(maxDeposit) : null;
        editor.putInt("max_deposit", maxDepositValue != null ? maxDepositValue : 50000);
        String minWithdraw = data.getMinWithdraw();
        Integer minWithdrawValue = minWithdraw != null ? StringsKt.toIntOrNull(minWithdraw) : null;
        editor.putInt("min_withdraw", minWithdrawValue != null ? minWithdrawValue : 500);
        String maxWithdraw = data.getMaxWithdraw();
        Integer maxWithdrawValue = maxWithdraw != null ? StringsKt.toIntOrNull(maxWithdraw) : null;
        editor.putInt("max_withdraw", maxWithdrawValue != null ? maxWithdrawValue : 50000);
        String minTransfer = data.getMinTransfer();
        Integer minTransferValue = minTransfer != null ? StringsKt.toIntOrNull(minTransfer) : null;
        editor.putInt("min_transfer", minTransferValue != null ? minTransferValue : 100);
        String maxTransfer = data.getMaxTransfer();
        Integer maxTransferValue = maxTransfer != null ? StringsKt.toIntOrNull(maxTransfer) : null;
        editor.putInt("max_transfer", maxTransferValue != null ? maxTransferValue : 10000);
        String minBid = data.getMinBid();
        Integer minBidValue = minBid != null ? StringsKt.toIntOrNull(minBid) : null;
        editor.putInt("min_bid", minBidValue != null ? minBidValue : 10);
        String maxBid = data.getMaxBid();
        Integer maxBidValue = maxBid != null ? StringsKt.toIntOrNull(maxBid) : null;
        editor.putInt("max_bid", maxBidValue != null ? maxBidValue : 10000);
        String welcomeBonus = data.getWelcomeBonus();
        Integer welcomeBonusValue = welcomeBonus != null ? StringsKt.toIntOrNull(welcomeBonus) : null;
        editor.putInt("welcome_bonus", welcomeBonusValue != null ? welcomeBonusValue : 0);
        String withdrawOpenTime = data.getWithdrawOpenTime();
        // Times are stored exactly as received, without checking the format; formatTime later
        // returns any value it cannot parse unchanged.
        editor.putString("withdraw_open_time", withdrawOpenTime == null ? "09:00" : withdrawOpenTime);
        String withdrawCloseTime = data.getWithdrawCloseTime();
        editor.putString("withdraw_close_time", withdrawCloseTime == null ? "18:00" : withdrawCloseTime);
        String shareLink = data.getShareLink();
        editor.putString("share_link", shareLink == null ? "" : shareLink);
        String website = data.getWebsite();
        editor.putString("website", website != null ? website : "");
        // commit writes synchronously on the calling thread, so reads made right after this call
        // see the new values; its success flag is not checked.
        editor.commit();
        Log.d("SettingsManager", "Settings written to prefs immediately");
    }

    public final Object refreshSettings(Continuation<? super Boolean> continuation) {
        // Suspends the caller while SettingsUpdateBlock runs on the IO dispatcher, then returns
        // the block's Boolean result.
        return BuildersKt.withContext(Dispatchers.getIO(), new SettingsUpdateBlock(this), continuation);
    }

    public final String describeWithdrawHours() {
        SharedPreferences prefs = this.prefs;
        String openTime = prefs.getString("withdraw_open_time", "09:00");
        // These defaults match the ones saveSettings uses, so a store that was never saved reads
        // "from 9:00 AM to 6:00 PM".
        String open = formatTime(openTime != null ? openTime : "09:00");
        String closeTime = prefs.getString("withdraw_close_time", "18:00");
        return "Withdrawals available from " + open + " to " + formatTime(closeTime != null ? closeTime : "18:00");
    }

    // Turns "HH:mm" into a 12-hour time; returns the input unchanged if it cannot be parsed.
    public static String formatTime(String time) {
        // A non-numeric hour or minute throws NumberFormatException; the empty catch then leaves
        // time as the original input.
        try {
            // Only the first two pieces after splitting on ':' are used, so "14:05:30" becomes
            // "2:05 PM"; a missing minute part counts as 0.
            List list = StringsKt.split(time, new String[]{":"}, false, 0);
            int hour = Integer.parseInt((String) list.get(0));
            String minutePart = (String) CollectionsKt.getOrNull(list, 1);
            int minute = minutePart != null ? Integer.parseInt(minutePart) : 0;
            // hour % 12 maps 0 to 12 AM and 12 to 12 PM, so "00:30" gives "12:30 AM" and "18:00"
            // gives "6:00 PM".
            String amPm = hour >= 12 ? "PM" : "AM";
            String formatted = String.format("%d:%02d %s",
                    Arrays.copyOf(new Object[]{Integer.valueOf(hour % 12 != 0 ? hour % 12 : 12),
                    Integer.valueOf(minute), amPm}, 3));
            time = formatted;
        } catch (Exception e) {
        }
        return time;
    }

    /**
     * Each getter repeats its saveSettings default, so it returns the same value whether or not a
     * save has run.
     */
    public final int getMinDeposit() {
        return this.prefs.getInt("min_deposit", 100);
    }

    public final int getMaxDeposit() {
        return this.prefs.getInt("max_deposit", 50000);
    }

    public final int getMinBid() {
        return this.prefs.getInt("min_bid", 10);
    }

    public final int getMaxBid() {
        return this.prefs.getInt("max_bid", 10000);
    }

    /**
     * Both bounds are inclusive: with the defaults 10 and 10000, bids of 10 and 10000 pass and 9
     * fails with "Minimum bid is ₹10".
     */
    public final ValidationResult validateBid(int bidAmount) {
        if (bidAmount < getMinBid()) {
            return new ValidationResult("Minimum bid is ₹" + getMinBid(), false);
        } else if (bidAmount > getMaxBid()) {
            return new ValidationResult("Maximum bid is ₹" + getMaxBid(), false);
        } else {
            return new ValidationResult("Valid bid amount", true);
        }
    }
}
