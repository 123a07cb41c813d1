/*
 * Builds the pieces that move values between typed Java objects and a keyed transcoding store. The
 * value factories hand out live values for string keys. A MappedValue decodes lazily from a
 * TranscodingMap, falls back to a default ReadableValue taken from a parallel default map, writes
 * back through setContent, and re-decodes and fires an event when the map reports an external
 * change. The stateless singletons and factory methods cover scalars, AWT shapes, collections and
 * maps. A step-wise Binder builds a MultiTranscoder that tags each object with a registered name,
 * so it can choose the transcoder again when decoding.
 */
package org.fenvalio.transcoder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.logging.Level;

import org.fenvalio.AbstractReadableValue;
import org.fenvalio.GenericValue;
import org.fenvalio.ReadableValue;
import org.fenvalio.Value;
import org.fenvalio.ValueEvent;
import org.fenvalio.ValueListener;
import org.fenvalio.logging.LoggerManager;

public class Transcoders {

    /**
     * The constructor is protected but always throws, so neither direct nor subclass instantiation
     * can succeed; every member is reached statically.
     */
    protected Transcoders() {
        throw new AssertionError("should not be instantiated");
    }

    /**
     * Wraps one read-only map. Each map call builds a fresh MappedReadableValue, so two calls with
     * the same key give two independent values, each listening to the map.
     */
    private static class ReadableValueFactoryImpl implements ReadableValueFactory {

        private final ReadableTranscodingMap transcodingMap;
        
        private ReadableValueFactoryImpl(ReadableTranscodingMap transcodingMap) {
            this.transcodingMap = transcodingMap;
        }

        @Override
        public ReadableValue<String> map(String key) {
            // Without an explicit transcoder, the key is read as a plain string.
            return map(key, Transcoders.stringTranscoder());
        }

        @Override
        public <D> ReadableValue<D> map(String key, Transcoder<D> transcoder) {
            return Transcoders.newMappedReadableValue(transcodingMap, key, transcoder);
        }

        @Override
        public ReadableValueFactory childFactory(String key) {
            // Descends into the child map under key, so nested keys are reached by chaining
            // childFactory calls before map.
            return new ReadableValueFactoryImpl(transcodingMap.getChildMap(key));
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ReadableValueFactoryImpl that = (ReadableValueFactoryImpl) o;
            // Equality and hashCode depend only on the wrapped map, so two factories over equal
            // maps are interchangeable.
            return transcodingMap != null ? transcodingMap.equals(that.transcodingMap) : that.transcodingMap == null;
        }

        @Override
        public int hashCode() {
            return transcodingMap != null ? transcodingMap.hashCode() : 0;
        }

    }

    /**
     * Pairs a writable map with a factory over the default map. Both are walked with the same
     * keys, so a value's fallback always sits at the same path in the default map.
     */
    private static class ValueFactoryImpl implements ValueFactory {

        private final TranscodingMap transcodingMap;
        private final ReadableValueFactory defaultFactory;

        private ValueFactoryImpl(TranscodingMap map, ReadableTranscodingMap defaultMap) {
            // Turns the default map into a read-only factory, so defaults are resolved through
            // MappedReadableValue.
            this(map, Transcoders.newReadableValueFactory(defaultMap));
        }

        private ValueFactoryImpl(TranscodingMap transcodingMap, ReadableValueFactory defaultFactory) {
            this.transcodingMap = transcodingMap;
            this.defaultFactory = defaultFactory;
        }

        @Override
        public Value<String> map(String key) {
            return map(key, Transcoders.stringTranscoder());
        }

        @Override
        public <D> Value<D> map(String key, Transcoder<D> transcoder) {
            // The fallback is built with the same key and transcoder, so the default map must
            // store that key in the same encoded form as the main map.
            return new MappedValue<D>(transcodingMap, key, transcoder, defaultFactory.map(key, transcoder));
        }

        @Override
        public ValueFactory childFactory(String key) {
            // Both sides descend together. For example, childFactory("ui").map("size") reads
            // "size" under "ui" in the main map and falls back to "size" under "ui" in the default
            // map.
            return new ValueFactoryImpl(transcodingMap.getChildMap(key), defaultFactory.childFactory(key));
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ValueFactoryImpl that = (ValueFactoryImpl) o;
            if (transcodingMap != null ? !transcodingMap.equals(that.transcodingMap) : that.transcodingMap != null)
                return false;
            return defaultFactory != null ? defaultFactory.equals(that.defaultFactory) : that.defaultFactory == null;
        }

        @Override
        public int hashCode() {
            // Combines the two field hashes with the usual 31 multiplier, matching the two-field
            // equals above.
            int result = transcodingMap != null ? transcodingMap.hashCode() : 0;
            result = 31 * result + (defaultFactory != null ? defaultFactory.hashCode() : 0);
            return result;
        }

    }

    /**
     * A read-only view of one key. The decoded content is cached until the map reports a change,
     * which sets invalid and makes the next get decode again.
     */
    private static class MappedReadableValue<D> extends AbstractReadableValue<D> implements ValueListener<Void> {

