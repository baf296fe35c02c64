/*
 * Checks under Robolectric that ASVJSONUtils.getJsonValues turns a JSON object into a string map:
 * nested objects are lifted into their parent, arrays stay as JSON text, and empty or null input
 * gives null.
 */
package com.miveto.sdk.utils;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ASVJSONUtilsTest {

    @Test
    public void flattensThreeObjectLevelsAndEmptyGivesNull() throws Exception {
        Map<String, String> expected = new HashMap<String, String>();
        expected.put("t", "1");
        expected.put("arr", "[1,2]");
        expected.put("x", "y");
        expected.put("q", "2");
        expected.put("s", "3");
        assertEquals(expected, ASVJSONUtils.getJsonValues(
                "{\"t\":1,\"arr\":[1,2],\"o\":{\"x\":\"y\",\"p\":{\"q\":2,\"r\":{\"s\":3}}}}"));
        // a, b and c are lifted as three object levels, so d keeps its object {"e":1} as raw text.
        assertEquals(Collections.singletonMap("d", "{\"e\":1}"),
                ASVJSONUtils.getJsonValues("{\"a\":{\"b\":{\"c\":{\"d\":{\"e\":1}}}}}"));
        assertNull(ASVJSONUtils.getJsonValues(""));
        assertNull(ASVJSONUtils.getJsonValues(null));
    }
}
