/*
 * Public static flags that are not final, so any code can read or change them at run time.
 */
package ir.yrajabi;

/**
 * Build flags of this app.
 */
public final class AppConfig {
    public static boolean exportable = false;
    public static boolean googlePlayBuild = false;
    public static boolean showBackgrounds = true;
    public static boolean showTransactions = true;
    public static boolean standardCurrency = false;
    public static boolean whiteLabel = false;
}
