/*
 * Tests that the reflection mapper turns a bean's fields into request parameters ordered by
 * priority, keeping only fields with a serialized name, a priority and a getter.
 */
package app.verify;

import static org.junit.Assert.assertEquals;

import com.google.gson.annotations.SerializedName;

import app.annotation.PriorityField;
import app.security.RequestParam;

import org.junit.Test;

public class ReflectionFieldMapperTest {

    /**
     * Each field lacks a different piece, so the single assertion shows what the mapper keeps:
     * hidden has no getter, unnamed no serialized name, unordered no priority.
     */
    public static class Model {
        @SerializedName("third") @PriorityField(priority = 3) private String third = "c";
        @SerializedName("first") @PriorityField(priority = 1) private long first = 7;
        @SerializedName("empty") @PriorityField(priority = 2) private String empty;
        /**
         * Null with skipIfNull, so it is left out, while the null at priority 2 still appears with
         * an empty value.
         */
        @SerializedName("skipped") @PriorityField(priority = 4, skipIfNull = true) private String skipped;
        @SerializedName("hidden") @PriorityField(priority = 5) private String hidden = "no getter";
        @PriorityField(priority = 6) private String unnamed = "no name";
        @SerializedName("unordered") private String unordered = "no priority";

        public String getThird() { return third; }
        public long getFirst() { return first; }
        public String getEmpty() { return empty; }
        public String getSkipped() { return skipped; }
        public String getUnnamed() { return unnamed; }
        public String getUnordered() { return unordered; }
    }

    @Test
    public void paramsFollowPriorityAndLeaveOutSkippedOrIncompleteFields() {
        RequestParam[] params = ReflectionFieldMapper.toParams(Model.class.getDeclaredFields(), new Model());

        StringBuilder text = new StringBuilder();
        for (RequestParam param : params) {
            text.append(param.getName()).append('=').append(param.getValue()).append(';');
        }
        // Priorities 1, 2 and 3 give first, empty, third in that order, and the long 7 prints as
        // 7.
        assertEquals("first=7;empty=;third=c;", text.toString());
    }
}
