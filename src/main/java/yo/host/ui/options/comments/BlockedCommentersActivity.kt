package yo.host.ui.options.comments

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import x6.Translator
import z9.CommentersListArgs

/**
 * The commenters list of the advanced settings: the accounts this user blocked, or with the mode
 * [CommentersListArgs.MODE_BANNED] those banned from commenting.
 */
class BlockedCommentersActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val banned = intent.getStringExtra(CommentersListArgs.EXTRA_MODE) == CommentersListArgs.MODE_BANNED
        title = Translator.translate(if (banned) "Banned accounts" else "Blocked accounts")
    }
}
