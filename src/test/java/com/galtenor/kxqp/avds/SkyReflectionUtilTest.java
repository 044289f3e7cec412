package com.galtenor.kxqp.avds;

import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The reflection helpers that the ad providers use answer null, not an exception, when what they
 * look for is not there.
 */
public class SkyReflectionUtilTest {

    static class Holder {
        static String name = "holder";
        String value = "value";
    }

    @Test
    public void aStaticFieldTheClassLacksReadsAsNull() {
        assertNull(SkyReflectionUtil.getFieldValue(Holder.class, "missing"));
    }

    @Test
    public void aFieldTheObjectLacksReadsAsNull() {
        assertNull(SkyReflectionUtil.getFieldValue(new Holder(), "missing"));
    }
}
