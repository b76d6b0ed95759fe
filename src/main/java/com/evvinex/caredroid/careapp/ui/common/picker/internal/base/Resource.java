package com.evvinex.caredroid.careapp.ui.common.picker.internal.base;

import java.io.Serializable;

/**
 * Something the resource picker hands back: a picked image or video, or a picked contact.
 */
public interface Resource extends Serializable {

    /**
     * The kinds of resources. The order is relied on (CONTACT has ordinal 2).
     */
    enum Type {
        IMAGE,
        VIDEO,
        CONTACT
    }

    Type getType();
}
