package com.evvinex.caredroid.careapp.ui.view;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

/**
 * A link that first asks a listener: the listener may handle the click itself, otherwise the link
 * opens as usual.
 */
public class ListenableURLSpan extends URLSpan {

    public interface Listener {
        /**
         * @return true when the click is handled and the link must not open
         */
        boolean onClick(String url);
    }

    public final Listener mListener;

    public ListenableURLSpan(String url, Listener listener) {
        super(url);
        mListener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (mListener == null || !mListener.onClick(getURL())) {
            super.onClick(widget);
        }
    }

    /**
     * Replaces each link of the text view with one that asks the listener first.
     */
    public static void replaceUrlSpans(TextView textView, Listener listener) {
        final CharSequence text = textView.getText();
        if (text == null || text.length() == 0) {
            return;
        }
        final Spannable spannable = text instanceof Spannable ? (Spannable) text : new SpannableString(text);
        final URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        if (spans.length == 0) {
            return;
        }
        for (URLSpan span : spans) {
            final int start = spannable.getSpanStart(span);
            final int end = spannable.getSpanEnd(span);
            final int flags = spannable.getSpanFlags(span);
            spannable.removeSpan(span);
            spannable.setSpan(new ListenableURLSpan(span.getURL(), listener), start, end, flags);
        }
        textView.setText(spannable);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
