package g7

import app.AppInfo

class AppVersion {
    companion object {
        /**
         * The installed version's name, such as "2.31.3".
         */
        fun getVersionName(): String = AppInfo.installVersion()
    }
}
