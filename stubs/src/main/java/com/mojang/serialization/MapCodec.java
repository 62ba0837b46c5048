package com.mojang.serialization;

import java.util.function.Function;

/** Stand-in for DataFixerUpper's MapCodec: names how a value is built from its parts. */
public final class MapCodec<A> {
    private final Function<Object, A> factory;

    private MapCodec(Function<Object, A> factory) {
        this.factory = factory;
    }

    public static <A, P> MapCodec<A> of(Function<P, A> factory) {
        @SuppressWarnings("unchecked")
        Function<Object, A> f = p -> factory.apply((P) p);
        return new MapCodec<>(f);
    }

    public A create(Object parts) {
        return factory.apply(parts);
    }
}
