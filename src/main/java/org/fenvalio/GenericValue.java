/*
 * A value holding its content in a field. set stores through setContent, so subclasses can
 * redirect the storage, and then fires an event from the content held before to what get returns
 * now.
 */
package org.fenvalio;

/**
 * A {@link Value} that keeps its content in memory.
 *
 * @param <T> the type of the value
 */
public class GenericValue<T> extends AbstractReadableValue<T> implements Value<T> {

	protected T content;

	public GenericValue() {
	}

	@Override
	public T get() {
		return content;
	}

	@Override
	public void set(T value) {
		T oldValue = content;
		setContent(value);
		fireValueEvent(oldValue, get());
	}

	/**
	 * Stores the content without telling the listeners.
	 *
	 * @param content the new content
	 */
	protected void setContent(T content) {
		this.content = content;
	}
}
