/*
 * Holds two public, mutable values of independent types; toString prints them as "(a, b)".
 */
package kd.bos.dataentity;

/**
 * A pair of values.
 */
public class Tuple<T1, T2> {

	public T1 item1;

	public T2 item2;

	public Tuple(T1 item1, T2 item2) {
		this.item1 = item1;
		this.item2 = item2;
	}

	@Override
	public String toString() {
		return "(" + item1 + ", " + item2 + ")";
	}
}
