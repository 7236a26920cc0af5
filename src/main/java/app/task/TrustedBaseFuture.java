package app.task;

/** A BaseFuture of this package, whose value may be read directly. */
public class TrustedBaseFuture<V> extends BaseFuture<V> {
}
