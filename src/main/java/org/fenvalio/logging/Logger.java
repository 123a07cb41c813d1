/*
 * Logs messages under the name of the class they come from, through java.util.logging.
 */
package org.fenvalio.logging;

import java.util.logging.Level;

/**
 * A logger that names the source class of each message.
 */
public class Logger {

	/**
	 * Logs a warning with its cause.
	 *
	 * @param source the class the warning comes from
	 * @param message the warning text
	 * @param thrown the cause of the warning
	 */
	public void warning(Class<?> source, String message, Throwable thrown) {
		java.util.logging.Logger.getLogger(source.getName()).log(Level.WARNING, message, thrown);
	}
}
