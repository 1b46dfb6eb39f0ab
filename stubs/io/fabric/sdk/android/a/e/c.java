/* Replacement for Fabric's HttpMethod. */
package io.fabric.sdk.android.a.e;

public enum c {
    /**
     * Only GET and POST here; Fabric's HttpMethod also has PUT and DELETE.
     */
    a("GET"), b("POST");

    final String name;

    c(String name) {
        this.name = name;
    }
}
