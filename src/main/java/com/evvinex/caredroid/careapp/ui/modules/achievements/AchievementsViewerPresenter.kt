/*
 * Shows one achievement for the current person. onPersonInitialized triggers the first load, and a
 * finished achievements sync for that same person, received on the event bus, triggers a reload.
 * Each load queries the database off the main thread and pushes AchievementLoaded on the main
 * scope. A CTA click is logged to analytics, then its action URL becomes a module action.
 */
package com.evvinex.caredroid.careapp.ui.modules.achievements

import com.talmetec.amalia.ext.defaultScope
import com.talmetec.amalia.ext.mainScope
import android.net.Uri
import android.util.Patterns
import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.events.sync.AchievementsSyncEvent
import com.evvinex.caredroid.careapp.model.Achievement
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.webview.WebViewFragment
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewEvent
import kotlinx.coroutines.launch

class AchievementsViewerPresenter(
) : BasePersonCareDroidPresenter(true) {

    private fun loadData() {
        this.defaultScope.launch {
            val achievement = Content.get().getBaseDao(Achievement::class.java).queryBuilder()
                .apply { where().eq("_id", ModuleUri.getEntityId(uri)) }
                .queryForFirst()
            achievement?.apply {
                this@AchievementsViewerPresenter.mainScope.launch {
                    pushState(AchievementsViewerViewState.AchievementLoaded(achievement))
                }
            }
        }
    }

    @Subscribe
    fun onAchievementsSyncSuccess(event: AchievementsSyncEvent.FinishAchievementsSyncEvent) {
        // Sync events for other people are ignored, so only a sync of the shown person reloads the
        // achievement.
        if (event.personLocalId == currentPerson.localId) {
            loadData()
        }
    }

    override fun onPersonInitialized(person: Person) {
        loadData()
    }

    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is AchievementsViewerViewEvent.CtaClicked -> {

                Analytics.builder().screenInteraction()
                        .name("Achievement")
                        .action("Button tapped")
                        .achievement(event.achievement.analyticsName)
                        .progress(event.achievement.progress)
                        .trackEvent()

                event.achievement.actionButton?.actionUrl?.let { url ->
                    val actionUri = Uri.parse(url)
                    // CI URIs are checked first. A URL that is neither a valid CI URI nor a web
                    // URL triggers no action, and neither does a missing button or URL.
                    if (ModuleCiUri.isValid(actionUri)) {
                        event.moduleCallback.onModuleActionAsked(ModuleUri.performActionCiUri(url).forPerson(uri).build())
                    } else if (Patterns.WEB_URL.matcher(actionUri.toString()).matches()) {
                        event.moduleCallback.onModuleActionAsked(ModuleUri.performActionView("open_bottom_sheet")
                                .withParcelableArgument(WebViewFragment.KEY_URL, actionUri)
                                .forPerson(uri).on("web_view")
                                .build())
                    }
                }
            }
        }
    }
}
