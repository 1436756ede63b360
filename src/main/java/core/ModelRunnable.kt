package core

/**
 * Work that waits for the app model: handed to Host.startModelTask, it runs once the model has
 * loaded.
 */
abstract class ModelRunnable : MpRunnable
