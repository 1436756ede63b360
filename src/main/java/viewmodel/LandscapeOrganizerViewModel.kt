package viewmodel

import androidx.lifecycle.ViewModel
import model.LandscapeOrganizerResult
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.ObservableValue
import rs.lib.mp.task.Task
import x6.Translator
import yo.lib.mp.model.landscape.LandscapeServer
import yo.lib.mp.model.landscape.NativeLandscapeIds
import yo.lib.mp.model.landscape.showcase.LandscapeShowcaseRepository

/**
 * The landscape organizer: the landscapes the model holds, in its [groups] (the landscapes that
 * ship with the app, then the showcase's groups in the server's order; the showcase is loaded
 * when the app has none yet), and the organizer's end through [onResult].
 */
class LandscapeOrganizerViewModel(private val showcase: LandscapeShowcaseRepository) : ViewModel() {
    class Group(val name: String, val landscapeIds: List<String>)

    val groups = ObservableValue<List<Group>>(emptyList())

    var onResult: ((LandscapeOrganizerResult) -> Unit)? = null

    private val onShowcaseLoadFinished = EventListener<Task> { publish() }

    fun start() {
        // Published at once with what the model holds, then again when the showcase arrives.
        publish()
        // Already loaded: no listener is added and nothing is requested.
        if (showcase.showcaseModel.isLoaded) return
        showcase.onShowcaseLoadFinished.add(onShowcaseLoadFinished)
        showcase.requestLoadShowcaseTask()
    }

    private fun publish() {
        val list = ArrayList<Group>()
        list += Group(Translator.translate("Native"), NativeLandscapeIds.IDS.toList())
        for (group in showcase.showcaseModel.groups) {
            val server = group.serverModel
            // Showcase landscapes are listed by their photo landscape URL, not their bare id.
            list += Group(server.name, server.landscapes.map { LandscapeServer.resolvePhotoLandscapeUrl(it.id.toString()) })
        }
        groups.value = list
    }

    fun select(landscapeId: String) {
        // With no onResult set, the choice goes nowhere.
        onResult?.invoke(LandscapeOrganizerResult(LandscapeOrganizerResult.OK, landscapeId))
    }

    fun cancel() {
        onResult?.invoke(LandscapeOrganizerResult(LandscapeOrganizerResult.CANCELED, null))
    }

    override fun onCleared() {
        // Stops publishing into a cleared view model.
        showcase.onShowcaseLoadFinished.remove(onShowcaseLoadFinished)
    }
}
