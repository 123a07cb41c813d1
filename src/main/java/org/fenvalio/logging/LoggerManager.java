/*
 * Hands out the shared logger.
 */
package org.fenvalio.logging;

/**
 * Gives access to the {@link Logger} used by the library.
 */
public class LoggerManager {

	private static final Logger LOGGER = new Logger();

	private LoggerManager() {
	}

	/**
	 * @return the shared logger
	 */
	public static Logger getLogger() {
		return LOGGER;
	}
}
