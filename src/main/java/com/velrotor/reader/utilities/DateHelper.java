/*
 * Converts between date strings in fixed patterns. The parse and format helpers pin both ends to
 * the Europe/Copenhagen zone, so a day parsed at midnight doesn't shift when formatted. parseDate
 * reads yyyy-MM-dd and throws on bad input, and formatDate and its locale variants build on it.
 * convertDate and convertGermanDate log parse errors and return the input or null instead. The
 * today, yesterday and tomorrow helpers format the device clock in the default time zone.
 */
package com.velrotor.reader.utilities;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date format helpers.
 */
public final class DateHelper {

    private static final String tag = DateHelper.class.getSimpleName();

    private DateHelper() {

    }


    /**
     * Parses the input as yyyy-MM-dd through parseDate, so any other input throws a
     * RuntimeException here. The output uses the given pattern and locale in the same zone the
     * date was parsed in.
     */
    public static String formatDate(String date, String format, Locale locale) {

        Calendar calendar = parseDate(date);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, locale);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));

        return simpleDateFormat.format(calendar.getTime());
    }


    /**
     * Returns the input unchanged when it is empty or does not match the from pattern. Callers
     * can't tell a failed conversion from a date that was already in the target form.
     */
    public static String convertDate(String date, String from, String to) {

        String result = date;

        if (!TextUtils.isEmpty(date)) {

            try {

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(from, Locale.getDefault());
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
                Date d = simpleDateFormat.parse(date);
                SimpleDateFormat dateFormat = new SimpleDateFormat(to, Locale.getDefault());
                dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
                result = dateFormat.format(d);

            } catch (ParseException e) {
                L.error(tag, e.getMessage(), e);
            }
        }

        return result;
    }


    /**
     * Wraps ParseException in an unchecked RuntimeException, so callers are not forced to handle
     * bad input but will crash on it.
     */
    public static Calendar parseDate(String date) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
        Date d;

        try {
            d = simpleDateFormat.parse(date);

        } catch (ParseException e) {
            L.error(tag, e.getMessage(), e);
            throw new RuntimeException(e);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
        calendar.setTime(d);

        return calendar;
    }


    /**
     * Matches Locale.toString exactly, so "de_DE" finds the German locale but "de-DE" does not. An
     * unmatched, null or empty locale falls back to the default; only an unmatched one logs the
     * available list.
     */
    public static String formatDateWithLocale(String date, String pattern, String locale) {

        Locale loc = null;

        if ((locale != null) && (locale.length() > 0)) {

            for (Locale item : Locale.getAvailableLocales()) {

                if (item.toString().equals(locale)) {
                    loc = item;
                    break;
                }
            }

            if (loc == null) {
                L.debug(tag, "Available locales: " + Arrays.toString(Locale.getAvailableLocales()));
            }
        }

        return formatDate(date, pattern, loc == null ? Locale.getDefault() : loc);
    }


    public static String formatDateWithDefaultLocale(String date, String pattern) {
        return formatDate(date, pattern, Locale.getDefault());
    }


    /**
     * Uses the device's default time zone. Near midnight the result can differ from a day computed
     * by the Copenhagen-zone helpers above.
     */
    public static String getToday() {
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        return simpleDateFormat.format(date);
    }


    /**
     * Calendar.add rolls across month and year boundaries, so the first of a month gives the last
     * day of the previous one.
     */
    public static String getYesterday() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);

        Date date = calendar.getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        return simpleDateFormat.format(date);
    }


    public static String getTomorrow() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);

        Date date = calendar.getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        return simpleDateFormat.format(date);
    }


    /**
     * Parses with German month and weekday names and reformats the same pattern in the default
     * locale. With pattern "MMMM" and an English default, "März" becomes "March". Returns null
     * when parsing fails.
     */
    public static String convertGermanDate(String date, String pattern) {

        SimpleDateFormat inFormat = new SimpleDateFormat(pattern, Locale.GERMAN);
        inFormat.setTimeZone(TimeZone.getTimeZone("Europe/Copenhagen"));
        String result = null;

        try {

            Date d = inFormat.parse(date);
            SimpleDateFormat outFormat = new SimpleDateFormat(pattern, Locale.getDefault());
            outFormat.setTimeZone(inFormat.getTimeZone());
            result = outFormat.format(d);

        } catch (ParseException e) {
            L.error(tag, e.getMessage(), e);
        }

        return result;
    }

}
