package request

/** Request level: L0 also sends the device identifiers. */
enum class Level { L0, L1 }
