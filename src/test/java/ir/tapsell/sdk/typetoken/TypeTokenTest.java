/*
 * Checks that an anonymous TypeToken subclass captures List<String>: its raw type is List, and
 * toString prints the full generic type.
 */
package ir.tapsell.sdk.typetoken;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class TypeTokenTest {
    @Test
    public void subclassCapturesItsGenericType() {
        TypeToken<List<String>> token = new TypeToken<List<String>>() {
        };
        assertEquals(List.class, token.rawType);
        assertEquals("java.util.List<java.lang.String>", token.toString());
    }
}
