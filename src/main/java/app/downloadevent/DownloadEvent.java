package app.downloadevent;

/** A download event that a message is shown for. */
public class DownloadEvent {
}
