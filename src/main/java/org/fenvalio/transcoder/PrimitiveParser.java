/*
 * Converts decimal strings to primitives and their boxed forms and wraps every parse failure in an
 * exception whose message names the expected type. Each boxed variant maps null to null and
 * otherwise delegates to its primitive variant, which treats null as an error. Chars are read as
 * decimal code units rather than as the character itself, and booleans must match exactly.
 */
package org.fenvalio.transcoder;

/**
 * Parses strings into specified primitives and their boxing counterparts.
 *
 * Parse failures are reported with a uniform message; a null input to a primitive parser yields a
 * {@link NullPointerException} instead of a {@link NumberFormatException}.
 */
public class PrimitiveParser {

	/**
	 * Parses a string supposedly containing a byte
	 *
	 * @param prop the value to be parsed into a primitive type
	 * @return the parsed value
	 * @throws NumberFormatException if {@code prop} is not a byte
	 * @throws NullPointerException if {@code prop} is null
	 */
	public static byte toPrimitiveByte(String prop) {
		try {
			// Radix 10 is explicit; a leading sign is accepted, and values outside -128..127 such
			// as "200" fail.
			return Byte.parseByte(prop, 10);
		} catch (Exception e) {
			// Catching Exception also covers null input, which the helper turns into a
			// NullPointerException; other failures become a NumberFormatException whose message
			// starts with "Expected a value of type byte: ".
			throw numberFormatException("byte", prop, e);
		}
	}

	/**
	 * Parses a string supposedly containing a byte
	 *
	 * @param prop the value to be parsed into a boxed type
	 * @return the boxed value if parsed, null if {@code prop} is null
	 * @throws NumberFormatException if {@code prop} is not a byte
	 */
	public static Byte toBoxedByte(String prop) {
		// The null check must come first, because the primitive parser turns null into a
		// NullPointerException.
		return prop == null ? null : toPrimitiveByte(prop);
	}

	/**
	 * Parses a string supposedly containing a short
	 *
	 * @param prop the value to be parsed into a primitive type
	 * @return the parsed value
	 * @throws NumberFormatException if {@code prop} is not a short
	 * @throws NullPointerException if {@code prop} is null
	 */
	public static short toPrimitiveShort(String prop) {
		try {
			// Range is -32768..32767, so "40000" fails and is rewrapped below.
			return Short.parseShort(prop, 10);
		} catch (Exception e) {
			throw numberFormatException("short", prop, e);
		}
	}

	/**
	 * Parses a string supposedly containing a short
	 *
	 * @param prop the value to be parsed into a boxed type
	 * @return the boxed value if parsed, null if {@code prop} is null
	 * @throws NumberFormatException if {@code prop} is not a short
	 */
	public static Short toBoxedShort(String prop) {
		return prop == null ? null : toPrimitiveShort(prop);
	}

	/**
	 * Parses a string supposed to be a boolean, expected to be exactly {@code true} or {@code false}.
	 *
	 * @param prop the value to be parsed into a primitive type
	 * @return the parsed value
	 * @throws IllegalArgumentException if {@code prop} is neither "true" nor "false"
	 */
	public static boolean toPrimitiveBoolean(String prop) {
		// Matching is exact and case-sensitive: "True", " true", "1" and null all fall through to
		// the exception.
		if (prop != null) {
			if (prop.equals("true")) return true;
			if (prop.equals("false")) return false;
		}
		// quote wraps a non-null input in double quotes so empty or blank strings stay visible in
		// the message; null prints as null.
		throw new IllegalArgumentException(
				"Expected a boolean value to be exactly \"true\" or \"false\", was " + quote(prop)
		);
	}

	/**
	 * Parses a string supposed to be a boolean, expected to be exactly {@code true} or {@code false}.
	 *
	 * @param prop the value to be parsed into a boxed type
	 * @return the boxed value if parsed, null if {@code prop} is null
	 * @throws IllegalArgumentException if {@code prop} is neither "true" nor "false"
	 */
	public static Boolean toBoxedBoolean(String prop) {
		// Unlike the numeric parsers, a bad boolean yields IllegalArgumentException, not
		// NumberFormatException.
		return prop == null ? null : toPrimitiveBoolean(prop);
	}

	/**
	 * Parses a string supposedly containing a char as its decimal code
	 *
	 * @param prop the value to be parsed into a primitive type
	 * @return the parsed value
	 * @throws NumberFormatException if {@code prop} is not a decimal number from 0 to 65535
	 * @throws NullPointerException if {@code prop} is null
	 */
	public static char toPrimitiveChar(String prop) {
		int i;
		try {
			// The text is the numeric code, not the character: "65" yields 'A', while "A" fails to
			// parse.
			i = Integer.parseInt(prop, 10);
			// Character.MAX_VALUE (65535) is the largest char, so negatives and "65536" are rejected.
			if (i < 0 || i > Character.MAX_VALUE) {
				// Because this is thrown inside the try, the catch below rewraps it like any other
				// parse failure.
				throw new NumberFormatException("Value out of range. Value:'" + prop + "'");
			}
		} catch (Exception e) {
			throw numberFormatException("char", prop, e);
		}
		// The range check above guarantees the cast loses no bits.
		return (char) i;
	}

