/*
 * Drives the achievements screen for one person. Attaching the view requests an "achievements"
 * sync. Once the person is initialized, and again whenever a finished-sync event for that same
 * person arrives, loadData reads that person's achievements from the local store on a background
 * dispatcher. It then pushes an AchievementsLoaded state on the main scope. Clicking an
 * achievement logs an analytics event and asks the host module to open the achievements viewer on
 * that item.
 */
package com.evvinex.caredroid.careapp.ui.modules.achievements

import com.talmetec.amalia.ext.defaultScope
import com.talmetec.amalia.ext.mainScope
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.events.sync.AchievementsSyncEvent
import com.evvinex.caredroid.careapp.model.Achievement
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AchievementsViewPresenter : BasePersonCareDroidPresenter(
    true
) {

    // UI // LOAD DATA //

    private fun loadData() {
        this.defaultScope.launch {
            // Query the current person's achievements off the main thread
            val achievements = withContext(Dispatchers.Default) {
                // The filter on person_local_id limits results to the current person; when no rows
                // match, the query gives an empty list and that list is still pushed.
                Content.get().getBaseDao(Achievement::class.java).queryBuilder().apply {
                    where().eq("person_local_id", currentPerson.localId)
                }.query()
            }

            // pushState is called only from the main scope, after the background query has
            // finished.
            this@AchievementsViewPresenter.mainScope.launch {
                pushState(AchievementsViewViewState.AchievementsLoaded(achievements))
            }
        }
    }

    @Subscribe
    fun onAchievementsSyncSuccess(event: AchievementsSyncEvent.FinishAchievementsSyncEvent) {
        // Finished-sync events for other persons are ignored, so another person's sync never
        // reloads this screen.
        if (event.personLocalId == currentPerson.localId) {
            loadData()
        }
    }


    // UI //

    override fun onPersonInitialized(person: Person) {
        loadData()
    }

    override fun onViewAttached(owner: LifecycleOwner) {
        super.onViewAttached(owner)

        sync("achievements")
    }

    override fun onViewEvent(event: ViewEvent) {
        if (event is AchievementsViewViewEvent.AchievementClicked) {
            Analytics.builder()
                .itemViewed("Achievement")
                .achievement(event.achievement.analyticsName)
                .progress(event.achievement.progress)
                .trackEvent()

            // The action URI names the current person's uri, the "achievements" target and the
            // clicked item's localId.
            event.moduleCallback.onModuleActionAsked(
                ModuleUri.performActionViewer()
                    .forPerson(uri)
                    .on("achievements")
                    .withId(event.achievement.localId)
                    .build()
            )
        }
    }

}
