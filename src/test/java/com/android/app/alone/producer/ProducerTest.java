package com.android.app.alone.producer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The independent app's package name (what the launcher checks is installed before starting a
 * clone): each clone of a package gets its own, the same one every time, and a valid name.
 */
public class ProducerTest {

    @Test
    public void eachCloneHasItsOwnStablePackageName() {
        String first = Producer.a("com.tencent.mm", 0);
        String second = Producer.a("com.tencent.mm", 1);
        assertNotEquals(first, second);
        assertEquals(first, Producer.a("com.tencent.mm", 0));
        assertTrue(first.startsWith("com.tencent.mm."));
        assertTrue(first.matches("[a-zA-Z][\\w]*(\\.[a-zA-Z][\\w]*)+"));
        assertNull(Producer.a("", 0));
    }
}
