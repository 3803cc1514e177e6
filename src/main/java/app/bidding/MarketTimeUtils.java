/*
 * Decides whether a game's market is Open, accepting only its close session, or Closed, from the
 * game's status text, its open and close times and the current local time. The two short overloads
 * delegate to the five-argument version with mask 1, which clears no flag. parseTime turns loosely
 * written times into a LocalTime by trying several 12- and 24-hour formats. parseDateTime places
 * that time on today's date, so a close time at or before the open time can be moved to the next
 * day.
 */
package app.bidding;

import com.renverex.network.Game;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import kotlin.text.StringsKt;

public final class MarketTimeUtils {
    // formats tried in order when parsing a market time
    public static final List<DateTimeFormatter> FORMATTERS = Arrays.asList(DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH), DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH), DateTimeFormatter.ofPattern("HH:mm", Locale.ENGLISH), DateTimeFormatter.ofPattern("H:mm", Locale.ENGLISH));

    public static MarketState getMarketState(Game game, boolean closeSession, boolean forceClosed) {
        return getMarketState(game, closeSession, forceClosed, false, 1);
    }

    public static MarketState getMarketState(Game game, boolean closeSession, boolean forceClosed, boolean singleSession) {
        return getMarketState(game, closeSession, forceClosed, singleSession, 1);
    }

    // the current time is the reference whatever the mask; bits 2, 4 and 8 reset the flags to false
    public static MarketState getMarketState(Game game, boolean closeSession, boolean forceClosed, boolean singleSession, int mask) {
        // Now is read once, so every comparison within one call uses the same instant.
        LocalDateTime localDateTime = LocalDateTime.now();
        if ((mask & 2) != 0) {
            closeSession = false;
        }
        if ((mask & 4) != 0) {
            forceClosed = false;
        }
        if ((mask & 8) != 0) {
            singleSession = false;
        }
        if (!forceClosed) {
            // After trimming and lower-casing, any of these four status words gives Closed, and so
            // does forceClosed.
            String lower = StringsKt.trim(game.getMarketStatus()).toString().toLowerCase(Locale.ENGLISH);
            if (!"closed".equals(lower) && !"close".equals(lower) && !"off".equals(lower) && !"inactive".equals(lower)) {
                // A single-session market has no close-session stage: a close-session request
                // gives Closed. Otherwise the market is Open until the close time, or the open
                // time when no close time parses, compared by time of day without crossing
                // midnight. If neither time parses, it stays Open.
                if (singleSession) {
                    if (closeSession) {
                        return MarketState.Closed;
                    }
                    LocalTime localTime = localDateTime.toLocalTime();
                    LocalTime parseTime = parseTime(game.getOpenTime());
                    LocalTime parseTime2 = parseTime(game.getCloseTime());
                    if (parseTime2 == null) {
                        parseTime2 = parseTime;
                    }
                    if (parseTime2 != null && !localTime.isBefore(parseTime2)) {
                        return MarketState.Closed;
                    }
                    return MarketState.Open;
                } else if (closeSession) {
                    // For a close-session request the result is CloseSessionOnly until the close
                    // time and Closed afterwards; an unparsable close time keeps it
                    // CloseSessionOnly.
                    LocalDate localDate = localDateTime.toLocalDate();
                    LocalDateTime parseDateTime = parseDateTime(game.getCloseTime(), localDate);
                    LocalDateTime parseDateTime2 = parseDateTime(game.getOpenTime(), localDate);
                    // a close time not after the open time belongs to the next day
                    if (parseDateTime2 != null && parseDateTime != null && !parseDateTime.isAfter(parseDateTime2)) {
                        parseDateTime = parseDateTime.plusDays(1);
                    }
                    if (parseDateTime != null && !localDateTime.isBefore(parseDateTime)) {
                        return MarketState.Closed;
                    }
                    return MarketState.CloseSessionOnly;
                } else {
                    // Example: with open 9:00 PM and close 2:00 AM, the close moves to tomorrow
                    // 2:00 AM, so 10:00 PM gives CloseSessionOnly and 8:00 PM gives Open.
                    LocalDate localDate2 = localDateTime.toLocalDate();
                    LocalDateTime parseDateTime3 = parseDateTime(game.getOpenTime(), localDate2);
                    LocalDateTime parseDateTime4 = parseDateTime(game.getCloseTime(), localDate2);
                    // a close time not after the open time belongs to the next day
                    if (parseDateTime3 != null && parseDateTime4 != null && !parseDateTime4.isAfter(parseDateTime3)) {
                        parseDateTime4 = parseDateTime4.plusDays(1);
                    }
                    // The close check comes first, so after the close time the result is Closed
                    // even though the open time has also passed.
                    if (parseDateTime4 != null && !localDateTime.isBefore(parseDateTime4)) {
                        return MarketState.Closed;
                    }
                    if (parseDateTime3 != null && !localDateTime.isBefore(parseDateTime3)) {
                        return MarketState.CloseSessionOnly;
                    }
                    return MarketState.Open;
                }
            }
        }
        return MarketState.Closed;
    }

    /**
     * Lower-cases with the root locale, trims, and removes all whitespace, e.g. " Open Time "
     * becomes "opentime"; null gives an empty string.
     */
    public static final String normalize(String value) {
        if (value != null) {
            String lowerCase = value.toLowerCase(Locale.ROOT);
            String trimmed = StringsKt.trim(lowerCase).toString();
            if (trimmed != null) {
                Pattern compile = Pattern.compile("\\s+");
                String replaceAll = compile.matcher(trimmed).replaceAll("");
                return replaceAll;
            }
        }
        return "";
    }

    public static final LocalTime parseTime(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = StringsKt.trim(value).toString();
        if (trimmed == null || trimmed.length() == 0) {
            return null;
        }
        // Whitespace runs collapse to one space, a glued marker gets a space (9:30pm becomes 9:30
        // pm), and upper-casing then gives 9:30 PM to match the English AM/PM patterns.
        String trimmedAgain = StringsKt.trim(trimmed).toString();
        Pattern compile = Pattern.compile("\\s+");
        String replaceAll = compile.matcher(trimmedAgain).replaceAll(" ");
        // put a space before a glued AM/PM marker
        Pattern compile2 = Pattern.compile("(?i)(\\d{1,2}:\\d{2})([AP]M)\\b");
        String replaceAll2 = compile2.matcher(replaceAll).replaceAll("$1 $2");
        String upperCase = replaceAll2.toUpperCase(Locale.ENGLISH);
        // The first formatter that parses wins; if all four throw, the result is null, the same as
        // for null or blank input.
        for (DateTimeFormatter formatter : FORMATTERS) {
            try {
                return LocalTime.parse(upperCase, formatter);
            } catch (Exception e) {
                // try the next format
            }
        }
        return null;
    }

    /**
     * Null from parseTime passes through, so callers treat an unparsable bound as absent.
     */
    public static final LocalDateTime parseDateTime(String value, LocalDate localDate) {
        LocalTime parseTime = parseTime(value);
        if (parseTime == null) {
            return null;
        }
        return LocalDateTime.of(localDate, parseTime);
    }
}
