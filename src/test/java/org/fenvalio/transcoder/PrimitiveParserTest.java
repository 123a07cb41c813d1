/*
 * Checks PrimitiveParser's parsing of text into primitive and boxed values. Boxed variants map
 * null to null while primitive ones throw, and error messages name the expected type. Booleans
 * must be exactly true or false, and chars are read as decimal codes.
 */
package org.fenvalio.transcoder;

import static org.fenvalio.transcoder.PrimitiveParser.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PrimitiveParserTest {

	@Test
	void parsesTextToPrimitiveAndBoxedValues() {
		assertEquals((byte) -5, toPrimitiveByte("-5"));
		assertEquals(Short.valueOf((short) 300), toBoxedShort("300"));
		assertEquals(7, toPrimitiveInt("7"));
		assertEquals(Long.valueOf(8L), toBoxedLong("8"));
		assertEquals(1.5f, toPrimitiveFloat("1.5"));
		assertEquals(Double.valueOf(2.5), toBoxedDouble("2.5"));
		assertTrue(toPrimitiveBoolean("true"));
		assertEquals(Boolean.FALSE, toBoxedBoolean("false"));
		// A char is parsed from its decimal code, so "65" gives 'A' and "65535" gives the largest
		// char.
		assertEquals('A', toPrimitiveChar("65"));
		assertEquals(Character.valueOf((char) 0xffff), toBoxedChar("65535"));
	}

	@Test
	void nullIsNullWhenBoxedAndAnErrorWhenPrimitive() {
		assertNull(toBoxedInt(null));
		assertNull(toBoxedBoolean(null));
		NullPointerException e = assertThrows(NullPointerException.class, () -> toPrimitiveDouble(null));
		assertTrue(e.getMessage().startsWith("Expected a value of type double: "));
		// For boolean, null is expected to raise IllegalArgumentException rather than
		// NullPointerException.
		assertThrows(IllegalArgumentException.class, () -> toPrimitiveBoolean(null));
	}

	@Test
	void badNumbersNameTheExpectedType() {
		// 200 is beyond byte's upper bound of 127, so it fails as a number format error.
		NumberFormatException e = assertThrows(NumberFormatException.class, () -> toBoxedByte("200"));
		assertTrue(e.getMessage().startsWith("Expected a value of type byte: "));
		assertThrows(NumberFormatException.class, () -> toPrimitiveLong("1L"));
	}

	@Test
	void booleanMustBeExactlyTrueOrFalse() {
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> toBoxedBoolean("True"));
		// Case matters: "True" is rejected, and the message quotes the text it received.
		assertTrue(e.getMessage().endsWith("was \"True\""));
	}

	@Test
	void charIsADecimalCodeFrom0To65535() {
		// 65536 is one past the largest char and -1 is below zero, so both ends of the range are
		// checked, and non-digit text fails too.
		NumberFormatException e = assertThrows(NumberFormatException.class, () -> toPrimitiveChar("65536"));
		assertTrue(e.getMessage().endsWith("Value:'65536'"));
		assertThrows(NumberFormatException.class, () -> toPrimitiveChar("-1"));
		assertThrows(NumberFormatException.class, () -> toBoxedChar("A"));
	}
}