        private final ReadableTranscodingMap transcodingMap;
        private final String key;
        private final Transcoder<D> transcoder;
        /**
         * Starts invalid, so the first get always decodes from the map rather than returning the
         * null content field.
         */
        private boolean invalid = true;
        protected D content;

        public MappedReadableValue(ReadableTranscodingMap transcodingMap, String key, Transcoder<D> transcoder) {
            Objects.requireNonNull(transcodingMap, "transcodingMap must not be null");
            Objects.requireNonNull(key, "key must not be null");
            Objects.requireNonNull(transcoder, "transcoder must not be null");

            this.transcodingMap = transcodingMap;
            this.key = key;
            this.transcoder = transcoder;
            // Registering in the constructor means every change the map reports as external
            // reaches contentChanged from then on.
            transcodingMap.addExternalChangeListener(this);
        }

        @Override
        public D get() {
            // A missing key throws NoSuchElementException before invalid is cleared. A decoding
            // exception from the map also escapes before that line, so either failure leaves the
            // value stale and the next get tries again.
            if (invalid) {
                if (transcodingMap.containsKey(key)) {
                    content = transcodingMap.get(key, transcoder);
                } else {
                    throw new NoSuchElementException("no value found for key: '" + key + "'");
                }
                invalid = false;
            }
            return content;
        }

        @Override
        public void contentChanged(ValueEvent<Void> valueEvent) {
            // invalid must be set before get runs, or get would return the old cache. Arguments
            // are evaluated left to right, so the event receives the old content first and then
            // the freshly decoded one. For example, a stored 3 changed to 5 gives an event from 3
            // to 5. If the key was removed, get throws and no event fires.
            invalid = true;
            fireValueEvent(content, get());

        }

        @Override
        public String toString() {
            return "MappedReadableValue{" +
                    "key='" + key + '\'' +
                    ", content=" + content +
                    '}';
        }
    }

    /**
     * Package-level factory used by ReadableValueFactoryImpl, so the class itself can stay
     * private.
     */
    static final <D> ReadableValue<D> newMappedReadableValue(ReadableTranscodingMap transcodingMap, String key, Transcoder<D> transcoder) {
        return new MappedReadableValue<>(transcodingMap, key, transcoder);
    }

    /**
     * A writable value for one key. Reads prefer the stored entry; a missing or undecodable entry
     * yields defaultValue, and writes are transcoded into the map.
     */
    private static class MappedValue<D> extends GenericValue<D> implements ValueListener<Void> {

        private final TranscodingMap transcodingMap;
        private final String key;
        private final Transcoder<D> transcoder;
        private final ReadableValue<D> defaultValue;
        private boolean invalid = true;

        public MappedValue(TranscodingMap transcodingMap, String key, Transcoder<D> transcoder, ReadableValue<D> defaultValue) {
            Objects.requireNonNull(transcodingMap, "transcodingMap must not be null");
            Objects.requireNonNull(key, "key must not be null");
            Objects.requireNonNull(transcoder, "transcoder must not be null");
            Objects.requireNonNull(defaultValue, "defaultValue must not be null");

            this.transcodingMap = transcodingMap;
            this.key = key;
            this.transcoder = transcoder;
            this.defaultValue = defaultValue;
            transcodingMap.addExternalChangeListener(this);
        }

        @Override
        protected void setContent(D content) {
            // Invalidating first means the next get reads the entry back from the map, so the
            // value reflects what the transcoder actually stored rather than the object passed in.
            invalid = true;
            super.setContent(content);
            transcodingMap.put(key, content, transcoder);
        }

        @Override
        public D get() {
            if (invalid) {
                if (transcodingMap.containsKey(key)) {
                    // an unreadable stored value falls back to the default
                    try {
                        // Throwable is caught, so any failure inside the transcoder or the map
                        // yields the default instead of propagating.
                        content = transcodingMap.get(key, transcoder);
                    } catch (Throwable e) {
                        // When the default comes from newValueFactory, it is a MappedReadableValue
                        // over the default map, so a key absent there too makes this fallback
                        // throw NoSuchElementException.
                        content = defaultValue.get();
                        LoggerManager.getLogger().warning(MappedValue.class, "error getting value from TranscodingMap", e);
                    }
                } else {
                    // The key is absent, so the default is used without any logging.
                    content = defaultValue.get();
                }
                // A fallback result is cached too. It stays in use until a setContent or an
                // external change invalidates the value.
                invalid = false;
            }
            return content;
        }

        /**
         * Returns the fallback that get reads when the map lacks the key or fails to decode it.
         */
        public ReadableValue<D> defaultValue() {
            return defaultValue;
        }

        @Override
        public void contentChanged(ValueEvent<Void> valueEvent) {
            // Follows the same invalidate-then-get order as MappedReadableValue.contentChanged:
            // the event carries the old cached content and then the re-read or default value.
            invalid = true;
            fireValueEvent(content, get());

        }

