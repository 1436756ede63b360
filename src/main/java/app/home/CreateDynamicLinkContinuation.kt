/*
 * Wraps creation of a short dynamic link for one URL as a suspend function. It starts the link
 * task, suspends until the task's completion listener fires on the main-thread executor, then
 * reads the short link. Any exception while reading the result is logged, and null is returned in
 * that case.
 */
package app.home

import android.net.Uri
import app.system.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import yo.host.worker.MainThreadExecutor

internal class CreateDynamicLinkContinuation(private val url: String) : suspend (CoroutineScope) -> Uri? {
  override suspend fun invoke(scope: CoroutineScope) : Uri? {
    var result: Uri? = null
    // Capacity 0 makes a rendezvous channel, so receive below suspends until the listener sends.
    val signal = Channel<Unit>(0)
    val task = LandscapeShareController.createDynamicLink(url)
    // Resume once the short link task has completed
    task.addOnCompleteListener(checkNotNull(MainThreadExecutor.instance)) { signal.trySend(Unit).isSuccess }
    signal.receive()
    try {
      result = task.result.shortLink
    } catch (e: Exception) {
      Logger.logException(e)
    }
    return result
  }
}
