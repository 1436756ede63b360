/*
 * Stand-in for Firebase Dynamic Links, a retired link-shortening service: nothing is sent, and the
 * "short" link it hands back is the long link it was given.
 */
package com.google.firebase.dynamiclinks

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

abstract class FirebaseDynamicLinks {
    abstract fun createDynamicLink(): DynamicLink.Builder

    companion object {
        private val instance = object : FirebaseDynamicLinks() {
            override fun createDynamicLink() = DynamicLink.Builder()
        }

        @JvmStatic
        fun getInstance(): FirebaseDynamicLinks = instance
    }
}

/**
 * A link into the app, with the parameters each platform's app gets it with.
 */
class DynamicLink private constructor(val uri: android.net.Uri) {
    class Builder internal constructor() {
        private var link: android.net.Uri? = null

        fun setLink(link: android.net.Uri): Builder = apply { this.link = link }

        fun setDomainUriPrefix(prefix: String): Builder = this

        fun setAndroidParameters(parameters: AndroidParameters): Builder = this

        fun setIosParameters(parameters: IosParameters): Builder = this

        /**
         * Gives the link itself; Firebase builds a long link on the domain prefix, which this stub
         * drops.
         */
        fun buildDynamicLink(): DynamicLink = DynamicLink(checkNotNull(link) { "no link" })

        /**
         * A task that has already succeeded with the long link as the short one.
         */
        fun buildShortDynamicLink(suffix: Int): Task<ShortDynamicLink> {
            val link = checkNotNull(link) { "no link" }
            return Tasks.forResult(object : ShortDynamicLink {
                override val shortLink = link
                override val previewLink = link
            })
        }
    }

    class AndroidParameters private constructor() {
        class Builder {
            fun setMinimumVersion(version: Int): Builder = this

            fun build(): AndroidParameters = AndroidParameters()
        }
    }

    class IosParameters private constructor() {
        class Builder(bundleId: String) {
            fun build(): IosParameters = IosParameters()
        }
    }
}

/**
 * The link the service made.
 */
interface ShortDynamicLink {
    val shortLink: android.net.Uri?
    val previewLink: android.net.Uri?

    object Suffix {
        const val UNGUESSABLE = 1
        const val SHORT = 2
    }
}
