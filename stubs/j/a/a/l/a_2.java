// Stand-in for the video trimmer library's video listener (library not served here), under the name the project implements.
package j.a.a.l;

public interface a_2 {
    /** The video is prepared and its range known. */
    void a();
}
