// Replacement for the store SDK's FeatureHasher: folds feature and ABI names into a 64-bit mask.
package net.melsafen.jhub;

import java.util.List;

public final class FeatureHasher {
    public static Long hashFeatures(List<String> features) {
        long mask = 0;
        for (String name : features) {
            if (name != null && !name.isEmpty()) {
                mask |= 1L << (name.hashCode() & 63);
            }
        }
        return mask;
    }

    public static Long hashNativeAbis(List<String> abis) {
        return hashFeatures(abis);
    }
}
