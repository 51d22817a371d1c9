package unnamed;

/**
 * Fixed-size ring queue of object arrays; one slot always stays free so a full queue can be told from an empty one.
 */
public final class RingQueue {

	private Object[][] buffer;
	private volatile int readIndex;
	private volatile int writeIndex;

	/**
	 * One extra slot is reserved because a full queue keeps one slot empty; the minimum is 5
	 * slots, so size 2 still holds 4 items.
	 */
	public RingQueue(int size) {
		size++;
		if (size < 5)
			size = 5;
		this.buffer = new Object[size][];
		this.reset();
	}

	public final void reset() {
		this.readIndex = this.writeIndex = 0;
	}

	public final boolean enqueue(Object[] msg) {
		// The write index wraps to 0, and a write that would reach readIndex is refused, so enqueue
		// returns false when the queue is full.
		int nextWrite = (this.writeIndex + 1 >= this.buffer.length) ? 0 : (this.writeIndex + 1);

		if (nextWrite != this.readIndex) {
			this.buffer[this.writeIndex] = msg;
			this.writeIndex = nextWrite;
			return true;
		}
		return false;
	}

	public final boolean hasItems() {
		if (this.readIndex != this.writeIndex)
			return true;
		return false;
	}

	/**
	 * The slot is not cleared after reading, so the array keeps its reference until that slot is
	 * written again.
	 */
	public final Object[] poll() {
		if (this.hasItems()) {
			int nextRead = this.readIndex;
			this.readIndex++;
			if (this.readIndex >= this.buffer.length)
				this.readIndex = 0;
			return this.buffer[nextRead];
		}
		return null;
	}
}
