package app.concurrent;

/** Marks futures whose failure can be read without calling get. */
public abstract class FailureAccessibleFuture {
}
