package yo.lib.mp.model.appdata

/**
 * The files the app has downloaded for its data, kept in the appdataFile table
 * ([LoadAppdataFileEntities] reads them).
 */
class AppdataRepository
