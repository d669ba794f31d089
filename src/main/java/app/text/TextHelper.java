/*
 * Gathers stateless static helpers that build strings from mixed arguments, do small integer and
 * float arithmetic, and wrap single calls on Android, XML, binder and bitstream APIs. No method
 * shares state with another, and each works only on its arguments. Helpers that take a
 * StringBuilder argument append to that builder, so the caller's builder keeps the added text
 * after the call. In every helper that starts with new StringBuilder(a) on an int, that int only
 * sets the initial capacity and never appears in the output.
 */
package app.text;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.iterable.BitmapUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.LinkedHashMap;
import java.util.Objects;

import org.mp4parser.muxer.tracks.h264.parsing.read.CAVLCReader;
import org.mp4parser.support.RequiresParseDetailAspect;
import org.xmlpull.v1.XmlPullParser;
import org.aspectj.lang.JoinPoint;

public class TextHelper {

    /**
     * Shifts pos so that from maps to zero, then scales by to and adds offset; e.g. pos 5, from 2,
     * to 3, offset 1 gives (5-2)*3+1 = 10.
     */
    public static float scaleAndOffset(float pos, float from, float to, float offset) {
        return ((pos - from) * to + offset);
    }

    /**
     * The sum wraps on int overflow before rotating, and rotateLeft uses only the low five bits of
     * shift, so 33 acts as 1; e.g. (1,2,1,4) gives 4 rotated by 4 = 64.
     */
    public static int rotateLeftSum(int a, int b, int c, int shift) {
        return Integer.rotateLeft(a + b + c, shift);
    }

    public static void discardConcat(String msg, int val) {
        String unused = msg + val;
    }

    /**
     * The result is b followed by c; e.g. (16, "x=", 7) returns x=7.
     */
    public static String concatIntStrInt(int a, String b, int c) {
        return new StringBuilder(a).append(b).append(c).toString();
    }

    /**
     * Integer division truncates toward zero, and a div of zero throws ArithmeticException; e.g.
     * (10,4,3,4) gives 18/4 = 4.
     */
    public static int scaleRatio(int a, int b, int mul, int div) {
        return (a - b) * mul / div;
    }

    public static String concatIntStrLong(int a, String b, long c) {
        return new StringBuilder(a).append(b).append(c).toString();
    }

    public static String concatIntStrStrStr(int a, String b, String c, String d) {
        return new StringBuilder(a).append(b).append(c).append(d).toString();
    }

