/*
 * Background task that steps through a video with the processor's retriever, scales each fetched
 * frame into the reused lastBitmap and hands it to presentFrame, until rendering stops or the
 * retriever is gone. With debugLogging off, frame time follows the wall clock and the clock
 * restarts each time intervalMs is passed. With it on, time advances 100 ms per round and the loop
 * ends after intervalMs. While the activity is paused the loop polls every 100 ms, and the
 * retriever is released when it ends.
 */
package app.camera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public class DurationAsyncTask extends AsyncTask<Void,Void,Void> {
		public final long intervalMs;

		public final VideoProcessor processor;

		public DurationAsyncTask(VideoProcessor processor, long intervalMs) {
			this.processor = processor;
			this.intervalMs = intervalMs;
		}

		public Void doInBackground(Void... params) {
			// Starts at -100 so the stepped debug mode fetches its first frame at 0 ms.
			int counter = -100;

			// setup paint
			Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setFilterBitmap(true);

			Canvas canvas = null;
			Rect srcRect = null;
			Rect dstRect = null;
			long timestamp = System.currentTimeMillis();
			int timeElapsed=0;
			while (true) {
				if (processor.activity.renderState.stopped) {
					break;
				}
				// && binds tighter than ||, so a missing retriever always ends the loop, but
				// passing intervalMs ends it only in debug mode.
				if (processor.retrieverAuxDuracion==null||timeElapsed>intervalMs&&CameraSettings.debugLogging) {
					break;
				}
				System.out.println(timeElapsed+" mascara 1"+processor.thumbnail);
				if (!processor.activity.isPaused()) {
					if (!CameraSettings.debugLogging) {
						timeElapsed = (int)(System.currentTimeMillis() - timestamp);
						// interval exceeded: restart the clock and skip this round
						if (timeElapsed > intervalMs) {
							timestamp = System.currentTimeMillis();
							if (processor.activity.trackRestarts) {
								processor.pendingTimestamps.add(counter);
							}
							continue;
						}
					}else{
						timeElapsed = counter+100;
					}
					processor.busy = true;

					counter=timeElapsed;
					// getFrameAtTime takes microseconds and returns the next sync frame at or
					// after that time.
					Bitmap bm = processor.retrieverAuxDuracion.getFrameAtTime(timeElapsed * 1000L,MediaMetadataRetriever.OPTION_NEXT_SYNC);
					// Near the end there may be no later sync frame: nothing to show this round.
					if (bm == null) {
						continue;
					}
					// The output bitmap, canvas and rectangles are built once, sized from the
					// first frame, and reused for every later frame.
					if (canvas == null) {
						processor.lastBitmap = Bitmap.createBitmap(processor.width, processor.height, Bitmap.Config.ARGB_8888);
						srcRect = new Rect(0, 0, bm.getWidth(), bm.getHeight());
						dstRect = new Rect(0, 0, processor.width, processor.height);
						canvas=new Canvas(processor.lastBitmap);
					}
					canvas.drawBitmap(bm, srcRect, dstRect, paint);

					processor.presentFrame(processor.lastBitmap, null, counter,intervalMs);
				}else{
					try{
						Thread.sleep(100);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			if (processor.retrieverAuxDuracion!=null) {

				try {
					processor.retrieverAuxDuracion.release();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}

			}
			return null;
		}

		public void onPostExecute(Void v) {
			CameraSettings.flashEnabled=false;
		}
	}
