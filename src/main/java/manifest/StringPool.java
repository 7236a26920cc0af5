package manifest;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import support.ChunkReader;

/** The string pool of a binary XML file, in UTF-8 or UTF-16LE. */
public class StringPool {

	private static final int UTF8_FLAG = 0x100;

	private final int[] offsets;
	private final byte[] data;
	private final boolean utf8;

	/** Reads the pool chunk that starts at [chunkStart]; the reader stands after its 8-byte head. */
	StringPool(ChunkReader reader, long chunkStart, int headerSize, int chunkSize) throws IOException {
		int stringCount = reader.readInt();
		int styleCount = reader.readInt();
		utf8 = (reader.readInt() & UTF8_FLAG) != 0;
		int stringsStart = reader.readInt();
		int stylesStart = reader.readInt();
		reader.skipTo(chunkStart + headerSize);
		offsets = reader.readIntArray(stringCount);
		reader.skip(4L * styleCount);
		int end = stylesStart != 0 ? stylesStart : chunkSize;
		reader.skipTo(chunkStart + stringsStart);
		data = new byte[Math.max(0, end - stringsStart)];
		reader.readFully(data);
		reader.skipTo(chunkStart + chunkSize);
	}

	/** The string at [index], or "" for -1 or an index out of range. */
	public String getString(int index) {
		if (index < 0 || index >= offsets.length) {
			return "";
		}
		int at = offsets[index];
		if (utf8) {
			at += (data[at] & 0x80) != 0 ? 2 : 1;
			int length = data[at] & 0xFF;
			if ((length & 0x80) != 0) {
				length = (length & 0x7F) << 8 | data[at + 1] & 0xFF;
				at++;
			}
			return new String(data, at + 1, length, StandardCharsets.UTF_8);
		}
		int length = u16(at);
		if ((length & 0x8000) != 0) {
			length = (length & 0x7FFF) << 16 | u16(at + 2);
			at += 2;
		}
		return new String(data, at + 2, length * 2, StandardCharsets.UTF_16LE);
	}

	private int u16(int at) {
		return data[at] & 0xFF | (data[at + 1] & 0xFF) << 8;
	}
}
