package manifest

/** Failure to read the binary AndroidManifest.xml of an archive. */
class ManifestException(message: String) : Exception(message)
