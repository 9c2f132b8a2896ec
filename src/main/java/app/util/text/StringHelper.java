/*
 * Static helpers that build strings from a few values in a fixed order with StringBuilder. Methods
 * given a builder append to it, so the caller's builder keeps the added text after the call, and
 * the returned string includes whatever the builder held before. Methods given a capacity start a
 * new builder, and that capacity is only an initial size. Two helpers pass values to or from
 * binder code.
 */
package app.util.text;

import android.os.Parcel;
import android.os.RemoteException;

import androidx.recyclerview.widget.RecyclerView;

import org.xmlpull.v1.XmlPullParser;

public class StringHelper {
    /**
     * Plain int addition, so a sum past Integer.MAX_VALUE wraps to a negative number.
     */
    public static int sum(int first, int second, int third, int fourth) {
        return first + second + third + fourth;
    }

    /**
     * Hands message and cause to x3, then returns a new RemoteException carrying neither. The
     * exception is only returned, so the caller must throw it.
     */
    public static RemoteException logAndCreateRemoteException(String message, Throwable cause) {
        c.c.b.a.a.u.a_2.x3(message, cause);
        return new RemoteException();
    }

    /**
     * For example, a builder holding "a" with "b", "c" and "d" returns "abcd".
     */
    public static String appendThree(StringBuilder builder,String first,String second,String third){
        builder.append(first);
        builder.append(second);
        builder.append(third);
        return builder.toString();
    }

    public static String appendFourToString(StringBuilder builder, String first,String second,String third,String fourth){
        builder.append(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
        return builder.toString();
    }

    public static String appendPositionDescription(XmlPullParser parser, StringBuilder builder, String suffix){
        builder.append(parser.getPositionDescription());
        builder.append(suffix);
        return builder.toString();
    }

    /**
     * Ints are appended as decimal text: ("id=", 4, ",n=", 7) leaves the builder holding
     * "id=4,n=7". The builder is returned unconverted so more text can be added.
     */
    public static StringBuilder newBuilderWithValues(int initialCapacity, String first, int second, String third,int fourth){
        StringBuilder builder = new StringBuilder(initialCapacity);
        builder.append(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
        return builder;
    }

    public static StringBuilder newBuilder(String value){
        StringBuilder builder = new StringBuilder();
        builder.append(value);
        return builder;
    }

    public static void appendLong(StringBuilder builder,String prefix,long value,String suffix){
        builder.append(prefix);
        builder.append(value);
        builder.append(suffix);
    }

    public static void appendFour(StringBuilder builder,String first,String second,String third,String fourth){
        builder.append(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
    }

    /**
     * Reads one strong binder from the parcel's current position, passes it to l1 and keeps the
     * result. It then recycles the parcel, so the caller must not touch the parcel after this
     * call.
     */
    public static c.c.b.a.c.a_2 readBinderInterface(Parcel parcel){
        c.c.b.a.c.a_2 binder = c.c.b.a.c.a_2.a_3.l1(parcel.readStrongBinder());
        parcel.recycle();
        return binder;
    }

    public static String formatIntString(int capacity, String prefix, int value) {
        StringBuilder builder = new StringBuilder(capacity);
        builder.append(prefix);
        builder.append(value);
        return builder.toString();
    }

    public static String formatIntStringInt(int capacity, String first, int second, String third, int fourth) {
        StringBuilder builder = new StringBuilder(capacity);
        builder.append(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);
        return builder.toString();
    }

    public static String formatIntLongString(int initialCapacity, String prefix, long value, String suffix) {
        StringBuilder builder = new StringBuilder(initialCapacity);
        builder.append(prefix);
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    public static String appendRecyclerViewInfo(RecyclerView recyclerView, StringBuilder builder) {
        builder.append(recyclerView.toString());
        return builder.toString();
    }



    /**
     * String concatenation turns a null argument into the text "null".
     */
    public static String concat(String first,String second){
        return first + second;
    }

    public static String concatThree(String first,String second,String third){
        return first + second + third;
    }

    public static String appendTwoToString(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }
}
