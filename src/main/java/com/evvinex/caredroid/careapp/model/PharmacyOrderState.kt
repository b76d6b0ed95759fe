/*
 * Holds the text, optional action link, optional image URL and analytics name that describe one
 * pharmacy order state.
 */
package com.evvinex.caredroid.careapp.model

public data class PharmacyOrderState(
    public val id: String,
    public val name: String,
    public val title: String,
    public val actionText: String? = null,
    public val actionUrl: String? = null,
    public val imageUrl: String? = null,
    public val body: String,
    public val analyticsName: String
)
