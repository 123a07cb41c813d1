/*
 * Creates instances of T, sized by a given item count.
 */
package org.fenvalio.transcoder;

public interface Factory<T> {

	T newInstance(int itemCount);
}
