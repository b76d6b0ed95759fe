/*
 * Root type of the badge values that BadgeView turns into drawables.
 */
package com.evvinex.caredroid.careapp.ui.view

sealed class Badge
