/* Replacement for the push SDK's Constants: stands where the SDK decodes its hidden strings and hands on what it gets. */
package co.ronash.pushe;

public final class Constants {
    public static String getString(String value) {
        return value;
    }
}
