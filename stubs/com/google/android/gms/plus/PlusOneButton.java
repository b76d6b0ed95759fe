// Stand-in for Google Play services Plus (the retired Google+ service, not served by any registry).
// Plain stand-in: a button that, when clicked, hands its listener a view intent for its URL.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.Button;

public class PlusOneButton extends Button {
    public interface OnPlusOneClickListener {
        void onPlusOneClick(Intent intent);
    }

    private String mUrl;

    public PlusOneButton(Context context) {
        this(context, null);
    }

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("+1");
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setOnPlusOneClickListener(final OnPlusOneClickListener listener) {
        setOnClickListener(v -> {
            if (listener != null && mUrl != null) {
                listener.onPlusOneClick(new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl)));
            }
        });
    }
}
