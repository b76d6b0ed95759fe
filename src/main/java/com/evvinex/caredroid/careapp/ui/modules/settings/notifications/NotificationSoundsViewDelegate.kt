/*
 * Rebuilds a RadioGroup from each render state: a header row per category, one radio button per
 * track, then a bottom spacer. Checking a button maps its view id back to its track and sends a
 * SelectSound event to the presenter. The toolbar's navigation button asks the module host to
 * close the edit as cancelled.
 */
package com.evvinex.caredroid.careapp.ui.modules.settings.notifications

import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Space
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.ktx.inflate
import com.evvinex.caredroid.ktx.px
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.talmetec.amalia.core.ViewState

class NotificationSoundsViewDelegate(lifecycleOwner: LifecycleOwner, view: View) : BaseCaredroidViewDelegate(lifecycleOwner, view) {
    /**
     * Maps each radio button's view id to its track, and is rebuilt along with the group on every
     * render.
     */
    private val viewIdGroupMap = SparseArray<NotificationTrack>()
    val group: RadioGroup = findViewById(R.id.module_notification_sounds_list_group)
    val toolbar: Toolbar = findViewById(R.id.module_notification_sounds_toolbar)

    init {
        toolbar.setNavigationOnClickListener {
            // Builds the cancel action for this module's person uri and hands it to the module
            // callback.
            val action = ModuleUri.performActionEditCloseCancelled()
                    .forPerson(uri)
                    .build()

            moduleCallback.onModuleActionAsked(action)
        }
    }

    override fun renderViewState(state: ViewState) {
        if (state is NotificationSoundViewState.Render) {
            renderView(state.notificationCategories, state.selectedTracked)
        }
    }

    private fun renderView(categories: List<NotificationCategory>, selectedNotification: NotificationTrack) {
        // Both the views and the id map are cleared so ids from an earlier render cannot resolve
        // to old tracks.
        group.removeAllViews()
        viewIdGroupMap.clear()

        categories.forEach { category ->
            val title = (context.inflate(R.layout.list_item_notification_sound_category) as TextView).apply {
                // Headers and track buttons share a fixed height of 48, converted by the px
                // extension.
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (48).px)
                text = category.title
            }

            group.addView(title)

            category.tracks.forEach { track ->
                val button = (context.inflate(R.layout.list_item_notification_sound_track) as RadioButton).apply {
                    layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (48).px)
                    // Matching uses the resource string rather than object identity, because the
                    // selected track is read separately from settings.
                    isChecked = track.resource == selectedNotification.resource
                    text = track.title
                    tag = track
                }

                group.addView(button)

                // Buttons are keyed by view id (the group gives each one when it is added); the
                // checked-change listener only receives the id, and this map turns it back into a track.
                viewIdGroupMap.append(button.id, track)
            }
        }

        // The spacer adds 16 of padding below the last track.
        group.addView(Space(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (16).px)
        })

        // An id that is not in the map resolves to null and sends no event.
        group.setOnCheckedChangeListener { _, id ->
            viewIdGroupMap[id]?.let {
                val event = NotificationSoundViewEvent.SelectSound(it)

                pushEvent(event)
            }
        }
    }
}
