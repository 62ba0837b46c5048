package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;

/**
 * Stand-in for DataFixerUpper's Codec: turns a value into plain stored data (numbers, strings,
 * arrays, maps) and back. Only what the mod's saved data needs.
 */
public interface Codec<A> {
    Object encode(A value);

    Optional<A> decode(Object data);

    static <A, S> Codec<A> of(Function<A, S> encoder, Function<S, A> decoder, Class<S> stored) {
        return new Codec<>() {
            @Override
            public Object encode(A value) {
                return encoder.apply(value);
            }

            @Override
            public Optional<A> decode(Object data) {
                // Data of the wrong type decodes to empty here, where the library gives an error
                // result.
                return stored.isInstance(data) ? Optional.ofNullable(decoder.apply(stored.cast(data))) : Optional.empty();
            }
        };
    }
}
