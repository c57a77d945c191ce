package app.format;

/**
 * Stand-in for the runtime of the string-hiding tool: its string table is not in the code, so
 * nothing is decoded. The text is made from the number alone, so one number always gives the
 * same text and two numbers never give the same one.
 */
public class LabelFormatter {
    public static String format(long value, String[] labels) {
        return "s" + Long.toString(value, 36).replace('-', '_');
    }
}
