package settings

/** The answer of a location settings check. */
class SettingsResponse(val result: SettingsResult)
