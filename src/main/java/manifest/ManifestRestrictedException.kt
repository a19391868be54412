package manifest

/**
 * A playlist request answered 403 with a body that says "manifest_restricted"; the message is that body.
 */
class ManifestRestrictedException(message: String) : Exception(message)
