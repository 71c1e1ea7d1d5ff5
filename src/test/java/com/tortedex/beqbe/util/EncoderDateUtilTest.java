package com.tortedex.beqbe.util;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

/** The URL and date rules that the OLD generation's image and request code rests on. */
public class EncoderDateUtilTest {

    @Test
    public void encodeURLEncodesOnlyTheLastPathSegment() throws Exception {
        assertEquals("http://host/files/my%20photo%26co.jpg", Encoder.encodeURL("http://host/files/my photo&co.jpg"));
        // with no slash there is no path to keep: the string is returned as it is
        assertEquals("a b", Encoder.encodeURL("a b"));
    }

    @Test
    public void dateUtilFormatsInUtcWhateverTheDefaultZone() {
        java.util.TimeZone saved = java.util.TimeZone.getDefault();
        try {
            java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Tokyo"));
            assertEquals("1970-01-01 00:00", DateUtil.format(new Date(0), "yyyy-MM-dd HH:mm"));
        } finally {
            java.util.TimeZone.setDefault(saved);
        }
    }
}
