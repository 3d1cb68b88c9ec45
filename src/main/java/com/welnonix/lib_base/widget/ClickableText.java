/*
 * Builds a TextView's text from colored segments and makes each non-empty segment a clickable span
 * that reports its own text. SpanBuilder collects the segments in order. applyTo turns them into a
 * SpannableString, stores the listener on the outer ClickableText and enables link movement so
 * taps reach the spans. ClickSpan is an inner class that reads that listener at click time, so the
 * latest applyTo call's listener serves every span this instance has created.
 */
package com.welnonix.lib_base.widget;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 富文本
 */

public class ClickableText {

    private SpanBuilder builder;
    private OnSpanClickListener listener;

    /**
     * Each call replaces the held builder with one that starts from empty text.
     */
    public SpanBuilder newBuilder() {
        builder = new SpanBuilder();
        return builder;
    }

    public static class SpanStyle {
        private int start, end;
        private int color = Color.BLACK;
        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public int getColor() {
            return color;
        }

        public void setEnd(int end) {
            this.end = end;
        }

        public void setColor(int color) {
            this.color = color;
        }
    }

    public class ClickSpan extends ClickableSpan {
        private String text;
        private int color;

        private ClickSpan(String text, int color) {
            this.text = text;
            this.color = color;
        }

        /**
         * After the default link styling is applied, the segment's own color replaces the link
         * color and the underline is removed.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(this.color);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onClick(text);
            }
        }
    }

    public interface OnSpanClickListener {
        void onClick(String text);
    }

    public class SpanBuilder {
        private StringBuilder text = new StringBuilder();
        private List<SpanStyle> ranges = new ArrayList<>();

        /**
         * Records the segment's text and color before appending it; start and end are its offsets
         * in the combined text.
         */
        public SpanBuilder appendColored(int color, String value) {
            SpanStyle style = new SpanStyle();
            style.setColor(color);
            style.setStart(text.toString().length());
            style.setEnd(value.length() + text.toString().length());
            style.setText(value);
            ranges.add(style);
            text.append(value);
            return this;
        }

        /**
         * Same as appendColored(int, String) with the arguments swapped; append below is a third
         * name for the same call.
         */
        public SpanBuilder appendColored(String value, int color) {
            return appendColored(color, value);
        }

        public SpanBuilder append(String value, int color) {
            return appendColored(color, value);
        }

        public void into(TextView txt, OnSpanClickListener listener) {
            applyTo(txt, listener);
        }

        public void applyTo(TextView txt, OnSpanClickListener listener) {
            ClickableText.this.listener = listener;
            SpannableString spannableString = new SpannableString(text.toString());
            // Offsets are rebuilt by summing segment lengths in order. Example: "Read " then
            // "Terms" gives "Read Terms" with spans [0,5) and [5,10), and tapping the second
            // reports "Terms".
            int index = 0;
            for (SpanStyle style : ranges) {
                String msg = style.getText();

                // An empty segment adds no span and no length.
                if (TextUtils.isEmpty(msg)) {
                    index += msg.length();
                } else {
                    Log.e("TextUtil", "start: " + index + " end:" + (msg.length() + index) + "\n msg1 "
                            + text.toString().substring(index,msg.length() + index) + "\n msg2:"
                            + msg);
                    // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
                    spannableString.setSpan(
                            new ClickSpan(msg, style.getColor()),
                            index,
                            index + msg.length(),
                            SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                    index += msg.length();
                }
            }

            txt.setText(spannableString);
            txt.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
