/*
 * Mutable pair of strings, both empty under the no-argument constructor; clone is made public and
 * delegates entirely to the superclass.
 */
package DrariLio;

public class StringPair extends BaseMessage{

	String first;
	String second;
	
	
	public StringPair() {
		this("", "");
	}

	public StringPair(String first, String second) {
		this.first = first;
		this.second = second;
	}

	public String getFirst() {
		return first;
	}

	public String getSecond() {
		return second;
	}

	public void setFirst(String first) {
		this.first = first;
	}

	public void setSecond(String second) {
		this.second = second;
	}

	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
