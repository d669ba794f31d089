package com.braveno;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.google.android.play.core.missingsplits.MissingSplitsManager;
import com.google.android.play.core.missingsplits.MissingSplitsManagerFactory;
import com.google.android.play.core.splitcompat.SplitCompatApplication;

public class FusionApplication extends SplitCompatApplication {
  @Override
  public void onCreate() {
    MissingSplitsManager checker = MissingSplitsManagerFactory.create(this);
    // Skip initialization when the app was disabled because required splits are missing.
    if (checker.disableAppIfMissingRequiredSplits()) {
      // Returning here also skips super.onCreate().
      return;
    }
    // Runs only when no required split is missing, and before super.onCreate().
    // The image pipeline runs in Java alone, with no native code
    ImagePipelineConfig.Builder config = ImagePipelineConfig.newBuilder(this)
        .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
        .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER);
    config.experiment().setNativeCodeDisabled(true);
    Fresco.initialize(this, config.build(), null, false);
    super.onCreate();

  }
}
