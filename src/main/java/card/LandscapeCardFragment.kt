package card

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import rs.lib.mp.event.EventListener
import ui.comments.viewmodel.Comment
import ui.comments.viewmodel.CommentsViewModel
import yo.app.R
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.landscape.LandscapeServer
import yo.lib.mp.model.landscape.NativeLandscapeIds

/**
 * The card of the landscape [EXTRA_LANDSCAPE_ID] of its arguments: the landscape's name and its
 * comments, newest first (at [EXTRA_COMMENT_ID] when given), with a field and a button to send one.
 */
class LandscapeCardFragment : Fragment() {
    private lateinit var viewModel: CommentsViewModel
    private var listView: ListView? = null

    /**
     * One listener instance, so onDestroyView removes the same one that was added.
     */
    private val onCommentsChange = EventListener<List<Comment>> { show(it) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.landscape_card_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val landscapeId = checkNotNull(requireArguments().getString(EXTRA_LANDSCAPE_ID)) { "no landscape id" }
        // Native and server ids have different forms; the short id is the name shown when no
        // manifest name is known.
        val shortId = if (NativeLandscapeIds.isNative(landscapeId)) NativeLandscapeIds.findShortId(landscapeId) else LandscapeServer.parseShortId(landscapeId)
        view.findViewById<TextView>(R.id.landscape_name).text = LandscapeInfoCollection.get(landscapeId)?.manifest?.name ?: shortId
        listView = view.findViewById(R.id.comments)

        // Scoped to this fragment, so the model and its comments outlive a recreated view.
        viewModel = ViewModelProvider(this)[CommentsViewModel::class.java]
        // The name a comment goes under shows with it once the list is loaded again.
        viewModel.onReply = {}
        viewModel.onError = { Toast.makeText(requireContext(), it.text, Toast.LENGTH_SHORT).show() }
        viewModel.comments.observe(onCommentsChange)
        // Shows what the model already holds at once, before any change event arrives.
        show(viewModel.comments.value)
        // The comments server knows a landscape by its id.
        if (viewModel.threadId != landscapeId) viewModel.open(landscapeId)

        val field = view.findViewById<EditText>(R.id.comment_text)
        view.findViewById<Button>(R.id.send_button).setOnClickListener {
            val text = field.text.toString().trim()
            if (text.isNotEmpty()) {
                viewModel.sendComment(text)
                // Blank or whitespace-only input is not sent, and the field is then left as it is.
                field.setText("")
            }
        }
    }

    override fun onDestroyView() {
        // Removed before listView is cleared: a later change reaching show() would make
        // checkNotNull throw.
        viewModel.comments.remove(onCommentsChange)
        listView = null
        super.onDestroyView()
    }

    private fun show(comments: List<Comment>) {
        val rows = comments.map { it.author.name + ": " + it.text }
        checkNotNull(listView).adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, rows)
        // A card opened at a comment shows that comment first once it is in the list.
        val position = comments.indexOfFirst { it.id == requireArguments().getString(EXTRA_COMMENT_ID) }
        // The position is -1 when no comment id was given or that comment is not loaded yet;
        // nothing is selected then.
        if (position != -1) checkNotNull(listView).setSelection(position)
    }

    companion object {
        const val EXTRA_LANDSCAPE_ID = "landscapeId"

        /**
         * The comment to show first, from a link to it.
         */
        const val EXTRA_COMMENT_ID = "commentId"
    }
}
