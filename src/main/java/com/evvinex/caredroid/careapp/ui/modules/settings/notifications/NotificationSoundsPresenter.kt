/*
 * Loads sound categories from a raw JSON resource on a background dispatcher and pushes them, with
 * the stored track, as a render state. When the view reports a selection, it saves the choice in
 * the module settings and previews non-default tracks. A single MediaPlayer is created in
 * loadInitialState, reused for every selection and released when the presenter is destroyed.
 */
package com.evvinex.caredroid.careapp.ui.modules.settings.notifications

import com.talmetec.amalia.ext.mainScope
import android.media.MediaPlayer
import app.util.SharedHelpers
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.talmetec.amalia.core.ViewEvent
import com.talmetec.amalia.ui.ViewDelegate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.InputStreamReader

class NotificationSoundsPresenter : BaseCareDroidPresenter(), MediaPlayer.OnPreparedListener {
    private val settings: NotificationSoundsLocalSettings = SharedHelpers.getModuleSettingsByName("settings_notifications_sounds") as NotificationSoundsLocalSettings

    /**
     * Assigned in loadInitialState, so selectSound or onPresenterDestroyed running before it would
     * throw UninitializedPropertyAccessException.
     */
    private lateinit var mediaPlayer: MediaPlayer

    override fun loadInitialState() {
        mediaPlayer = MediaPlayer()
        mediaPlayer.setOnPreparedListener(this)
    }

    override fun onBindViewDelegate(viewDelegate: ViewDelegate) {
        load()
    }

    fun load() {
        this.mainScope.launch {
            loadSounds()
        }
    }

    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is NotificationSoundViewEvent.SelectSound -> selectSound(event.notificationTrack)
        }
    }

    /**
     * Called when the media file is ready for playback.
     *
     * @param mediaPlayer the MediaPlayer that is ready for playback
     */
    override fun onPrepared(mediaPlayer: MediaPlayer) {
        with(mediaPlayer) {
            // Called only after prepareAsync finishes, so the preview starts from the beginning as
            // soon as it can play.
            seekTo(0)
            start()
        }
    }

    override fun onPresenterDestroyed() {
        super.onPresenterDestroyed()
        mediaPlayer.release()
    }

    private fun selectSound(notificationTrack: NotificationTrack) {
        // Stop then reset returns the player to its idle state, the only state where setDataSource
        // is accepted, so rapid reselection can replace a playing preview.
        mediaPlayer.stop()
        mediaPlayer.reset()

        if (notificationTrack.isDefault) {
            // The default track only silences any running preview and plays nothing.
            settings.setDefault()
        } else {
            settings.setCustom(notificationTrack)
            mediaPlayer.setDataSource(applicationContext, notificationTrack.getResourceUri(applicationContext))
            // Preparing asynchronously keeps the UI thread free, and playback begins in
            // onPrepared.
            mediaPlayer.prepareAsync()
        }
    }

    private suspend fun loadSounds() {
        // Reading and parsing the JSON happens off the main thread, and pushState is called from
        // this background context.
        withContext(Dispatchers.Default) {
            val inputStream = applicationContext.resources.openRawResource(R.raw.notification_sounds)
            val reader = InputStreamReader(inputStream)
            val notificationCategories = GsonFactory.getCacheFactory().fromJson(reader, Array<NotificationCategory>::class.java)
            reader.close()
            val track = settings.notificationTrack

            pushState(NotificationSoundViewState.Render(notificationCategories.toList(), track))
        }
    }
}
