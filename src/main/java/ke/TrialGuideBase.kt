package ke

import j8.GuideActivityHost
import j8.GuideBase

/**
 * A guide about a trial: as it attaches it checks the trial's state and shows what fits it.
 */
abstract class TrialGuideBase(host: GuideActivityHost) : GuideBase(host) {
    protected abstract fun checkTrialState()

    override fun onAttach() {
        // Takes the place of GuideBase's empty onAttach; onUpdate runs right after.
        checkTrialState()
    }
}
