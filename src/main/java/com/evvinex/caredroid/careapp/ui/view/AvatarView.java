package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.evvinex.caredroid.CareDroidPicasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

/**
 * Shows a person's avatar: the picture at the given address, or, without one, the avatar drawn for
 * the person (their initials). Subclasses set the transformation applied to it.
 */
public class AvatarView extends AppCompatImageView {

    public Transformation mTransformation;

    public AvatarView(Context context) {
        super(context);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void load(String url) {
        load(url, (CareDroidPicasso.AvatarRequest.Parameters) null);
    }

    public void load(String url, long personLocalId) {
        load(url, CareDroidPicasso.AvatarRequest.Parameters.localId(personLocalId));
    }

    public void load(String url, String personServerId) {
        load(url, CareDroidPicasso.AvatarRequest.Parameters.serverId(personServerId));
    }

    public void load(String url, CareDroidPicasso.AvatarRequest.Parameters parameters) {
        CareDroidPicasso.with(getContext());
        final RequestCreator creator;
        if (mTransformation != null && (url != null || parameters != null)) {
            creator = CareDroidPicasso.getRequestCreator(url, parameters, mTransformation);
        } else {
            creator = CareDroidPicasso.getRequestCreator(url);
        }
        if (creator != null) {
            creator.into(this);
        } else {
            setImageDrawable(null);
        }
    }
}
