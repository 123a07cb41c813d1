/*
 * Read side of a keyed map: typed lookup, presence check, change listeners and nested child maps.
 */
package org.fenvalio.transcoder;

import org.fenvalio.ValueListener;

public interface ReadableTranscodingMap {
	<D> D get(String id, Transcoder<D> transcoder);

	boolean containsKey(String id);

	void addExternalChangeListener(ValueListener<Void> listener);

	ReadableTranscodingMap getChildMap(String id);
}
