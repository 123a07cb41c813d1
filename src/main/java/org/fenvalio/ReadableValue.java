/*
 * Read side of a value: its current content and listeners told when it changes.
 */
package org.fenvalio;

/**
 * A value that can be read and observed.
 *
 * @param <T> the type of the value
 */
public interface ReadableValue<T> {

	/**
	 * @return the current content
	 */
	T get();

	/**
	 * Adds a listener that is told about every later change of the content.
	 *
	 * @param listener the listener to add
	 */
	void addValueListener(ValueListener<T> listener);
}
