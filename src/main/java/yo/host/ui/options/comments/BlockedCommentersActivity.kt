package yo.host.ui.options.comments

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import ui.comments.viewmodel.CommentsViewModel
import x6.Translator
import z9.CommentersListArgs

/**
 * The commenters list of the advanced settings: the accounts this user blocked, or with the mode
 * [CommentersListArgs.MODE_BANNED] those banned from commenting, by name, as the comments server
 * gives them.
 */
class BlockedCommentersActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any other mode, or none, lists the blocked accounts.
        val banned = intent.getStringExtra(CommentersListArgs.EXTRA_MODE) == CommentersListArgs.MODE_BANNED
        title = Translator.translate(if (banned) "Banned accounts" else "Blocked accounts")
        val list = ListView(this)
        list.id = android.R.id.list
        setContentView(list)
        val viewModel = ViewModelProvider(this)[CommentsViewModel::class.java]
        // Errors only show a toast; the list keeps what it had, empty when the first load fails.
        viewModel.onError = { Toast.makeText(this, it.text, Toast.LENGTH_SHORT).show() }
        // Each result replaces the adapter, listing the commenters' names in the order given.
        viewModel.loadCommenters(banned) { commenters ->
            list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, commenters.map { it.name })
        }
    }
}
