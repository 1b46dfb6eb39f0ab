/* Replacement for ExoPlayer's ParserException: media data that can't be parsed. */
package com.google.android.exoplayer2;

import java.io.IOException;

public class t extends IOException {
    public t(String message, Throwable cause) {
        super(message, cause);
    }
}
