package w6

/**
 * Prepares a stage's UI once its atlas is loaded: from then on the stage's controls may be made.
 */
class StageInit(val uiManager: UiManager)
