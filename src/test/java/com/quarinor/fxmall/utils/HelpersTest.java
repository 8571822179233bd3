/*
 * Checks helpers that need no screen: resolving URLs against the host stored in Hawk, the a_2
 * functions, and the KClass-to-Java-class mapping. It extends ShopTestBase for the Robolectric
 * environment and Hawk storage, which resolveUrl depends on, as its test shows.
 */
package com.quarinor.fxmall.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.orhanobut.hawk.Hawk;
import com.quarinor.fxmall.ShopTestBase;
import com.scwang.smartrefresh.header.d.a_2;

import kotlin.jvm.internal.Reflection;

import org.junit.Test;

public class HelpersTest extends ShopTestBase {

    @Test
    public void resolveUrlPrefixesTheHostOnlyToRelativeUrls() {
        // With hostUrl set, only the path that starts with "/" gets the host prefixed; absolute
        // http and https links pass through unchanged, whatever their host.
        Hawk.put("hostUrl", "https://shop.example");
        assertEquals("https://shop.example/a.html", CommonUtilsKt.resolveUrl("/a.html"));
        assertEquals("https://shop.example/b.html", CommonUtilsKt.resolveUrl("https://shop.example/b.html"));
        assertEquals("http://other.example/c.html", CommonUtilsKt.resolveUrl("http://other.example/c.html"));
    }

    @Test
    public void coloursCompositeTheBaseOverTheOverlay() {
        // The expected values are exact ints compared with assertEquals, so a difference of one
        // unit in any channel fails.
        assertEquals(Color.argb(192, 170, 0, 84), a_2.a(Color.argb(128, 255, 0, 0), Color.argb(128, 0, 0, 255)));
        assertEquals(Color.RED, a_2.a(Color.RED, Color.BLUE));
        assertEquals(0, a_2.a(Color.TRANSPARENT, Color.TRANSPARENT));
        // 0x80112233 is an int literal with its top bit set, so it is negative in Java and
        // compares equal to the int result.
        assertEquals(0x80112233, a_2.b(0xFF112233, 0x80));
    }

    /**
     * JUnit passes this test only when the body throws IllegalArgumentException; a normal return
     * or any other exception fails it.
     */
    @Test(expected = IllegalArgumentException.class)
    public void anAlphaOutOfRangeIsRefused() {
        a_2.b(Color.RED, 256);
    }

    @Test
    public void javaClassOfAPrimitiveIsItsWrapper() {
        // Reflection.getOrCreateKotlinClass(int.class) is the KClass of the primitive int, and the
        // mapping must still answer Integer.class; a reference type such as String maps to itself.
        assertEquals(Integer.class, app.jvm.JvmClassMappingKt.getJavaClass(Reflection.getOrCreateKotlinClass(int.class)));
        assertEquals(String.class, app.jvm.JvmClassMappingKt.getJavaClass(Reflection.getOrCreateKotlinClass(String.class)));
    }
}
