/*
 * Adapts an Iterator to Cursor. getCurrent returns null until moveNext first succeeds, and it
 * keeps the last element once the end is reached.
 */
package DrariLio;

import java.util.Iterator;

class IteratorCursor implements Cursor {

	private Iterator iterator;
	private Object current;

	IteratorCursor(Iterator iterator) {
		this.iterator = iterator;
	}

	@Override
	public boolean moveNext() {
		if (!this.iterator.hasNext())
			return false;
		this.current = this.iterator.next();
		return true;
	}

	@Override
	public Object getCurrent() {
		return this.current;
	}
}
