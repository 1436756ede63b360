package rs.lib.mp.pixi

import android.content.res.AssetManager

/**
 * Loads the sprite tree of a landscape's actors from the atlas made for the density bucket [dpi]
 * (DisplayDensity): "path/density.png" with "path/density.json".
 */
class ActorsSpriteTreeLoadTask(assets: AssetManager, path: String, dpi: Int) :
    SpriteTreeLoadTask(assets, path + "/" + DisplayDensity.instance.getNames()[dpi])
