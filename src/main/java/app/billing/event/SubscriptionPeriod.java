/*
 * Holds a parsed subscription period as separate years, months and days. PATTERN splits the text
 * into groups, and parseUnit turns one captured group into a signed int.
 */
package app.billing.event;

import java.util.regex.Pattern;

/**
 * An ISO-8601 period such as P1Y, P3M, P1W or P7D, as used by the billing library's subscription
 * and free-trial periods. Weeks are folded into days by the caller.
 */
public final class SubscriptionPeriod {
    /**
     * Shared instance for a period of 0 years, 0 months and 0 days.
     */
    public static final SubscriptionPeriod ZERO = new SubscriptionPeriod(0, 0, 0);
    /**
     * Group 1 is the sign of the whole period, groups 2 to 5 the years, months, weeks and days.
     */
    public static final Pattern PATTERN = Pattern.compile(
            "([-+]?)P(?:([-+]?[0-9]+)Y)?(?:([-+]?[0-9]+)M)?(?:([-+]?[0-9]+)W)?(?:([-+]?[0-9]+)D)?",
            Pattern.CASE_INSENSITIVE);

    public final int years;
    public final int months;
    public final int days;

    public SubscriptionPeriod(int years, int months, int days) {
        this.years = years;
        this.months = months;
        this.days = days;
    }

    /**
     * Reads one unit group, 0 when the group is absent. A number that does not fit an int throws
     * NumberFormatException; a sign flip that overflows throws ParsingException.
     */
    public static int parseUnit(CharSequence text, String group, int sign) {
        if (group == null) {
            return 0;
        }
        // Example: group "-3" with sign -1 gives 3, and group "5" with sign 1 gives 5.
        int value = Integer.parseInt(group);
        try {
            // The only product that overflows here is Integer.MIN_VALUE times -1.
            return Math.multiplyExact(value, sign);
        } catch (ArithmeticException e) {
            throw new ParsingException("Text cannot be parsed to a Period", text, 0, e);
        }
    }
}
