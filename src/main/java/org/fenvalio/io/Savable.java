/*
 * Something whose state can be written to its backing store on request.
 */
package org.fenvalio.io;

import java.io.IOException;

/**
 * An object that can save its current state.
 */
public interface Savable {

	/**
	 * Saves the current state.
	 *
	 * @throws IOException if the state could not be written
	 */
	void save() throws IOException;
}
