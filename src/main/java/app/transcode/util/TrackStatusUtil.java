/*
 * Reports whether the video or the audio track is being compressed or removed; any other statuses,
 * including null, give false.
 */
package app.transcode.util;

import com.otaliastudios.transcoder.common.TrackStatus;

public class TrackStatusUtil {


    public boolean isCompressingOrRemoving(TrackStatus videoStatus, TrackStatus audioStatus) {
        return videoStatus == TrackStatus.COMPRESSING ||
                audioStatus == TrackStatus.COMPRESSING ||
                videoStatus == TrackStatus.REMOVING ||
                audioStatus == TrackStatus.REMOVING;
    }
}
