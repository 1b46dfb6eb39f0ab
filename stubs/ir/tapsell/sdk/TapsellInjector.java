// Replacement for the Tapsell SDK's injector: hands out the direct-ad service that was set, if any.
package ir.tapsell.sdk;

public final class TapsellInjector {
    public static DirectCommunicationService service;

    public DirectCommunicationService getDirectCommunicationService() {
        return service;
    }
}
