/*
 * Checks StringHelper's text helpers, its exception and view description helpers, and reading a
 * binder back out of a Parcel.
 */
package app.util.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StringHelperTest {
    @Test
    public void buildsTextAndReadsBinders() {
        // The sum wraps as plain int addition does: MAX_VALUE + 1 overflows to MIN_VALUE.
        assertEquals(Integer.MIN_VALUE, StringHelper.sum(Integer.MAX_VALUE, 1, 0, 0));
        StringBuilder builder = new StringBuilder("a");
        assertEquals("abcd", StringHelper.appendThree(builder, "b", "c", "d"));
        // appendThree writes into the builder it is given, so the caller's builder holds the
        // result too.
        assertEquals("abcd", builder.toString());
        assertEquals("x1y2", StringHelper.newBuilderWithValues(1, "x", 1, "y", 2).toString());
        assertEquals("id=12345", StringHelper.formatIntString(4, "id=", 12345));
        // A null argument is appended as the text null.
        assertEquals("anull", StringHelper.concat("a", null));
        assertNotNull(StringHelper.logAndCreateRemoteException("failed", new IllegalStateException()));
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        assertTrue(StringHelper.appendRecyclerViewInfo(list, new StringBuilder("list: ")).startsWith("list: androidx.recyclerview.widget.RecyclerView"));

        // An anonymous a_3 is written as a strong binder and read back, and assertSame checks that
        // the very same object comes out.
        c.c.b.a.c.a_2.a_3 binder = new c.c.b.a.c.a_2.a_3() { };
        Parcel parcel = Parcel.obtain();
        parcel.writeStrongBinder(binder);
        // The read position has to be rewound to 0 before reading what was just written.
        parcel.setDataPosition(0);
        assertSame(binder, StringHelper.readBinderInterface(parcel));
    }
}
