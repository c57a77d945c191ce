/*
 * Formats a long by delegating to LabelFormatter with one fixed, shared label array.
 */
package app.format;

public class LongFormatter {
	
	private static final String[] labels = new String[]{"","",""}; 
	
	public static String format(long value)
	{
        return LabelFormatter.format(value, labels);		
	}
}
