package com.galtenor.kxqp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import stub.server.LocalServer;

/**
 * The rules that every part rests on: the app's server addresses all lead to the local server
 * (no fixed host), and the statistics parameters keep what is put and appended.
 */
public class SharedTypesTest {

    @Test
    public void everyServerAddressIsTheLocalServers() throws Exception {
        int checked = 0;
        for (Field field : CommonData.class.getDeclaredFields()) {
            String name = field.getName();
            // Checks only static String fields whose names end in URL or HOST (in any case), Url
            // or UrlSsl.
            if (!Modifier.isStatic(field.getModifiers()) || field.getType() != String.class
                    || !(name.toUpperCase().endsWith("URL") || name.toUpperCase().endsWith("HOST")
                    || name.endsWith("UrlSsl") || name.endsWith("Url"))) {
                continue;
            }
            // Needed to read non-public constants.
            field.setAccessible(true);
            String value = (String) field.get(null);
            // HOST fields hold the bare address. Every other matched field must start with the
            // server's base URL.
            if (name.toUpperCase().endsWith("HOST")) {
                assertEquals(name, "127.0.0.1", value);
            } else {
                assertTrue(name + " = " + value, value.startsWith(LocalServer.baseUrl()));
            }
            checked++;
        }
        // At least 50 fields must match, so a renaming that takes fields out of the pattern cannot
        // shrink this check to nothing.
        assertTrue(checked >= 50);
    }

    @Test
    public void paramsKeepPutAndAppendedValues() throws Exception {
        String json = ParamBuilder.create().append("{\"adPlat\":7,\"adId\":\"a1\"}").put("action", 2)
                .append("not json").put("ad_ty", "banner").build();
        JSONObject params = new JSONObject(json);
        assertEquals(7, params.getInt("adPlat"));
        assertEquals("a1", params.getString("adId"));
        assertEquals(2, params.getInt("action"));
        assertEquals("banner", params.getString("ad_ty"));
        // reset() empties the builder, so obtain, put and reset build "{}".
        assertEquals("{}", ParamBuilder.obtain().put("x", 1).reset().build());
    }
}
