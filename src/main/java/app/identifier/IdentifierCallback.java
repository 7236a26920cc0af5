package app.identifier;

/**
 * Receives a device identifier, null when the lookup failed.
 */
public interface IdentifierCallback {
    void deliver(String id);
}
