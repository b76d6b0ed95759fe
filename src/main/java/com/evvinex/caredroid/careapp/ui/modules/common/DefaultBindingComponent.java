/*
 * Declares a data binding component that exposes one binding adapter of type T.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import androidx.databinding.DataBindingComponent;

public abstract class DefaultBindingComponent<T> implements DataBindingComponent {
    public abstract T getBindingAdapter();
}
