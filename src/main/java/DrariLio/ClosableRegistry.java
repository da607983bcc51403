/*
 * Holds resources under one lock and closes them in reverse registration order, emptying the list.
 */
package DrariLio;

import java.util.ArrayList;
import java.util.List;

public class ClosableRegistry {
	
	private final Object lock = new Object();
	private final List<Resource> entries = new ArrayList<Resource>();
	
	public void register(Resource resource) {
		synchronized (lock) {
			// Duplicates are kept, so a resource added twice is closed twice.
			entries.add(resource);
		}
	}
	
	public void unregister(Resource resource) {
		synchronized (lock) {
			entries.remove(resource);
		}
	}
	
	// Closes the registered resources, last registered first.
	public void closeAll() {
		synchronized (lock) {
			if (entries.isEmpty()) {
				return;
			}
			
			while (!entries.isEmpty()) {
				int index = entries.size() - 1;
				Resource target = entries.get(index);
				// Removed before close, so one whose close throws is already gone.
				entries.remove(index);
				target.close();
			}
		}
	}
	
}
