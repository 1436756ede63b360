package yo.lib.mp.model.landscape.eggHunt

import rs.lib.mp.json.JsonUtil

/**
 * The egg hunt game as the options store it (EggHuntOptions' JSON): whether the player has seen
 * its welcome.
 */
class EggHuntModel(jsonString: String?) {
    val isWelcomeSeen = JsonUtil.getBoolean(JsonUtil.parseObject(jsonString), "welcomeSeen", false)
}
