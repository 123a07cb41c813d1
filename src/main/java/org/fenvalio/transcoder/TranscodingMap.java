/*
 * Writable keyed map that adds put, remove and saving to reading, and narrows child maps to
 * writable ones.
 */
package org.fenvalio.transcoder;

import org.fenvalio.io.Savable;

/**
 * A general interface for transcoding key-based values, allowing values to be written, removed and saved.
 */
public interface TranscodingMap extends ReadableTranscodingMap, Savable {

	public <D> void put(String id, D value, Transcoder<D> transcoder);

	public void remove(String id);

	public TranscodingMap getChildMap(String id);
}
