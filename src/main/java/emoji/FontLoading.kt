package emoji

import app.runner.DispatchRunnable

/**
 * Starts loading the emoji font of this loader on its executor; DispatchRunnable kind 19 fetches
 * the font and hands the metadata (or the failure) to [callback].
 */
fun FontLoaderTask.load(callback: FontLoaderTask.LoaderCallback) {
    synchronized(lock) {
        loaderCallback = callback
    }
    executor.execute(DispatchRunnable(this, 19))
}
