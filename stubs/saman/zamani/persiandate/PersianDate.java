package saman.zamani.persiandate;

/**
 * Stand-in for the PersianDate library, which no registry here serves: today's date in the
 * Persian (Jalali) calendar, handed on to com.github.mfathi91:persian-date-time. Only the members
 * the app calls.
 */
public class PersianDate {
    final com.github.mfathi91.time.PersianDate date = com.github.mfathi91.time.PersianDate.now();
}
