package yo.activity

import androidx.appcompat.app.AppCompatActivity

/**
 * The launcher activity, which shows the main screen (app.home.MainFragment).
 */
class MainActivity : AppCompatActivity()
