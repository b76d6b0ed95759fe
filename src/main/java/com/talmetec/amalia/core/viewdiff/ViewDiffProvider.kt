/*
 * Single-method contract for supplying a view diff that is always Parcelable.
 */
package com.talmetec.amalia.core.viewdiff

interface ViewDiffProvider {
    fun provideViewDiff(): BaseViewDiff
}