        @Override
        public String toString() {
            return "MappedValue{" +
                    "key='" + key + '\'' +
                    ", content=" + content +
                    '}';
        }
    }

    /**
     * Entry point for read-only access. Values obtained from the returned factory throw on get
     * when a key is missing.
     */
    public final static ReadableValueFactory newReadableValueFactory(ReadableTranscodingMap transcodingMap) {
        return new ReadableValueFactoryImpl(transcodingMap);
    }

    /**
     * Entry point for writable access. The second map supplies the defaults for keys the first map
     * lacks or cannot decode.
     */
    public final static ValueFactory newValueFactory(TranscodingMap transcodingMap, ReadableTranscodingMap defaultTranscodingMap) {
        return new ValueFactoryImpl(transcodingMap, defaultTranscodingMap);
    }

    /**
     * The scalar transcoders below are shared stateless singletons. Each boxed value goes to the
     * matching Encoder.encode overload and is read back with the type-specific decode method.
     */
    private final static ElementTranscoder<Boolean> BOOLEAN_TRANSCODER = new AbstractElementTranscoder<Boolean>() {
        @Override
        public Object encode(ElementTranscoder.Encoder encoder, Boolean decoded) {
            return encoder.encode(decoded);
        }

        @Override
        public Boolean decode(ElementTranscoder.Decoder decoder, Object encoded) {
            return decoder.decodeBoolean(encoded);
        }
    };

    public static final ElementTranscoder<Boolean> booleanTranscoder() {
        return BOOLEAN_TRANSCODER;
    }

    private final static ElementTranscoder<Byte> BYTE_TRANSCODER = new AbstractElementTranscoder<Byte>() {
        @Override
        public Object encode(ElementTranscoder.Encoder encoder, Byte decoded) {
            return encoder.encode(decoded);
        }

        @Override
        public Byte decode(ElementTranscoder.Decoder decoder, Object encoded) {
            return decoder.decodeByte(encoded);
        }
    };

    public static final ElementTranscoder<Byte> byteTranscoder() {
        return BYTE_TRANSCODER;
    }

    private final static ElementTranscoder<Character> CHARACTER_TRANSCODER = new AbstractElementTranscoder<Character>() {
        @Override
        public Object encode(ElementTranscoder.Encoder encoder, Character decoded) {
            return encoder.encode(decoded);
        }

        @Override
        public Character decode(ElementTranscoder.Decoder decoder, Object encoded) {
            return decoder.decodeCharacter(encoded);
        }
    };

    public static final ElementTranscoder<Character> characterTranscoder() {
        return CHARACTER_TRANSCODER;
    }

    private final static ElementTranscoder<Charset> CHARSET_TRANSCODER = new AbstractElementTranscoder<Charset>() {
        @Override
        public Object encode(ElementTranscoder.Encoder encoder, Charset decoded) {
            // Stored by canonical name. Charset.forName throws for a name the running JVM does not
            // support, so the stored value is not portable to every runtime.
            return encoder.encode(decoded.name());
        }

        @Override
        public Charset decode(ElementTranscoder.Decoder decoder, Object encoded) {
            return Charset.forName(decoder.decodeString(encoded));
        }
    };

    public static final ElementTranscoder<Charset> charsetTranscoder() {
        return CHARSET_TRANSCODER;
    }

    private final static ElementTranscoder<Color> COLOR_HEX_STRING_TRANSCODER = new AbstractElementTranscoder<Color>() {
        @Override
        public Object encode(ElementTranscoder.Encoder encoder, Color decoded) {
            // The mask drops alpha and keeps six hex digits. For example, new Color(255, 128, 0)
            // has getRGB 0xFFFF8000, which masks to 0xFF8000 and encodes as "#ff8000".
            // Color.decode reads that back as an opaque color, so any alpha is lost on a round
            // trip.
            return encoder.encode(String.format("#%06x", 0xFFFFFF & decoded.getRGB()));
        }

        @Override
        public Color decode(ElementTranscoder.Decoder decoder, Object encoded) {
            return Color.decode(decoder.decodeString(encoded));
        }
    };

    public static ElementTranscoder<Color> colorHexStringTranscoder() {
        return COLOR_HEX_STRING_TRANSCODER;
    }

    private final static ElementTranscoder<Date> DATE_TRANSCODER = new AbstractElementTranscoder<Date>() {
        @Override
        public Object encode(ElementTranscoder.Encoder encoder, Date decoded) {
            // Stored as epoch milliseconds, so the round trip is exact. For example, new Date(0)
            // encodes as 0L.
            return encoder.encode(decoded.getTime());
        }

        @Override
        public Date decode(ElementTranscoder.Decoder decoder, Object encoded) {
            return new Date(decoder.decodeLong(encoded));
        }
    };

    public static final ElementTranscoder<Date> dateTranscoder() {
        return DATE_TRANSCODER;
    }

