/*
 * Immutable record of one change: the value before it and the value after it.
 */
package org.fenvalio;

/**
 * An event describing a change of a value from an old value to a new value.
 *
 * @param <T> the type of the value
 */
public class ValueEvent<T> {

	private final T oldValue;
	private final T newValue;

	public ValueEvent(T oldValue, T newValue) {
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	/**
	 * @return the value before the change
	 */
	public T getOldValue() {
		return oldValue;
	}

	/**
	 * @return the value after the change
	 */
	public T getNewValue() {
		return newValue;
	}
}
