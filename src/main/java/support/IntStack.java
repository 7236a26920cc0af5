package support;

/** A growable stack of ints; the manifest parser keeps namespace (prefix, uri) pairs in it. */
public class IntStack {

	public int[] items;

	public int size;

	public IntStack(int capacity) {
		items = new int[capacity];
	}

	public void push(int value) {
		if (size == items.length) {
			items = java.util.Arrays.copyOf(items, Math.max(2, size * 2));
		}
		items[size++] = value;
	}

	public int pop() {
		if (size == 0) {
			throw new IllegalStateException("empty stack");
		}
		return items[--size];
	}
}
