/*
 * A readable value that can also be written.
 */
package org.fenvalio;

/**
 * A {@link ReadableValue} whose content can be set.
 *
 * @param <T> the type of the value
 */
public interface Value<T> extends ReadableValue<T> {

	/**
	 * Sets the content, telling the listeners about the change.
	 *
	 * @param value the new content
	 */
	void set(T value);
}
