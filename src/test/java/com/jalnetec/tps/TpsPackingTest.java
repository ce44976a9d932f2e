/*
 * Builds a template library in memory, then packs a small element tree with Packer and reads it
 * back with Unpacker, once for each obsecurity value. It also checks the missing-template error
 * and intpack's unsigned varint. The tests search the packed bytes for known values to see where
 * and how they are written.
 */
package com.jalnetec.tps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.junit.Test;

import com.jalnetec.tps.attrio.tpsdouble;
import com.jalnetec.util.stream.ProxyUtilityInputStream;

/** Every request and reply is a TPS document packed against the template library both sides load. */
public class TpsPackingTest {

    private static final byte[] NAME = "Main St".getBytes();

    // protocol.md §2: 20-byte id, u32 ncaps + C-string pairs, then u32-length records of C-strings;
    // the whole asset XORed with 0xFF
    private static TemplateLibrary library(String obsecurity) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Twenty zero bytes fill the id, and a count of one capability follows.
        out.write(new byte[20]);
        out.writeInt(1);
        // The single capability, obsecurity, is "0" or "1" and decides whether packed values
        // appear in plain form.
        out.write(("obsecurity\0" + obsecurity + "\0").getBytes());
        // Each record is an element name followed by its attribute names. point lists lon before
        // lat, and query has no attributes.
        for (String record : new String[] {"query\0", "place\0name\0", "point\0lon\0lat\0"}) {
            // String length equals the byte count here because every character is ASCII.
            out.writeInt(record.length());
            out.write(record.getBytes());
        }
        byte[] asset = bytes.toByteArray();
        strutil.obsecureInPlace(asset);
        return StaticTemplateLibrary.loadStream(new ByteArrayInputStream(asset));
    }

    private static MutableTPSElement point(double lat, double lon) {
        MutableTPSElement point = new MutableTPSElement("point");
        tpsdouble.set(point, "lat", lat);
        tpsdouble.set(point, "lon", lon);
        return point;
    }

    private static MutableTPSElement query() {
        MutableTPSElement query = new MutableTPSElement("query");
        MutableTPSElement place = new MutableTPSElement("place");
        place.setAttr("name", NAME);
        place.attach(point(42.5, -71.25));
        query.attach(place);
        query.attach(point(1, 2));
        return query;
    }

    /**
     * Plain substring search that returns the first index or -1. With obscured set, the pattern is
     * obscured first so that it can be found inside obscured output.
     */
    private static int indexOf(byte[] data, byte[] part, boolean obscured) {
        if (obscured) part = strutil.obsecure(part);
        for (int i = 0; i + part.length <= data.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) j++;
            if (j == part.length) return i;
        }
        return -1;
    }

    @Test
    public void documentRoundTripsPlainAndObscured() throws Exception {
        for (String obsecurity : new String[] {"0", "1"}) {
            TemplateLibrary tl = library(obsecurity);
            byte[] packed = Packer.pack(tl, query());
            boolean obscured = obsecurity.equals("1");
            assertTrue(indexOf(packed, NAME, obscured) >= 0);
            assertEquals(obscured, indexOf(packed, NAME, false) < 0);
            // values go in sorted attribute order: lat before lon
            int lat = indexOf(packed, ByteBuffer.allocate(8).putDouble(42.5).array(), obscured);
            // ByteBuffer writes each double as 8 big-endian bytes; the template lists lon first,
            // yet lat must come earlier.
            assertTrue(lat >= 0 && lat < indexOf(packed, ByteBuffer.allocate(8).putDouble(-71.25).array(), obscured));

            TPSElement root = Unpacker.unpack(tl, packed);
            assertEquals("query", root.getName());
            assertEquals(2, root.getChildCount());
            TPSElement place = root.getChild(0);
            assertArrayEquals(NAME, place.getAttr("name"));
            assertEquals(42.5, tpsdouble.get(place.getChild(0), "lat"), 0);
            assertEquals(-71.25, tpsdouble.get(place.getChild(0), "lon"), 0);
            // Child 1 is point(1, 2), attached after place: its lon is 2 and it has no children.
            assertEquals(2, tpsdouble.get(root.getChild(1), "lon"), 0);
            assertEquals(0, root.getChild(1).getChildCount());
        }
    }

    @Test
    public void elementWithoutExactTemplateCannotBePacked() throws Exception {
        MutableTPSElement point = new MutableTPSElement("point");
        tpsdouble.set(point, "lat", 1);
        try {
            // The point template has both lat and lon, so a point carrying lat alone has no
            // matching template.
            Packer.pack(library("0"), point);
            fail();
        } catch (MissingTemplateException expected) {
        }
    }

    @Test
    public void uintVarintMarksItsLastByte() throws Exception {
        // Seven bits go in each byte, low group first, with 0x80 set on the last byte. For
        // example, 300 is 0x2C plus 2 << 7, so it packs as 0x2C, 0x82.
        assertArrayEquals(new byte[] {(byte) 0x80}, intpack.uintpack(0));
        assertArrayEquals(new byte[] {(byte) 0xFF}, intpack.uintpack(127));
        assertArrayEquals(new byte[] {0x00, (byte) 0x81}, intpack.uintpack(128));
        assertArrayEquals(new byte[] {0x2C, (byte) 0x82}, intpack.uintpack(300));
        // 1L << 40 checks that values past the int range also round trip.
        for (long value : new long[] {0, 127, 128, 300, 1L << 40}) {
            assertEquals(value, intpack.uintunpack(new ProxyUtilityInputStream(intpack.uintpack(value))));
        }
    }
}
