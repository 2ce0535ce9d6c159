/*
 * One shared NumberFormat for the default locale, used to format and parse amounts.
 */
package ui.listeners;

import java.text.NumberFormat;

public class NumberFormats
{
    public static final NumberFormat numberFormat = NumberFormat.getInstance();
}
