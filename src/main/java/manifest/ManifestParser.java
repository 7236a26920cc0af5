package manifest;

import java.io.EOFException;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;

import support.ChunkReader;
import support.IntStack;

/**
 * Pull reader of a binary (compiled) XML file such as an APK's AndroidManifest.xml. next() returns
 * the XmlPullParser event numbers; on a start tag [attributes] holds five ints per attribute:
 * namespace, name, raw value (string indexes, -1 for none), value type and value data.
 */
public class ManifestParser {

	private static final int CHUNK_XML = 0x0003;
	private static final int CHUNK_STRING_POOL = 0x0001;
	private static final int CHUNK_START_NAMESPACE = 0x0100;
	private static final int CHUNK_END_NAMESPACE = 0x0101;
	private static final int CHUNK_START_ELEMENT = 0x0102;
	private static final int CHUNK_END_ELEMENT = 0x0103;
	private static final int CHUNK_CDATA = 0x0104;

	public boolean opened;
	public IntStack namespaces;
	public int event;
	public int lineNumber;
	public int[] attributes;
	public ChunkReader reader;
	public StringPool strings;

	/** Reads up to the next start tag, end tag or text; returns END_DOCUMENT at the end of the input. */
	public int next() throws IOException {
		try {
			if (!opened) {
				int type = reader.readInt() & 0xFFFF;
				if (type != CHUNK_XML) {
					throw new IOException(String.format("not a binary XML file: chunk 0x%04X", type));
				}
				reader.readInt();
				opened = true;
			}
			attributes = null;
			while (true) {
				long start = reader.position;
				int head = reader.readInt();
				int type = head & 0xFFFF;
				int headerSize = head >>> 16;
				int size = reader.readInt();
				if (size < 8) {
					throw new IOException("bad chunk size " + size + " at " + start);
				}
				if (type == CHUNK_STRING_POOL) {
					strings = new StringPool(reader, start, headerSize, size);
					continue;
				}
				if (type < CHUNK_START_NAMESPACE || type > CHUNK_CDATA) {
					reader.skipTo(start + size);
					continue;
				}
				lineNumber = reader.readInt();
				reader.skipTo(start + headerSize);
				int result = readNode(type, start + headerSize);
				reader.skipTo(start + size);
				if (result != 0) {
					event = result;
					return result;
				}
			}
		} catch (EOFException e) {
			event = XmlPullParser.END_DOCUMENT;
			return XmlPullParser.END_DOCUMENT;
		}
	}

	private int readNode(int type, long extension) throws IOException {
		switch (type) {
			case CHUNK_START_NAMESPACE:
				namespaces.push(reader.readInt());
				namespaces.push(reader.readInt());
				return 0;
			case CHUNK_END_NAMESPACE:
				namespaces.pop();
				namespaces.pop();
				return 0;
			case CHUNK_START_ELEMENT: {
				reader.skip(8);
				int layout = reader.readInt();
				int count = reader.readInt() & 0xFFFF;
				int attributeStart = layout & 0xFFFF;
				int attributeSize = layout >>> 16;
				reader.skipTo(extension + attributeStart);
				int[] values = new int[count * 5];
				for (int i = 0; i < count; i++) {
					long at = reader.position;
					values[i * 5] = reader.readInt();
					values[i * 5 + 1] = reader.readInt();
					values[i * 5 + 2] = reader.readInt();
					values[i * 5 + 3] = reader.readInt() >>> 24;
					values[i * 5 + 4] = reader.readInt();
					reader.skipTo(at + attributeSize);
				}
				attributes = values;
				return XmlPullParser.START_TAG;
			}
			case CHUNK_END_ELEMENT:
				return XmlPullParser.END_TAG;
			default:
				return XmlPullParser.TEXT;
		}
	}

	/** Where the attribute [index] of the current start tag begins in [attributes]. */
	public int getAttributeOffset(int index) {
		if (event != XmlPullParser.START_TAG || attributes == null || index < 0 || index * 5 >= attributes.length) {
			throw new IndexOutOfBoundsException("no attribute " + index);
		}
		return index * 5;
	}

	public String getAttributeName(int index) {
		return strings.getString(attributes[getAttributeOffset(index) + 1]);
	}

	/** Closes the input; does nothing before the file header has been read. */
	public void close() throws IOException {
		if (!opened) {
			return;
		}
		opened = false;
		event = -1;
		attributes = null;
		reader.close();
	}
}
