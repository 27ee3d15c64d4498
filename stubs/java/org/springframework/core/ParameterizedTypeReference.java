// Stand-in for Spring for Android's ParameterizedTypeReference: a small working replacement
// written from this project's calls.
package org.springframework.core;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures a generic type through an anonymous subclass, e.g.
 * {@code new ParameterizedTypeReference<List<String>>() {}}.
 */
public abstract class ParameterizedTypeReference<T> {

    private final Type type;

    protected ParameterizedTypeReference() {
        // The type argument of the direct superclass is the captured type.
        ParameterizedType superclass = (ParameterizedType) getClass().getGenericSuperclass();
        this.type = superclass.getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