    /**
     * The given format is captured and used for every encode and decode of the returned
     * transcoder. Any precision the pattern does not print, such as milliseconds, is lost on a
     * round trip.
     */
    public static final ElementTranscoder<Date> dateTranscoder(final DateFormat format) {
        return new AbstractElementTranscoder<Date>() {
            @Override
            public Object encode(ElementTranscoder.Encoder encoder, Date decoded) {
                return encoder.encode(format.format(decoded));
            }

            @Override
            public Date decode(ElementTranscoder.Decoder decoder, Object encoded) {
                try {
                    return format.parse(decoder.decodeString(encoded));
                } catch (ParseException e) {
                    // A checked ParseException becomes an unchecked TranscoderException, so
                    // callers see one failure type for unreadable text.
                    throw new TranscoderException(e);
                }
            }
        };
    }

    private final static ElementTranscoder<Double> DOUBLE_TRANSCODER = new AbstractElementTranscoder<Double>() {
        @Override
        public Object encode(ElementTranscoder.Encoder encoder, Double decoded) {
            return encoder.encode(decoded);
        }

        @Override
        public Double decode(ElementTranscoder.Decoder decoder, Object encoded) {
            return decoder.decodeDouble(encoded);
        }
    };

    public static final ElementTranscoder<Double> doubleTranscoder() {
        return DOUBLE_TRANSCODER;
    }

    /**
     * Stores the constant's name, not its ordinal. Renaming a constant makes stored values fail in
     * Enum.valueOf with IllegalArgumentException, while reordering constants does not.
     */
    private static class EnumTranscoder<T extends Enum<T>> extends AbstractElementTranscoder<T> {

        private final Class<T> enumClassToSerialize;

        private EnumTranscoder(Class<T> enumClassToSerialize) {
            this.enumClassToSerialize = enumClassToSerialize;
        }

        @Override
        public Object encode(ElementTranscoder.Encoder encoder, T decoded) {
            return encoder.encode(decoded.name());
        }

        @Override
        public T decode(ElementTranscoder.Decoder decoder, Object encoded) {
            return Enum.valueOf(enumClassToSerialize, decoder.decodeString(encoded));
        }
    }

    public final static <T extends Enum<T>> ElementTranscoder<T> enumTranscoder(Class<T> enumClassToTransform) {
        // A new instance is made for each enum class, since the transcoder must keep the class
        // object for valueOf.
        return new EnumTranscoder<T>(enumClassToTransform);
    }

    private final static ElementTranscoder<File> FILE_TRANSCODER = new AbstractElementTranscoder<File>() {
        @Override
        public Object encode(ElementTranscoder.Encoder encoder, File decoded) {
            // getPath keeps the path as given, so a relative File is stored relative and resolved
            // against the working directory again on decode.
            return encoder.encode(decoded.getPath());
        }

        @Override
        public File decode(ElementTranscoder.Decoder decoder, Object encoded) {
            return new File(decoder.decodeString(encoded));
        }
    };

    public static final ElementTranscoder<File> fileTranscoder() {
        return FILE_TRANSCODER;
    }

    private final static ElementTranscoder<Float> FLOAT_TRANSCODER = new AbstractElementTranscoder<Float>() {
        @Override
        public Object encode(ElementTranscoder.Encoder encoder, Float decoded) {
            return encoder.encode(decoded);
        }

        @Override
        public Float decode(ElementTranscoder.Decoder decoder, Object encoded) {
            return decoder.decodeFloat(encoded);
        }
    };

    public static final ElementTranscoder<Float> floatTranscoder() {
        return FLOAT_TRANSCODER;
    }

    private final static ElementTranscoder<Integer> INTEGER_TRANSCODER = new AbstractElementTranscoder<Integer>() {
        @Override
        public Object encode(ElementTranscoder.Encoder encoder, Integer decoded) {
            return encoder.encode(decoded);
        }

        @Override
        public Integer decode(ElementTranscoder.Decoder decoder, Object encoded) {
            return decoder.decodeInteger(encoded);
        }
    };

    public static final ElementTranscoder<Integer> integerTranscoder() {
        return INTEGER_TRANSCODER;
    }

    private final static ElementTranscoder<Level> LEVEL_TRANSCODER = new AbstractElementTranscoder<Level>() {
        @Override
        public Object encode(ElementTranscoder.Encoder encoder, Level decoded) {
            return encoder.encode(decoded.getName());
        }

        @Override
        public Level decode(ElementTranscoder.Decoder decoder, Object encoded) {
            // Level.parse accepts a level name such as "INFO" or an integer string. Names from
            // getName of the standard levels round-trip to the same level.
            return Level.parse(decoder.decodeString(encoded));
        }
    };

    public static final ElementTranscoder<Level> levelTranscoder() {
        return LEVEL_TRANSCODER;
    }

