/*
 * Plain serializable pair with two public, reassignable fields and no equality or hashing of its
 * own.
 */
package ir.tapsell.sdk.network.model.ad;

import java.io.Serializable;

public final class MutablePair<K, V> implements Serializable {
    public K first;
    public V second;
}
