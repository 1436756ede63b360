package config

/**
 * The platform's configuration store that the start creates and shares through Services and
 * Platform.
 */
class ConfigStore
