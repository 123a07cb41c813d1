/*
 * Callback told about each change of a value, through an event holding the old and the new value.
 */
package org.fenvalio;

/**
 * A listener notified when the content of a value changes.
 *
 * @param <T> the type of the value
 */
public interface ValueListener<T> {

	/**
	 * Called after the content of a value has changed.
	 *
	 * @param valueEvent the event holding the old and the new value
	 */
	void contentChanged(ValueEvent<T> valueEvent);
}
