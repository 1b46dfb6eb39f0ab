/*
 * Captures a full generic type, such as List<String>, as a runtime value, using Gson's type
 * helpers to canonicalize it and find its raw class. A token comes from an anonymous subclass or
 * from the static get factories. Equality, hash and text all come from the stored type.
 */
package ir.tapsell.sdk.typetoken;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Objects;

/**
 * مشخص کردن Type ها در زمان اجرا
 */
public class TypeToken<T> {
    public final Type type;
    final int hash;
    public final Class<? super T> rawType;

    /**
     * Reads the type argument from the anonymous subclass declaration, as in new
     * TypeToken<List<String>>() {}; a subclass with no type argument has a plain Class superclass
     * and is rejected.
     */
    protected TypeToken() {
        Type superclass = getClass().getGenericSuperclass();
        if (superclass instanceof Class)
            throw new RuntimeException("Missing type parameter.");
        this.type = $Gson$Types.canonicalize(((ParameterizedType) superclass).getActualTypeArguments()[0]);
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(type);
        hash = type.hashCode();

    }

    private TypeToken(Type type) {
        this.type = $Gson$Types.canonicalize(Objects.requireNonNull(type));
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        hash = this.type.hashCode();
    }

    public static <T> TypeToken<T> get(Class<T> type) {
        return new TypeToken<T>(type);
    }

    public static TypeToken<?> get(Type type) {
        return new TypeToken<Object>(type);
    }


    @Override
    public final boolean equals(Object o) {
        return o instanceof TypeToken<?>
                && $Gson$Types.equals(type, ((TypeToken<?>) o).type);
    }

    @Override
    public final int hashCode() {
        return hash;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(type);
    }
}
