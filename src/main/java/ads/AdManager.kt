package ads

/**
 * The ads of the free edition's screens, made once the model has loaded; the ad owners it uses
 * are YoModel.ad's.
 */
class AdManager
