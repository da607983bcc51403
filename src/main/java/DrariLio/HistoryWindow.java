/*
 * Delays row values by a latency and emits a default until enough rows have arrived. shift keeps
 * only the last latency rows in a queue, while lookBack keeps every row in a list and indexes back
 * from its end. copy duplicates both collections and reset empties them.
 */
package DrariLio;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

class HistoryWindow extends WindowState {
	private Queue<Object> window;
	private List<Object> history;
	
	public HistoryWindow(Object defaultValue) {
		super(defaultValue);
		this.window = new LinkedList<Object>();
		this.history= new ArrayList<Object>();
	}
	
	//shift the rows in a queue fashion
	public void shift(Object inRow, int latency, Object defaultValue) {
		if (latency == 0) {
			emit(inRow);
			return;
		}
		
		if (window.size() == latency) 
			emit(window.poll());
		else
			emit(defaultValue);
		
		window.add(inRow);
	}
	
	//shift the rows in a list fashion
	public void lookBack(Object inRow, int latency, Object defaultValue) {
		// For latency 2, the rows a, b, c emit default, default, a. With latency 0, position
		// equals the size, so the default is emitted.
		int position = history.size() - latency;
		if (position >= 0 && position < history.size())
			emit(history.get(history.size() - latency));
		else
			emit(defaultValue);
		
		history.add(inRow);
	}
	
	//create clone 
	@Override
	protected WindowState copy() {
		HistoryWindow cloneCopy=new HistoryWindow(getDefaultValue());
		cloneCopy.window=new LinkedList<Object>(this.window);
		cloneCopy.history=new ArrayList<Object>(this.history);
		return cloneCopy;
	}

	
	@Override
	protected void reset() {
		window.clear();
		history.clear();
	}
}
