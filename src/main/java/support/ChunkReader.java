package support;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/** Reads little-endian values from a stream and keeps count of its position. */
public class ChunkReader {

	public InputStream stream;

	/** Bytes read or skipped so far. */
	public long position;

	/** Fills [buffer] completely; throws EOFException at the end of the stream. */
	public void readFully(byte[] buffer) throws IOException {
		int done = 0;
		while (done < buffer.length) {
			int n = stream.read(buffer, done, buffer.length - done);
			if (n < 0) {
				throw new EOFException();
			}
			done += n;
		}
		position += done;
	}

	public int readInt() throws IOException {
		byte[] b = new byte[4];
		readFully(b);
		return (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | (b[3] & 0xFF) << 24;
	}

	public int[] readIntArray(int count) throws IOException {
		int[] values = new int[count];
		for (int i = 0; i < count; i++) {
			values[i] = readInt();
		}
		return values;
	}

	/** Skips exactly [count] bytes. */
	public void skip(long count) throws IOException {
		byte[] b = new byte[4096];
		while (count > 0) {
			int n = stream.read(b, 0, (int) Math.min(b.length, count));
			if (n < 0) {
				throw new EOFException();
			}
			count -= n;
			position += n;
		}
	}

	/** Skips forward to the absolute position [target]. */
	public void skipTo(long target) throws IOException {
		if (target < position) {
			throw new IOException("chunk overlaps at " + position);
		}
		skip(target - position);
	}

	public void close() throws IOException {
		if (stream != null) {
			stream.close();
			stream = null;
		}
	}
}
