/* Replacement for Glide's RequestOptions: placeholder (placeholderId, flag PLACEHOLDER in fields), downsample strategy and transformation; isAutoCloneEnabled marks options that change only through a copy (clone()). */
package com.bumptech.glide.request;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

public class RequestOptions implements Cloneable {
    public static final int PLACEHOLDER = 0x20;
    public boolean isAutoCloneEnabled;
    public int fields;
    public int placeholderId;
    public DownsampleStrategy downsample;
    public BitmapTransformation transform;

    public RequestOptions placeholder(int placeholderId) {
        if (isAutoCloneEnabled) return clone().placeholder(placeholderId);
        this.placeholderId = placeholderId;
        fields |= PLACEHOLDER;
        return this;
    }

    public RequestOptions transform(BitmapTransformation transformation) {
        if (isAutoCloneEnabled) return clone().transform(transformation);
        transform = transformation;
        return this;
    }

    public RequestOptions transform(DownsampleStrategy strategy, BitmapTransformation transformation) {
        if (isAutoCloneEnabled) return clone().transform(strategy, transformation);
        downsample = strategy;
        transform = transformation;
        return this;
    }

    @Override
    public RequestOptions clone() {
        try {
            RequestOptions copy = (RequestOptions) super.clone();
            copy.isAutoCloneEnabled = false;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public RequestOptions autoClone() {
        isAutoCloneEnabled = true;
        return this;
    }
}