    private final static ElementTranscoder<Locale> LOCALE_TRANSCODER = new AbstractElementTranscoder<Locale>() {
        @Override
        public Object encode(ElementTranscoder.Encoder encoder, Locale decoded) {
            // Uses a BCP 47 language tag, for example Locale.US becomes "en-US", and
            // forLanguageTag reverses it.
            return encoder.encode(decoded.toLanguageTag());
        }

        @Override
        public Locale decode(ElementTranscoder.Decoder decoder, Object encoded) {
            return Locale.forLanguageTag(decoder.decodeString(encoded));
        }
    };

    public static final ElementTranscoder<Locale> localeTranscoder() {
        return LOCALE_TRANSCODER;
    }

    private final static ElementTranscoder<Long> LONG_TRANSCODER = new AbstractElementTranscoder<Long>() {
        @Override
        public Object encode(ElementTranscoder.Encoder encoder, Long decoded) {
            return encoder.encode(decoded);
        }

        @Override
        public Long decode(ElementTranscoder.Decoder decoder, Object encoded) {
            return decoder.decodeLong(encoded);
        }
    };

    public static final ElementTranscoder<Long> longTranscoder() {
        return LONG_TRANSCODER;
    }

    private final static ElementTranscoder<Short> SHORT_TRANSCODER = new AbstractElementTranscoder<Short>() {
        @Override
        public Object encode(ElementTranscoder.Encoder encoder, Short decoded) {
            return encoder.encode(decoded);
        }

        @Override
        public Short decode(ElementTranscoder.Decoder decoder, Object encoded) {
            return decoder.decodeShort(encoded);
        }
    };

    public static final ElementTranscoder<Short> shortTranscoder() {
        return SHORT_TRANSCODER;
    }

    private final static ElementTranscoder<String> STRING_TRANSCODER = new AbstractElementTranscoder<String>() {
        @Override
        public Object encode(ElementTranscoder.Encoder encoder, String decoded) {
            return encoder.encode(decoded);
        }

        @Override
        public String decode(ElementTranscoder.Decoder decoder, Object encoded) {
            return decoder.decodeString(encoded);
        }
    };

    public static final ElementTranscoder<String> stringTranscoder() {
        return STRING_TRANSCODER;
    }

    /**
     * Key-based transcoders store an object as named sub-entries made with the inherited factory.
     * Unlike the hex transcoder, this one keeps alpha: opaque red becomes red=255, green=0,
     * blue=0, alpha=255.
     */
    private final static Key.Transcoder<Color> COLOR_RGBA_TRANSCODER = new Key.Transcoder<Color>() {
        private Key.Int red = factory.intKey("red");
        private Key.Int green = factory.intKey("green");
        private Key.Int blue = factory.intKey("blue");
        private Key.Int alpha = factory.intKey("alpha");

        @Override
        public void encode(ObjectTranscoder.Encoder encoder, Color color) {
            red.put(encoder, color.getRed());
            green.put(encoder, color.getGreen());
            blue.put(encoder, color.getBlue());
            alpha.put(encoder, color.getAlpha());
        }

        @Override
        public Color decode(ObjectTranscoder.Decoder decoder) {
            // The argument order matches Color(int r, int g, int b, int a). Each component must
            // lie in 0 to 255, or the Color constructor throws IllegalArgumentException.
            return new Color(red.get(decoder), green.get(decoder), blue.get(decoder), alpha.get(decoder));
        }
    };

    public static final Key.Transcoder<Color> colorRgbaTranscoder() {
        return COLOR_RGBA_TRANSCODER;
    }

    private final static Key.Transcoder<Dimension> DIMENSION_TRANSCODER = new Key.Transcoder<Dimension>() {
        private Key.Int width = factory.intKey("width");
        private Key.Int height = factory.intKey("height");

        @Override
        public void encode(ObjectTranscoder.Encoder encoder, Dimension dimension) {
            width.put(encoder, dimension.width);
            height.put(encoder, dimension.height);
        }

        @Override
        public Dimension decode(ObjectTranscoder.Decoder decoder) {
            return new Dimension(width.get(decoder), height.get(decoder));
        }
    };

    public static final Key.Transcoder<Dimension> dimensionTranscoder() {
        return DIMENSION_TRANSCODER;
    }

    private final static Key.Transcoder<Insets> INSETS_TRANSCODER = new Key.Transcoder<Insets>() {
        private Key.Int top = factory.intKey("top");
        private Key.Int left = factory.intKey("left");
        private Key.Int bottom = factory.intKey("bottom");
        private Key.Int right = factory.intKey("right");

        @Override
        public void encode(ObjectTranscoder.Encoder encoder, Insets insets) {
            top.put(encoder, insets.top);
            left.put(encoder, insets.left);
            bottom.put(encoder, insets.bottom);
            right.put(encoder, insets.right);
        }

        @Override
        public Insets decode(ObjectTranscoder.Decoder decoder) {
            // The order top, left, bottom, right matches the Insets constructor, which is not the
            // clockwise order.
            return new Insets(top.get(decoder), left.get(decoder), bottom.get(decoder), right.get(decoder));
        }
    };

    public static final Key.Transcoder<Insets> insetsTranscoder() {
        return INSETS_TRANSCODER;
    }

