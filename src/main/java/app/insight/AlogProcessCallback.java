package app.insight;

import java.io.File;
import java.util.List;

/** Receives the files that AlogFileProcessor collected. */
public interface AlogProcessCallback {
	void onProcessed(List<File> files);
}
