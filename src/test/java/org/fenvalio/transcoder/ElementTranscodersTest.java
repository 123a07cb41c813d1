/*
 * Checks the single-value transcoders of Transcoders by encoding into a fresh MemoryFormat and
 * decoding back. It also covers two lossy cases: colours written as hex text and dates written
 * through a pattern.
 */
package org.fenvalio.transcoder;

import static org.fenvalio.transcoder.Transcoders.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.junit.jupiter.api.Test;

class ElementTranscodersTest {

	/**
	 * One MemoryFormat serves both directions, so whatever form encode produces is fed straight to
	 * decode, and the result equals the input only when the transcoder loses nothing.
	 */
	static <D> D roundTrip(D value, Transcoder<D> transcoder) {
		MemoryFormat format = new MemoryFormat();
		return transcoder.decode(transcoder.encode(value, format), format);
	}

	@Test
	void scalarsRoundTrip() {
		assertEquals(true, roundTrip(true, booleanTranscoder()));
		assertEquals((byte) 1, roundTrip((byte) 1, byteTranscoder()));
		assertEquals('c', roundTrip('c', characterTranscoder()));
		assertEquals((short) 2, roundTrip((short) 2, shortTranscoder()));
		assertEquals(3, roundTrip(3, integerTranscoder()));
		assertEquals(4L, roundTrip(4L, longTranscoder()));
		assertEquals(5f, roundTrip(5f, floatTranscoder()));
		assertEquals(6d, roundTrip(6d, doubleTranscoder()));
		assertEquals("s", roundTrip("s", stringTranscoder()));
		assertEquals(StandardCharsets.UTF_8, roundTrip(StandardCharsets.UTF_8, charsetTranscoder()));
		assertEquals(new Date(123456789L), roundTrip(new Date(123456789L), dateTranscoder()));
		assertEquals(TimeUnit.SECONDS, roundTrip(TimeUnit.SECONDS, enumTranscoder(TimeUnit.class)));
		assertEquals(new File("a/b.txt"), roundTrip(new File("a/b.txt"), fileTranscoder()));
		assertEquals(Level.WARNING, roundTrip(Level.WARNING, levelTranscoder()));
		assertEquals(Locale.US, roundTrip(Locale.US, localeTranscoder()));
	}

	@Test
	void colorHexStringDropsAlpha() {
		// Alpha 10 is dropped: 255, 128 and 0 print as ff, 80 and 00, and decoding yields an
		// opaque colour.
		assertEquals("#ff8000", colorHexStringTranscoder().encode(new Color(255, 128, 0, 10), new MemoryFormat()));
		assertEquals(new Color(255, 128, 0), roundTrip(new Color(255, 128, 0, 10), colorHexStringTranscoder()));
	}

	@Test
	void dateWithFormatStoresWhatThePatternPrints() throws ParseException {
		// The UTC zone keeps the parsed date and its printed text on the same day whatever the
		// default time zone is.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date = format.parse("2026-12-24");
		// The extra second is lost because the pattern prints only year, month and day, so
		// decoding returns midnight of that day rather than the input.
		assertEquals("2026-12-24", dateTranscoder(format).encode(new Date(date.getTime() + 1000), new MemoryFormat()));
		assertEquals(date, roundTrip(new Date(date.getTime() + 1000), dateTranscoder(format)));

		// Text that does not match the pattern is expected to come out as the unchecked
		// TranscoderException, with the ParseException as its cause.
		TranscoderException e = assertThrows(TranscoderException.class,
				() -> dateTranscoder(format).decode("24.12.2026", new MemoryFormat()));
		assertInstanceOf(ParseException.class, e.getCause());
	}
}