    public static String concatIntStrStrStrStr(int a, String b, String c, String d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e).toString();
    }

    /**
     * Passes a label made of prefix, col and suffix to the reader's boolean read; an IOException
     * from the reader reaches the caller.
     */
    public static boolean readBoolAt(String prefix, int col, String suffix, CAVLCReader reader) throws IOException {
        return reader.readBool(prefix + col + suffix);
    }

    public static String concatStrFragmentStr(String a, Fragment b, String c) {
        return a + b + c;
    }

    /**
     * Multiplies before dividing, so (5,3,2,1) gives 15/2 + 1 = 8; a c of zero throws
     * ArithmeticException.
     */
    public static int scaleAddOffset(int a, int b, int c, int d) {
        return (a * b / c) + d;
    }

    public static String concatIntStrIntStr(int a, String b, int c, String d) {
        return new StringBuilder(a).append(b).append(c).append(d).toString();
    }

    public static String concatIntStrIntStrInt(int a, String b, int c, String d, int e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e).toString();
    }

    public static StringBuilder createStringBuilderStr(String a) {
        return new StringBuilder().append(a);
    }

    /**
     * Logs the throwable as a warning under the given tag and returns a RemoteException without
     * message or cause, leaving the throw to the caller.
     */
    public static RemoteException createAdFilterRemoteException(String identifier, Throwable e) {
        Log.w(identifier, e);
        return new RemoteException();
    }

    /**
     * The binder is read before recycle, because recycling returns the parcel to the pool and the
     * caller must not use it afterwards.
     */
    public static IBinder createRemoteOperationResult(Parcel re) {
        IBinder result = re.readStrongBinder();
        re.recycle();
        return result;
    }

    public static String concatStrStrStr(String a, String b, String c) {
        return a + b + c;
    }

    public static String concatStrLong(String a, long b) {
        return a + b;
    }

    public static String concatStrInt(String a, int b) {
        return a + b;
    }

    public static String concatIntStrStr(int a, String b, String c) {
        return new StringBuilder(a).append(b).append(c).toString();
    }

    public static String concatStrStr(String a, String b) {
        return a + b;
    }

    public static String appendStrStr(StringBuilder sb, String str1, String str2) {
        sb.append(str1);
        sb.append(str2);
        return sb.toString();
    }

    public static String appendIntStr(StringBuilder sb, int a, String str) {
        sb.append(a);
        sb.append(str);
        return sb.toString();
    }

    public static void appendStrCharStr(StringBuilder sb, String str1, char a, String str2) {
        sb.append(str1);
        sb.append(a);
        sb.append(str2);
    }

    public static String appendIntChar(StringBuilder sb, int a, char b) {
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }

    public static StringBuilder createStringBuilderStrIntStr(String a, int b, String c) {
        return new StringBuilder().append(a).append(b).append(c);
    }

    public static StringBuilder createStringBuilderStrIntStrIntStr(String a, int b, String c, int d, String e) {
        return new StringBuilder().append(a).append(b).append(c).append(d).append(e);
    }

    /**
     * Runs the parse-detail aspect for the join point, then starts a builder with the given text.
     */
    public static StringBuilder createStringBuilderWithAspect(JoinPoint point, String a) {
        RequiresParseDetailAspect.aspectOf().before(point);
        return new StringBuilder(a);
    }

    public static void appendThreeStrings(StringBuilder sb, String str1, String str2, String str3) {
        sb.append(str1);
        sb.append(str2);
        sb.append(str3);
    }

    /**
     * Puts the parser's position text ahead of msg, so the result reads as location then message.
     */
    public static String appendParserPosition(XmlPullParser parser, StringBuilder sb, String msg) {
        sb.append(parser.getPositionDescription());
        sb.append(msg);
        return sb.toString();
    }

    /**
     * String.valueOf turns a null msg into the four letters of null; e.g. abc with 2 gives 5.
     */
    public static int lengthPlusInt(String msg, int a) {
        return String.valueOf(msg).length() + a;
    }

    /**
     * Appends a space, then the view, its adapter, layout manager and context, each through
     * toString, and returns the whole builder content including earlier text.
     */
    public static String appendRecyclerText(RecyclerView mLeftFolderRecyclerView, StringBuilder sb) {
        sb.append(" ").append(mLeftFolderRecyclerView).append(", adapter:").append(mLeftFolderRecyclerView.getAdapter())
                .append(", layout:").append(mLeftFolderRecyclerView.getLayoutManager())
                .append(", context:").append(mLeftFolderRecyclerView.getContext());
        return sb.toString();
    }

    /**
     * order() changes the byte order of the passed buffer itself, and the int view shares its
     * content from its current position.
     */
    public static IntBuffer asNativeIntBuffer(ByteBuffer buffer) {
        return buffer.order(ByteOrder.nativeOrder()).asIntBuffer();
    }

    /**
     * Fragment.getResources needs the fragment attached to a context; the looked-up string then
     * goes through BitmapUtils.encode.
     */
    public static String getEncodedResourceString(Fragment imageSearchFragment, int resourceId) {
        return BitmapUtils.encode(imageSearchFragment.getResources().getString(resourceId));
    }

    /**
     * Both checks run before the put, so a null tag or value throws NullPointerException with the
     * matching message and leaves the map untouched; what gets stored is key mapped to mapValue,
     * not the checked values.
     */
    public static void putCheckedEntry(String tag, String msg, Object value, String e, LinkedHashMap map, String key, Object mapValue) {
        Objects.requireNonNull(tag, msg);
        Objects.requireNonNull(value, e);
        map.put(key, mapValue);
    }

    public static StringBuilder formatIntStrIntStrInt(int capacity, String filesystem, int totalSize, String s, int totalRows) {
        return new StringBuilder(capacity).append(filesystem).append(totalSize).append(s).append(totalRows);
    }

    public static StringBuilder formatIntStrStrStrStr(int capacity, String a, String b, String c, String d) {
        return new StringBuilder(capacity).append(a).append(b).append(c).append(d);
    }

    public static StringBuilder formatStrStr(String str1, String str2) {
        return new StringBuilder().append(str1).append(str2);
    }
}
