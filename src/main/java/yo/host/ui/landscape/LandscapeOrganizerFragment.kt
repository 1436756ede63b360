/*
 * Gets its view model from the shared LandscapeViewModelFactory in onCreate, sends the back press
 * to the view model's cancel and then dispatches onCreated. Once the view exists it wires the
 * list, observes the view model's groups and starts it. Each groups update is flattened by show
 * into one row list, with rowIds kept index for index with the labels. The observer is removed
 * again when the view is destroyed.
 */
package yo.host.ui.landscape

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.EventStream
import viewmodel.LandscapeOrganizerViewModel
import yo.app.R
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LandscapeServer
import yo.lib.mp.model.landscape.NativeLandscapeIds

/**
 * Lists the landscapes by group, each group under its name; a tap on a landscape picks it, back
 * picks none. [onCreated] tells when its view model exists.
 */
class LandscapeOrganizerFragment : Fragment() {
    @JvmField
    val onCreated = EventStream<Fragment>()

    private lateinit var viewModel: LandscapeOrganizerViewModel

    /**
     * The landscape of each row, null for a group's name.
     */
    private var rowIds = emptyList<String?>()

    private var listView: ListView? = null

    private val onGroupsChange = EventListener<List<LandscapeOrganizerViewModel.Group>> { show(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this, LandscapeViewModelFactory.instance)[LandscapeOrganizerViewModel::class.java]
        requireActivity().onBackPressedDispatcher.addCallback(this) { viewModel.cancel() }
        // Dispatched only after viewModel is assigned, so listeners can already use it.
        onCreated.dispatch(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.landscape_organizer_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<ListView>(R.id.list)
        // The position indexes rowIds; group-name rows hold null, so tapping them selects nothing.
        list.setOnItemClickListener { _, _, position, _ -> rowIds[position]?.let { viewModel.select(it) } }
        listView = list
        // Observing before start lets the first groups the view model publishes reach show.
        viewModel.groups.observe(onGroupsChange)
        viewModel.start()
    }

    override fun onDestroyView() {
        // After this, listView is null, and a later groups update would make checkNotNull in show
        // throw.
        viewModel.groups.remove(onGroupsChange)
        listView = null
        super.onDestroyView()
    }

    private fun show(groups: List<LandscapeOrganizerViewModel.Group>) {
        val ids = ArrayList<String?>()
        val labels = ArrayList<String>()
        for (group in groups) {
            // Example: groups A [p, q] and B [r] give the ids [null, p, q, null, r] and the labels
            // [A, "    p", "    q", B, "    r"].
            ids += null
            labels += group.name
            for (id in group.landscapeIds) {
                ids += id
                labels += "    " + landscapeName(id)
            }
        }
        // Set before the new adapter, so click positions and rows match.
        rowIds = ids
        checkNotNull(listView).adapter = object : ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1, labels) {
            override fun isEnabled(position: Int): Boolean = ids[position] != null
        }
    }

    private fun landscapeName(id: String): String {
        // Uses the manifest name when the landscape's info is loaded, then a native landscape's
        // short id, otherwise the server's short id.
        LandscapeInfoCollection.get(id)?.manifest?.name?.let { return it }
        if (NativeLandscapeIds.isNative(id)) return NativeLandscapeIds.findShortId(id)
        return LandscapeServer.parseShortId(id)
    }
}
