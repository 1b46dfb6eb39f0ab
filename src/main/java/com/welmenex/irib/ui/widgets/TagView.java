/*
 * Builds one spannable text: the title in its own colour, then each tag's caption separated by a
 * given string. Each caption is covered by a ClickableSpan drawn in the tag's colour without
 * underline. A tap on a caption calls the listener with this view's id, the tag's value and its
 * caption.
 */
package com.welmenex.irib.ui.widgets;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * A line of coloured, tappable tags after a title; a tap reports this view's id and the tag.
 */
public class TagView extends TextView {
    /**
     * Read at tap time, so it can be set before or after setTags; while it is null, taps do
     * nothing.
     */
    public TagListener listener;

    public TagView(Context context) {
        super(context);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setTags(List<TagItem> tags, String separator, String title, int titleColor) {
        // The trailing space separates the title from the first tag and stays uncoloured, since
        // the colour span ends at the title's length.
        SpannableStringBuilder text = new SpannableStringBuilder(title + " ");
        text.setSpan(new ForegroundColorSpan(titleColor), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        for (int i = 0; i < tags.size(); i++) {
            final TagItem tag = tags.get(i);
            if (i > 0) text.append(separator);
            // Example: title "Genre" with tags "A" and "B" and separator ", " gives "Genre A, B".
            // "A" spans 6 to 7 and "B" spans 9 to 10, so separators never respond to taps.
            int start = text.length();
            text.append(tag.caption);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onTagClicked(TagView.this.getId(), tag.value, tag.caption);
                }

                @Override
                public void updateDrawState(TextPaint paint) {
                    paint.setColor(tag.color);
                    paint.setUnderlineText(false);
                }
            }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // LinkMovementMethod is what routes touches on the text to the ClickableSpans.
        setMovementMethod(LinkMovementMethod.getInstance());
        setText(text);
        // With no tags the whole view, title included, is hidden.
        setVisibility(tags.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public interface TagListener {
        void onTagClicked(int viewId, String value, String caption);
    }

    public static final class TagItem {
        public final String caption;
        public final String value;
        public final int color;

        public TagItem(String caption, String value, int color) {
            this.caption = caption;
            this.value = value;
            this.color = color;
        }
    }
}
