// Stand-in for the video trimmer library's trim listener (library not served here), under the name the project implements.
package j.a.a.l;

import android.net.Uri;

public interface d_2 {
    /** The trimmed result. */
    void a(Uri uri);

    /** An error message. */
    void a(String message);

    /** The trim was cancelled. */
    void c();

    /** The trim started. */
    void b();
}
