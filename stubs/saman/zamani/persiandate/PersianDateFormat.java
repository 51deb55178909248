package saman.zamani.persiandate;

import java.util.Locale;

/**
 * Stand-in for the PersianDate library's formatter: in the pattern, Y is the 4-digit year, m the
 * 2-digit month and d the 2-digit day; other characters are copied. Only the members the app calls.
 */
public class PersianDateFormat {
    private final String pattern;

    public PersianDateFormat(String pattern) {
        this.pattern = pattern;
    }

    public String format(PersianDate persianDate) {
        StringBuilder out = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == 'Y') out.append(String.format(Locale.US, "%04d", persianDate.date.getYear()));
            else if (c == 'm') out.append(String.format(Locale.US, "%02d", persianDate.date.getMonthValue()));
            else if (c == 'd') out.append(String.format(Locale.US, "%02d", persianDate.date.getDayOfMonth()));
            else out.append(c);
        }
        return out.toString();
    }
}