    private final static Key.Transcoder<Point> POINT_TRANSCODER = new Key.Transcoder<Point>() {
        // Point and Rectangle both use the key names "x" and "y", so their stored forms overlap in
        // those entries.
        Key.Int x = factory.intKey("x");
        Key.Int y = factory.intKey("y");

        @Override
        public void encode(ObjectTranscoder.Encoder encoder, Point point) {
            x.put(encoder, point.x);
            y.put(encoder, point.y);
        }

        @Override
        public Point decode(ObjectTranscoder.Decoder decoder) {
            return new Point(x.get(decoder), y.get(decoder));
        }
    };

    public static final Key.Transcoder<Point> pointTranscoder() {
        return POINT_TRANSCODER;
    }

    private final static Key.Transcoder<Rectangle> RECTANGLE_TRANSCODER = new Key.Transcoder<Rectangle>() {
        Key.Int x = factory.intKey("x");
        Key.Int y = factory.intKey("y");
        Key.Int width = factory.intKey("width");
        Key.Int height = factory.intKey("height");

        @Override
        public void encode(ObjectTranscoder.Encoder encoder, Rectangle r) {
            x.put(encoder, r.x);
            y.put(encoder, r.y);
            width.put(encoder, r.width);
            height.put(encoder, r.height);
        }

        @Override
        public Rectangle decode(ObjectTranscoder.Decoder decoder) {
            // Rectangle(x, y, width, height) takes the four components in the same order they are
            // encoded.
            return new Rectangle(x.get(decoder), y.get(decoder), width.get(decoder), height.get(decoder));
        }
    };

    public static final Key.Transcoder<Rectangle> rectangleTranscoder() {
        return RECTANGLE_TRANSCODER;
    }

    /**
     * Builds a collection transcoder whose elements are encoded by enum name.
     */
    public static <E extends Enum<E>> CollectionTranscoder<EnumSet<E>> enumSetTranscoder(final Class<E> enumClass) {
        return collectionTranscoder(new Factory<EnumSet<E>>() {
            @Override
            public EnumSet<E> newInstance(int initialCapacity) {
                // The capacity hint is ignored, because an EnumSet is sized by its enum type;
                // decoding starts from an empty set of enumClass.
                return EnumSet.noneOf(enumClass);
            }
        }, enumTranscoder(enumClass));
    }

    /**
     * Encodes a collection in two stages. The context receives the collection, its element count
     * and this transcoder, and the element-wise encode writes each item with the element
     * transcoder. Null collections stay null both ways.
     */
    private static class CollectionTranscoderImpl<D, C extends Collection<D>> implements CollectionTranscoder<C> {

        private final Factory<C> collectionFactory;
        private final Transcoder<D> transcoder;

        private CollectionTranscoderImpl(Factory<C> collectionFactory, Transcoder<D> transcoder) {
            this.collectionFactory = collectionFactory;
            this.transcoder = transcoder;
        }

        @Override
        public Object encode(C decoded, EncoderContext context) {
            // The size passed here is the element count that the element-wise decode later reads
            // back as its capacity hint.
            return decoded == null ? null : context.encode(decoded, decoded.size(), this);
        }

        @Override
        public void encode(ElementEncoder encoder, C collection) {
            for (D decoded : collection) {
                encoder.encodeElement(decoded, transcoder);
            }
        }

        @Override
        public C decode(Object encoded, DecoderContext context) {
            return encoded == null ? null : context.decode(encoded, this);
        }

        @Override
        public C decode(ElementDecoder decoder) {
            // elementCount only sizes the new collection. The loop runs until hasMoreElements is
            // false, so the factory's result must accept add. Set-backed collections drop
            // duplicates on decode.
            C decodedCollection = collectionFactory.newInstance(decoder.elementCount());
            while (decoder.hasMoreElements()) {
                decodedCollection.add(decoder.<D>decodeNextElement(transcoder));
            }
            return decodedCollection;
        }
    }

    /**
     * A raw-typed shared factory. Each call still returns a new ArrayList, so decoded lists never
     * share storage.
     */
    private static final Factory LIST_FACTORY = new Factory<List>() {
        @Override
        public List newInstance(int initialCapacity) {
            return new ArrayList(initialCapacity);
        }
    };

    /**
     * The raw LIST_FACTORY is returned under any element type; this unchecked conversion is what
     * lets one instance serve every D.
     */
    private static <D> Factory<List<D>> listFactory() {
        return LIST_FACTORY;
    }

    public final static CollectionTranscoder<List<String>> listTranscoder() {
        // Shortcut for a list of strings.
        return listTranscoder(stringTranscoder());
    }

    public final static <D> CollectionTranscoder<List<D>> listTranscoder(Transcoder<D> transcoder) {
        return collectionTranscoder(Transcoders.<D>listFactory(), transcoder);
    }

    public final static <D, C extends Collection<D>> CollectionTranscoder<C> collectionTranscoder(Factory<C> collectionFactory, Transcoder<D> transcoder) {
        return new CollectionTranscoderImpl<>(collectionFactory, transcoder);
    }

