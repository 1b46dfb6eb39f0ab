// Replacement for the Tapsell SDK's image display options, as ImageLoader reads them.
package ir.tapsell.sdk.cache;

import android.widget.ImageView;

public final class AdData {
    public enum AnimationStyle {NONE, SLIDE_RIGHT, SLIDE_LEFT, FADE_ZOOM}

    public enum PlaceholderType {HIDDEN, PLACEHOLDER, SECONDARY}

    public enum ErrorType {ERROR_NONE, ERROR_FALLBACK_RESOURCE, ERROR_RESOURCE_OR_GRAY}

    public enum DecodeConfig {USE_NEEDED_SIZE, USE_NEEDED_SIZE_UNLIMITED, HIGHEST_CONFIG, HIGHEST_CONFIG_LOW_MEMORY}

    public enum TransformType {NONE, SQUARE_CROP, CENTER_CROP, CENTER_LARGE_CROP, CIRCLE_CLIP, ROUND_CORNERS}

    public enum FallbackAction {NONE, REPLACE_WITH_COLOR}

    public enum ColorMode {NONE, GREYSCALE, CUSTOM_COLOR}

    public enum FilterType {NONE, BLUR}

    public boolean animate;
    public AnimationStyle animationStyle = AnimationStyle.NONE;
    public PlaceholderType placeholderType = PlaceholderType.PLACEHOLDER;
    public ErrorType errorType = ErrorType.ERROR_NONE;
    public DecodeConfig decodeConfig = DecodeConfig.USE_NEEDED_SIZE;
    public TransformType transformType = TransformType.NONE;
    public FallbackAction fallbackAction = FallbackAction.NONE;
    public ColorMode colorMode = ColorMode.NONE;
    public FilterType filterType = FilterType.NONE;
    public ImageView.ScaleType scaleType;
    public Integer placeholderResource;
    public Integer fallbackResource;
    public Integer errorResource;
    public int fallbackColor;
    public int colorValue;
    public float borderRatio;
    public float cornerRatio;
    public int requestWidth;
    public int requestHeight;
    public long delayMillis;
    public String signature;
    public boolean includeOptionsInKey;

    public ImageView.ScaleType resolveScaleType() {
        return scaleType != null ? scaleType : ImageView.ScaleType.CENTER_CROP;
    }

    /** The options that change the decoded bitmap, so differently transformed copies are cached apart. */
    public String cacheKeySuffix() {
        return "#" + transformType + borderRatio + cornerRatio + fallbackAction + fallbackColor + colorMode + colorValue + filterType;
    }
}