	/**
	 * Parses a string supposedly containing a char as its decimal code
	 *
	 * @param prop the value to be parsed into a boxed type
	 * @return the boxed value if parsed, null if {@code prop} is null
	 * @throws NumberFormatException if {@code prop} is not a decimal number from 0 to 65535
	 */
	public static Character toBoxedChar(String prop) {
		return prop == null ? null : toPrimitiveChar(prop);
	}

	/**
	 * Parses a string supposed to be an integer
	 *
	 * @param prop the value to be parsed into a primitive type
	 * @return the parsed value
	 * @throws NumberFormatException if {@code prop} is not an int
	 * @throws NullPointerException if {@code prop} is null
	 */
	public static int toPrimitiveInt(String prop) {
		try {
			// Accepts -2147483648..2147483647 with an optional sign; "2147483648" fails.
			return Integer.parseInt(prop, 10);
		} catch (Exception e) {
			throw numberFormatException("int", prop, e);
		}
	}

	/**
	 * Parses a string supposed to be an integer
	 *
	 * @param prop the value to be parsed into a boxed type
	 * @return the boxed value if parsed, null if {@code prop} is null
	 * @throws NumberFormatException if {@code prop} is not an int
	 */
	public static Integer toBoxedInt(String prop) {
		return prop == null ? null : toPrimitiveInt(prop);
	}

	/**
	 * Parses a string supposedly containing a long
	 *
	 * @param prop the value to be parsed into a primitive type
	 * @return the parsed value
	 * @throws NumberFormatException if {@code prop} is not a long
	 * @throws NullPointerException if {@code prop} is null
	 */
	public static long toPrimitiveLong(String prop) {
		try {
			// Same rules as int with the long range; a trailing "L" is not accepted.
			return Long.parseLong(prop, 10);
		} catch (Exception e) {
			throw numberFormatException("long", prop, e);
		}
	}

	/**
	 * Parses a string supposedly containing a long
	 *
	 * @param prop the value to be parsed into a boxed instance
	 * @return the boxed value if parsed, null if {@code prop} is null
	 * @throws NumberFormatException if {@code prop} is not a long
	 */
	public static Long toBoxedLong(String prop) {
		return prop == null ? null : toPrimitiveLong(prop);
	}


	/**
	 * Parses a string supposedly containing a float
	 *
	 * @param prop the value to be parsed into a primitive type
	 * @return the parsed value
	 * @throws NumberFormatException if {@code prop} is not a float
	 * @throws NullPointerException if {@code prop} is null
	 */
	public static float toPrimitiveFloat(String prop) {
		try {
			// Unlike the integer parsers, this trims surrounding whitespace and accepts forms like
			// "1e3", "NaN" and "Infinity"; values beyond float range become infinity instead of
			// failing.
			return Float.parseFloat(prop);
		} catch (Exception e) {
			// Float.parseFloat reports null with a NullPointerException rather than
			// NumberFormatException, so Exception is caught; the helper yields a
			// NullPointerException for null input either way.
			throw numberFormatException("float", prop, e);
		}
	}

	/**
	 * Parses a string supposedly containing a float
	 *
	 * @param prop the value to be parsed into a boxed instance
	 * @return the boxed value if parsed, null if {@code prop} is null
	 * @throws NumberFormatException if {@code prop} is not a float
	 */
	public static Float toBoxedFloat(String prop) {
		return prop == null ? null : toPrimitiveFloat(prop);
	}

	/**
	 * Parses a string supposedly containing a double
	 *
	 * @param prop the value to be parsed into a primitive type
	 * @return the parsed value
	 * @throws NumberFormatException if {@code prop} is not a double
	 * @throws NullPointerException if {@code prop} is null
	 */
	public static double toPrimitiveDouble(String prop) {
		try {
			// Follows the same trimming, special-value and null rules as the float parser, but at
			// double precision.
			return Double.parseDouble(prop);
		} catch (Exception e) {
			throw numberFormatException("double", prop, e);
		}
	}

	/**
	 * Parses a string supposedly containing a double
	 *
	 * @param prop the value to be parsed into a boxed instance
	 * @return the boxed value if parsed, null if {@code prop} is null
	 * @throws NumberFormatException if {@code prop} is not a double
	 */
	public static Double toBoxedDouble(String prop) {
		return prop == null ? null : toPrimitiveDouble(prop);
	}

	/**
	 * Returns instead of throwing, so call sites can write throw with it and need no return after
	 * the catch. The exception class depends on prop, not on e: null input gives
	 * NullPointerException whatever the parser threw, and anything else gives
	 * NumberFormatException.
	 */
	private static RuntimeException numberFormatException(String type, String prop, Exception e) {
		StringBuilder sb = new StringBuilder();
		sb.append("Expected a value of type ");
		sb.append(type);
		sb.append(": ");
		// A null message from e is appended as the text "null".
		sb.append(e.getMessage());
		if (prop == null) {
			return new NullPointerException(sb.toString());
		}
		return new NumberFormatException(sb.toString());
	}

	private static String quote(String str) {
		return str == null ? null : '"' + str + '"';
	}
}
