/*
 * Runs Linkify on text while keeping the URL spans it already carried.
 */
package com.evvinex.caredroid.careapp.utils;

import android.text.Spannable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.util.Linkify;

import java.util.HashMap;
import java.util.Map;

public final class SpanUtils {

    public static Spannable urlSafeLinkify(Spanned spanned, int linkMask) {
        // Each existing URL span's start, end and flags are recorded before linking, because
        // Linkify.addLinks removes URL spans already attached to the text when the mask is
        // nonzero.
        URLSpan[] urlSpans = spanned.getSpans(0, spanned.length(), URLSpan.class);
        Map<URLSpan, Integer> starts = new HashMap<URLSpan, Integer>();
        Map<URLSpan, Integer> ends = new HashMap<URLSpan, Integer>();
        Map<URLSpan, Integer> flags = new HashMap<URLSpan, Integer>();

        for (URLSpan span : urlSpans) {
            starts.put(span, spanned.getSpanStart(span));
            ends.put(span, spanned.getSpanEnd(span));
            flags.put(span, spanned.getSpanFlags(span));
        }

        Spannable spannable = Spannable.Factory.getInstance().newSpannable(spanned);
        Linkify.addLinks(spannable, linkMask);

        // Reattaching each span at its recorded position keeps the original links alongside the
        // new ones.
        for (URLSpan span : urlSpans) {
            spannable.setSpan(span, starts.get(span), ends.get(span), flags.get(span));
        }

        return spannable;
    }
}