    /**
     * Flattens a map into one element sequence that alternates key and value, in entrySet order.
     * For example, {a=1, b=2} with a HashMap becomes four elements, such as a, 1, b, 2, which is
     * why encode reports size * 2.
     */
    private static class MapTranscoder<DK, DV, M extends Map<DK, DV>> implements CollectionTranscoder<M> {

        private final Factory<M> mapFactory;
        private final Transcoder<DK> keyTranscoder;
        private final Transcoder<DV> valueTranscoder;

        private MapTranscoder(Factory<M> mapFactory, Transcoder<DK> keyTranscoder, Transcoder<DV> valueTranscoder) {
            this.mapFactory = mapFactory;
            this.keyTranscoder = keyTranscoder;
            this.valueTranscoder = valueTranscoder;
        }

        @Override
        public Object encode(M decoded, EncoderContext context) {
            return decoded == null ? null : context.encode(decoded, decoded.size() * 2, this);
        }

        @Override
        public void encode(ElementEncoder encoder, M map) {
            for (Map.Entry<DK, DV> entry : map.entrySet()) {
                encoder.encodeElement(entry.getKey(), keyTranscoder);
                encoder.encodeElement(entry.getValue(), valueTranscoder);
            }
        }

        @Override
        public M decode(Object encoded, DecoderContext context) {
            return encoded == null ? null : context.decode(encoded, this);
        }

        @Override
        public M decode(ElementDecoder decoder) {
            // The element count is halved back to an entry count for the capacity hint. Each loop
            // pass consumes exactly two elements, a key and then its value.
            M m = mapFactory.newInstance(decoder.elementCount() / 2);
            while (decoder.hasMoreElements()) {
                DK key = decoder.decodeNextElement(keyTranscoder);
                DV value = decoder.decodeNextElement(valueTranscoder);
                // If decoded keys repeat, Map.put keeps the later value.
                m.put(key, value);
            }
            return m;
        }
    }

    /**
     * Starts a fluent binding chain. Each transcode(...).with(...) pair may be renamed with
     * as(...), and build() ends the chain.
     */
    public static <D> WithStep<D> transcode(Class<D> aClass) {
        return new Binder().transcode(aClass);
    }

    /**
     * One mutable object plays every step of the chain. It holds one pending class, transcoder and
     * name until the next transcode or build commits them into the two maps.
     */
    private static class Binder implements WithStep, NameStep {

        private final Map<Class<?>, Mapping> classMapping = new HashMap<>();
        private final Map<String, Transcoder<?>> nameMapping = new HashMap<>();
        private Transcoder transcoder;
        private Class aClass;
        private String name;

        /**
         * With no transcoder set, meaning with was never called, the pending class is dropped
         * without error. Otherwise a name or class that is already bound throws
         * IllegalArgumentException.
         */
        private void createBinding() {
            if (transcoder != null) {
                Objects.requireNonNull(transcoder);
                Objects.requireNonNull(aClass);
                Objects.requireNonNull(name);

                if (nameMapping.containsKey(name)) {
                    throw new IllegalArgumentException(name + ", is already mapped to a transcoder");
                }
                nameMapping.put(name, transcoder);

                if (classMapping.containsKey(aClass)) {
                    throw new IllegalArgumentException(aClass + ", is already bound to a transcoder");
                }
                Mapping mapping = new Mapping(name, transcoder);
                classMapping.put(aClass, mapping);
            }
            // Clearing the pending fields prevents a later transcode or build from committing the
            // same binding twice.
            transcoder = null;
            aClass = null;
            name = null;
        }


        @Override
        public NameStep with(Transcoder transcoder) {
            this.transcoder = transcoder;
            return this;
        }

        @Override
        public <D> WithStep<D> transcode(Class<D> aClass) {
            // Commits the previous binding before overwriting the pending fields, which is why
            // calls must follow the transcode, with, optional as order.
            createBinding();
            this.aClass = aClass;
            // The default name is the class's binary name, for example "java.awt.Point". A later
            // as call replaces it before the binding is committed.
            as(aClass.getName());
            return this;
        }

        @Override
        public BuildOrContinueStep as(String name) {
            this.name = name;
            return this;
        }

        @Override
        public MultiTranscoder build() {
            // For example,
            // transcode(Point.class).with(pointTranscoder()).transcode(Color.class).with(colorRgbaTranscoder()).as("color").build()
            // binds Point under "java.awt.Point" and Color under "color". The two maps are handed
            // over as they are, without copying.
            createBinding();
            return new MultiTranscoder(classMapping, nameMapping);
        }
    }

    public interface WithStep<D> {
        NameStep with(Transcoder<D> transcoder);
    }

    public interface NameStep extends BuildOrContinueStep {
        BuildOrContinueStep as(String name);
    }

    /**
     * Links a registered name to its transcoder. classMapping uses it to find the name to write,
     * while nameMapping maps the name back to the transcoder when decoding.
     */
    private static class Mapping {
        private final String name;
        private final Transcoder transcoder;

