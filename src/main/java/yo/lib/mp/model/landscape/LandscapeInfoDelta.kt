/*
 * Flags which parts of one info changed; setting all or horizonLevel, even to false, sets
 * isModified, while manifest does not.
 */
package yo.lib.mp.model.landscape

class LandscapeInfoDelta(val info: LandscapeInfo) {
    var all = false
        set(value) {
            isModified = true
            field = value
        }

    var horizonLevel = false
        set(value) {
            isModified = true
            field = value
        }

    var manifest = false

    var isModified = false
    var threadCopy = false
}
