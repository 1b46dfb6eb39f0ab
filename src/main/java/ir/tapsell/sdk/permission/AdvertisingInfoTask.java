/*
 * Declares an empty final class with no fields or methods.
 */
package ir.tapsell.sdk.permission;

public final class AdvertisingInfoTask {
}