        private Mapping(String name, Transcoder transcoder) {
            this.name = name;
            this.transcoder = transcoder;
        }

        public String getName() {
            return name;
        }

        public Transcoder getTranscoder() {
            return transcoder;
        }
    }

    public interface BuildStep {
        MultiTranscoder build();
    }

    public interface BuildOrContinueStep extends BuildStep {
        <D> WithStep<D> transcode(Class<D> aClass);
    }

    /**
     * Wraps an object with the mapping chosen for its class. equals and hashCode use only the
     * wrapped object, so the mapping plays no part in equality.
     */
    private static class ObjectMapping {
        final Object decoded;
        final Mapping mapping;

        private ObjectMapping(Object decoded, Mapping mapping) {
            this.decoded = decoded;
            this.mapping = mapping;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ObjectMapping that = (ObjectMapping) o;
            return Objects.equals(decoded, that.decoded);
        }

        @Override
        public int hashCode() {
            return Objects.hash(decoded);
        }
    }

    /**
     * Encodes any registered object as two elements: its name and then its payload. The class
     * lookup uses the exact runtime class, so a subclass of a bound class is not matched. Decoding
     * selects the transcoder by the name it reads first.
     */
    public static class MultiTranscoder implements CollectionTranscoder<Object> {

        private final Map<Class<?>, Mapping> transcoderMap;
        private final Map<String, Transcoder<?>> nameMapping;

        /**
         * Keyed by object identity. Each distinct object encoded gets one ObjectMapping, and the
         * same instance is reused on later encodes; entries are kept for the life of this
         * MultiTranscoder.
         */
        private final IdentityHashMap<Object, ObjectMapping> identityHashMap = new IdentityHashMap<>();

        private MultiTranscoder(Map<Class<?>, Mapping> transcoderMap, Map<String, Transcoder<?>> nameMapping) {
            this.transcoderMap = transcoderMap;
            this.nameMapping = nameMapping;
        }

        @Override
        public Object encode(Object decoded, EncoderContext context) {
            if (decoded != null) {
                Mapping mapping = transcoderMap.get(decoded.getClass());
                if (mapping != null) {
                    ObjectMapping objectMapping = identityHashMap.get(decoded);
                    if (objectMapping == null) {
                        objectMapping = new ObjectMapping(decoded, mapping);
                        identityHashMap.put(decoded, objectMapping);
                    }
                    // Two elements always: the name, then the payload written by the element-wise
                    // encode below.
                    return context.encode(objectMapping, 2, this);
                } else {
                    // An object whose runtime class has no binding throws
                    // IllegalArgumentException, so such objects must be excluded before encoding.
                    throw new IllegalArgumentException("missing transcoder mapping for:" + decoded.getClass() + ". Add a transcoder, or filter out all instances of " + decoded.getClass() + " before transcoding!!!");
                }
            }
            return null;
        }

        @Override
        public void encode(ElementEncoder encoder, Object decoded) {
            // The cast holds because the value-level encode above only ever hands an ObjectMapping
            // to the context.
            ObjectMapping mapping = (ObjectMapping) decoded;
            encoder.encodeElement(mapping.mapping.getName(), stringTranscoder());
            encoder.encodeElement(mapping.decoded, mapping.mapping.getTranscoder());
        }

        @Override
        public Object decode(Object encoded, DecoderContext context) {
            return encoded == null ? null : context.decode(encoded, this);
        }

        @Override
        public Object decode(ElementDecoder decoder) {
            // The name must be read first to select the transcoder for the second element. An
            // unregistered name throws NullPointerException instead of returning null.
            String name = decoder.decodeNextElement(stringTranscoder());
            Transcoder transcoder = nameMapping.get(name);
            if (transcoder != null) {
                return decoder.decodeNextElement(transcoder);
            } else {
                throw new NullPointerException("missing transcoder for:" + name);
            }
        }
    }

    /**
     * The default factory builds a HashMap and casts it unchecked to M, so M must be a type that a
     * HashMap can be, such as Map or HashMap itself.
     */
    public final static <DK, DV, M extends Map<DK, DV>> CollectionTranscoder<M> mapTranscoder(Transcoder<DK> keyTranscoder, Transcoder<DV> valueTranscoder) {
        return mapTranscoder(new Factory<M>() {
            @Override
            public M newInstance(int initialCapacity) {
                return (M) new HashMap<DK, DV>(initialCapacity);
            }
        }, keyTranscoder, valueTranscoder);
    }

    public final static <DK, DV, M extends Map<DK, DV>> CollectionTranscoder<M> mapTranscoder(Factory<M> mapFactory, Transcoder<DK> keyTranscoder, Transcoder<DV> valueTranscoder) {
        // Use this overload to choose the map type, for example an insertion-ordered or sorted
        // map, which the decoded entries are put into one by one.
        return new MapTranscoder<>(mapFactory, keyTranscoder, valueTranscoder);
    }
}
