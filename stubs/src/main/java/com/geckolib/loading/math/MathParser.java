package com.geckolib.loading.math;

import com.geckolib.loading.math.value.Variable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for GeckoLib's MathParser: the one shared variable for each name. */
public final class MathParser {
    private static final Map<String, Variable> VARIABLES = new ConcurrentHashMap<>();

    private MathParser() {
    }

    public static Variable getVariableFor(String name) {
        return VARIABLES.computeIfAbsent(name, Variable::new);
    }
}
