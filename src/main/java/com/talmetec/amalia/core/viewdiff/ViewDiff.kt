/*
 * Marker interface with no members; it only tags types as view diffs.
 */
package com.talmetec.amalia.core.viewdiff

interface ViewDiff
