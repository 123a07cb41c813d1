/*
 * Keeps the listeners of a value and tells each of them about a change, in the order they were
 * added. Subclasses decide what the content is and when it changes.
 */
package org.fenvalio;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link ReadableValue} base that keeps its listeners and fires {@link ValueEvent}s to them.
 *
 * @param <T> the type of the value
 */
public abstract class AbstractReadableValue<T> implements ReadableValue<T> {

	private final List<ValueListener<T>> listeners = new ArrayList<>();

	@Override
	public void addValueListener(ValueListener<T> listener) {
		listeners.add(listener);
	}

	/**
	 * Tells every listener about a change from {@code oldValue} to {@code newValue}.
	 *
	 * @param oldValue the content before the change
	 * @param newValue the content after the change
	 */
	protected void fireValueEvent(T oldValue, T newValue) {
		ValueEvent<T> valueEvent = new ValueEvent<>(oldValue, newValue);
		for (ValueListener<T> listener : new ArrayList<>(listeners)) {
			listener.contentChanged(valueEvent);
		}
	}
}
