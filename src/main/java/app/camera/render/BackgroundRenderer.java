package app.camera.render;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Environment;
import android.view.Surface;

import com.braveno.R;
import com.threed.jpct.Camera;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.GLSLShader;
import com.threed.jpct.Loader;
import com.threed.jpct.Logger;
import com.threed.jpct.Object3D;
import com.threed.jpct.RGBColor;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;

import app.ui.FrameState;
import app.video.ThrottledDecoder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import helpers.AppHelpers;

public class BackgroundRenderer
{
    //vars
    //objeto jpct
    public Object3D sphere = null;
    //jpct world data
    public World world;
    //puntero activity
    public Context context;

    //concurrente avisos frame disponible para surfaceTexture
    // x of the plane's centre line
    public float planeOffsetX = 0;
    public Boolean frameAvailable = false;
    // Guards frameAvailable between the decoder's listener and the GL thread
    public final Object frameLock = new Object();

    //disbujar frame o no
    public boolean needsRedraw;

    //jpct
    //color fondo
    public RGBColor background = new RGBColor(0, 0, 0);
    //bitmap de salida
    public int[] pixels;

    //360 modo
    public boolean panoramic = false;

    //opcion renderizado
    public FrameBuffer frameBuffer;

    //textura y bitmap
    public Bitmap scaledBitmap = null;
    public Bitmap flippedBitmap = null;
    public Bitmap rawBitmap = null;
    public Texture texture;
    public int textureId;

    //banderas renderizado
    //angulos theta
    public float currentAngle = 0;
    /**
     * Each current/target pair starts equal. drawFrame rebuilds only when a target differs from
     * its current value.
     */
    public float targetAngle = currentAngle;
    //bandera imagen flip
    public boolean flipped = false;
    //para el update
    public boolean targetFlipped = flipped;
    //pan y tilt
    public float dragYaw;
    /**
     * drawFrame resets each of these to 0 after use, so drags are not summed across frames.
     */
    public float dragPitch;

    //surface texture
    public SurfaceTexture surfaceTexture;
    //surfaceView
    public Surface surface;

    //datasource video
    public FrameState mediaSource;
    //decoder del video y su hilo
    public ThrottledDecoder decoder;
    public Thread decoderThread;

    //constructor
    public BackgroundRenderer()
    {
        //float buffer rectangulo
        final float[] mVertices =
        {
                -1f, -1f,
                0, 0, 0,

                1f, -1f,
                0, 1, 0,

                -1f, 1f,
                0, 0, 1,

                1f, 1f,
                0, 1, 1
        };
        // At 4 bytes per float, 20 floats take 80 bytes. The buffer is direct and in native order,
        // as GL requires for client arrays.
        FloatBuffer mVerticesBuffer = ByteBuffer.allocateDirect(mVertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        //put content
        mVerticesBuffer.put(mVertices).position(0);
        //build float matrix identidad
        float[] mSTMatrix = new float[16];
        Matrix.setIdentityM(mSTMatrix, 0);

        //para un primer renderizado
        needsRedraw = true;
    }

    //force remakes scene / textures / etc
    public final void refresh()
    {
        // Texture and scene are in separate try blocks, so a texture failure still lets the scene
        // be built.
        try
        {
            //actualiza texturas
            if (panoramic)
            {
                loadVideoTexture();
            }
            else
            {
                // This uses flipped, whereas resetScene uses targetFlipped. drawFrame sets the
                // two equal before it calls refresh.
                loadFondoBitmap(flipped);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            //reconstruye escena
            buildScene(currentAngle);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //shader video externo
    public final void loadVideoTexture()
    {
        // A reload stops the previous decoder, then releases its surface, surface texture and GL texture
        if (surfaceTexture != null)
        {
            if (decoderThread != null)
            {
                FrameState stop = new FrameState();
                stop.cancelled = true;
                decoder.controller = stop;
                try
                {
                    decoderThread.join();
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            surface.release();
            surfaceTexture.release();
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
        texture = new Texture(32, 32);

        //textura video
        int[] texTempVideoArray = new int[1];
        // These GL calls need a current GL context on the calling thread.
        GLES20.glGenTextures(texTempVideoArray.length, texTempVideoArray, 0);
        textureId = texTempVideoArray[0];

        //texto de depuracion, sin uso

        // External textures take no mipmaps. They accept only NEAREST or LINEAR filtering and
        // CLAMP_TO_EDGE wrapping.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);

        // sin mipmapping en texturas externas
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        //surface texture sobre la textura externa
        surfaceTexture = new SurfaceTexture(textureId);
        // The listener sets frameAvailable, and drawFrame consumes it on its next pass.
        surfaceTexture.setOnFrameAvailableListener(new FrameListener(this));
        //send new surface event
        surface = new Surface(surfaceTexture);

        //jpct-ae needs
        texture.setExternalId(textureId, GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        texture.setMipmap(false);
        TextureManager.getInstance().flush();
        //guardar el tag
        TextureManager.getInstance().addTexture("texture", texture);

        //videodecoder
        ThrottledDecoder extractor = new ThrottledDecoder(mediaSource);
        String source = Environment.getExternalStorageDirectory().toString() + "/video.mp4";
        try
        {
            // If this returns false or throws, no decoder thread starts and the texture gets no
            // frames.
            if (extractor.openSource(source))
            {
                //mostrar
                decoder = extractor;
                decoderThread = new Thread(new DecoderTask(this, extractor));
                decoderThread.start();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //carga u descarga la textura bitmap
    public final void loadFondoBitmap(boolean flipped)
    {
        //delete previous
        if (TextureManager.getInstance().containsTexture("texture"))
        {
            TextureManager.getInstance().removeTexture("texture");
        }

        //limpiar basura
        scaledBitmap = null;
        // Clearing all three first keeps the finally block from recycling bitmaps left from an
        // earlier call.
        flippedBitmap = null;
        rawBitmap = null;

        try
        {
            //obten la imagen de fondo
            rawBitmap = BitmapFactory.decodeStream(context.getApplicationContext().openFileInput("fondoLast.png"));

            //check if need mirror/flip image
            if (flipped)
            {
                android.graphics.Matrix matrix = new android.graphics.Matrix();
                //flip horizontal
                matrix.preScale(-1.0f, 1.0f);
                //aplica el matrix de flip
                flippedBitmap = Bitmap.createBitmap(rawBitmap, 0, 0, rawBitmap.getWidth(), rawBitmap.getHeight(), matrix, true);
                // The output is always 2048x1024 whatever the source size, so a source that is not
                // 2:1 gets stretched.
                scaledBitmap = Bitmap.createScaledBitmap(flippedBitmap, 2048, 1024, true);
            }
            else
            {
                //asegura ocupar toda el area, con buena calidad
                scaledBitmap = Bitmap.createScaledBitmap(rawBitmap, 2048, 1024, true);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            //registra la textura
            if (scaledBitmap != null)
            {
                // finally also runs after an exception, so the texture is registered only when
                // scaling produced a bitmap.
                Texture texture = new Texture(scaledBitmap);
                //asigna textura al z space
                TextureManager.getInstance().addTexture("texture", texture);
                scaledBitmap.recycle();
            }
            //libera bitmaps
            if (rawBitmap != null) rawBitmap.recycle();
            if (flippedBitmap != null) flippedBitmap.recycle();
        }
    }

    //construye la escena
    public final void buildScene(float theta)
    {
        world = new World();
        world.setAmbientLight(250, 250, 250);

        if (!panoramic)
        {
            //construir plano
            SimpleVector up = new SimpleVector(planeOffsetX, 0.5f, 0);
            SimpleVector down = new SimpleVector(planeOffsetX, -0.5f, 0);

            // With 4 steps and 2 source points, capacity is (2-1)*4*2 + 4*2 + 1 = 17. The loops
            // below add 16 triangles: 8 for the caps and 8 for the sides.
            final int steps = 4;
            final SimpleVector[] source = new SimpleVector[2];
            source[0] = up;
            source[1] = down;

            //objeto 3d
            Object3D full = new Object3D((source.length - 1) * steps * 2 + steps * 2 + 1);

            //link transform
            SimpleVector[] sourceSteps = new SimpleVector[2 + steps * source.length];
            // sourceSteps holds 2 + 4*2 = 10 vectors: the two centre points at 0 and 1, then one
            // pair per step from index 2.
            sourceSteps[0] = new SimpleVector(0, 0.5f, 0);
            sourceSteps[1] = new SimpleVector(0, -0.5f, 0);
            int offset = 2;
            for (int i = 0; i < steps; i++)
            {
                // For i = 0 to 3 the step angles are 0, π/2, π and 3π/2 radians.
                float a = (float) i / steps * 2f * 3.1415927F;
                for (int cp = 0; cp < source.length; cp++)
                {
                    sourceSteps[cp + offset] = source[cp].rotate(new SimpleVector(0, a, 0));
                }
                offset += source.length;
            }

            //make contours
            for (int i = 0; i < steps; i++)
            {
                // The modulo wraps the last step to the first: i = 3 gives b = 8 and c = 2,
                // closing the ring. Coordinates are doubled, so the ±0.5 points end at ±1.
                int b = 2 + ((i + 0) % steps) * source.length;
                int c = 2 + ((i + 1) % steps) * source.length;

                //generate back face
                full.addTriangle(new SimpleVector(2 * sourceSteps[0].x, 2 * sourceSteps[0].y, 2 * sourceSteps[0].z), new SimpleVector(2 * sourceSteps[c].x, 2 * sourceSteps[c].y, 2 * sourceSteps[c].z), new SimpleVector(2 * sourceSteps[b].x, 2 * sourceSteps[b].y, 2 * sourceSteps[b].z));

                //genrate front face
                full.addTriangle(new SimpleVector(2 * sourceSteps[1].x, 2 * sourceSteps[1].y, 2 * sourceSteps[1].z), new SimpleVector(2 * sourceSteps[b + source.length - 1].x, 2 * sourceSteps[b + source.length - 1].y, 2 * sourceSteps[b + source.length - 1].z), new SimpleVector(2 * sourceSteps[c + source.length - 1].x, 2 * sourceSteps[c + source.length - 1].y, 2 * sourceSteps[c + source.length - 1].z));
            }


            //make sides
            for (int i = 0; i < source.length - 1; i++)
            {
                for (int j = 0; j < steps; j++)
                {
                    //genrate sides
                    int a = 2 + j * source.length;
                    int c = 2 + ((j + 1) % steps) * source.length;

                    // aa and cc are the second point of each pair. Each j adds two triangles
                    // forming one quad between steps j and j + 1.
                    int aa = a + 1 + i;
                    int cc = c + 1 + i;
                    full.addTriangle(new SimpleVector(2 * sourceSteps[a + i].x, 2 * sourceSteps[a + i].y, 2 * sourceSteps[a + i].z), new SimpleVector(2 * sourceSteps[cc].x, 2 * sourceSteps[cc].y, 2 * sourceSteps[cc].z), new SimpleVector(2 * sourceSteps[aa].x, 2 * sourceSteps[aa].y, 2 * sourceSteps[aa].z));
                    full.addTriangle(new SimpleVector(2 * sourceSteps[a + i].x, 2 * sourceSteps[a + i].y, 2 * sourceSteps[a + i].z), new SimpleVector(2 * sourceSteps[c + i].x, 2 * sourceSteps[c + i].y, 2 * sourceSteps[c + i].z), new SimpleVector(2 * sourceSteps[cc].x, 2 * sourceSteps[cc].y, 2 * sourceSteps[cc].z));
                }
            }

            // The generated mesh is only a fallback. If terra.asc loads it replaces the mesh; on
            // failure sphere keeps it.
            sphere = full;

            try
            {
               //obtenemos el objeto
                AssetFileDescriptor assetFD = context.getAssets().openFd("terra.asc");
                sphere = Loader.loadASC(assetFD.createInputStream(), 1, true);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            //plane config
            sphere.setCulling(false);
            sphere.setTexture("texture");
            sphere.calcTextureWrapSpherical();
            sphere.build();

        }
        else
        {
            //object 3d, con predefinido
            InputStream is = context.getResources().openRawResource(R.raw.sphere_paranomic);
            // The resource must hold exactly one object. Any other count throws, leaving this new
            // world without an object.
            Object3D[] parsed = Loader.loadOBJ(is, null, 1);

            //parse error of modelo inedita o incongruente
            if (parsed.length != 1)
                throw new IllegalArgumentException("array length:" + parsed.length);

            Object3D full = parsed[0];

            full.rotateX(3.1415927F);
            full.rotateMesh();
            full.getRotationMatrix().setIdentity();

            sphere = full;

            sphere.scale(100);
            sphere.rotateMesh();
            sphere.getRotationMatrix().setIdentity();


            //shader de la esfera
            try
            {
                String vert = AppHelpers.readText(getClass().getResourceAsStream("/defaultVertexShaderTex0.src"));
                String frag = AppHelpers.readText(getClass().getResourceAsStream("surface_fragment_shader.txt"));

                GLSLShader samplerShader = new GLSLShader(vert, frag);
                sphere.setShader(samplerShader);
            } catch (IOException e)
            {
                // A shader read failure becomes unchecked and, like the count check, is caught by
                // refresh or resetScene.
                throw new RuntimeException(e);
            }

            //asigna la textura
            sphere.setTexture("texture");
            sphere.build();
        }

        //pon la esfera en el escenario
        world.addObject(sphere);
        Camera cam = world.getCamera();

        //enfoca la camara al objeto
        cam.lookAt(sphere.getTransformedCenter());
        cam.rotateCameraY(theta);
        cam.moveCamera(Camera.CAMERA_MOVEOUT, 7f);
        //log de memoria
        Logger.log("Memory usage before compacting: " + AppHelpers.memoryUsage(), Logger.MESSAGE);

        //call garbage collect
        System.gc();
        System.runFinalization();
        System.gc();
        // An interrupt only ends the wait early; the exception is discarded.
        try
        {
            //espera breve
            Thread.sleep(150);
        }
        catch (Exception ex)
        {

        }

        Logger.log("Memory usage after compacting: " + AppHelpers.memoryUsage(), Logger.MESSAGE);
    }


    /**
     * With reloadTexture false the texture is kept and only the scene is rebuilt at newAngle. If
     * buildScene throws, world stays null and drawFrame later rebuilds through refresh.
     */
    public final void resetScene(boolean reloadTexture, float newAngle)
    {
        //prep scene
        try
        {
            //remueve la textura
            if (reloadTexture)
            {
                TextureManager.getInstance().removeTexture("texture");
            }

            //borrar todo del renderizador
            world.removeAll();
            world = null;

            if (reloadTexture)
            {
                if (panoramic)
                {
                    loadVideoTexture();
                }
                else
                {
                    // This loads with targetFlipped because drawFrame sets flipped only after this
                    // returns.
                    loadFondoBitmap(targetFlipped);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        //prepara el objeto
        try
        {
            //reconstruir escenario
            buildScene(newAngle);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //render, mucho custom
    public void drawFrame(boolean onlySave, Context context, int width, int height)
    {
        // While world is null nothing is drawn; refresh builds it with any pending flip or angle.
        if (world != null)
        {
            // A flip change wins over an angle change. A pending angle change is handled on a
            // later frame.
            if (targetFlipped != flipped)
            {
                resetScene(true, currentAngle);
                //flag used
                flipped = targetFlipped;
                //draw scene
                needsRedraw = true;
            }
            else if (targetAngle != currentAngle)
            {
                //recreate all context of the world
                resetScene(false, targetAngle);
                //actualiza el destino
                currentAngle = targetAngle;
                //repinta
                needsRedraw = true;
            }

            //limpiar por render
            frameBuffer.clear(background);

            //actualiza la textura del video si hay frame nuevo
            synchronized (frameLock)
            {
                // updateTexImage latches the newest video frame into textureId. Clearing the flag
                // lets FrameListener request the next render.
                if (frameAvailable)
                {
                    surfaceTexture.updateTexImage();
                    frameAvailable = false;
                }
            }

            // Drags that arrive on a redraw frame stay set and are applied on the next frame.
            if (needsRedraw)
            {
                world.renderScene(frameBuffer);
                needsRedraw = false;
            }
            else
            {
                if (dragYaw != 0 || dragPitch != 0)
                {
                    // apply Yaw and Pitch to sphere

                    if (dragYaw != 0)
                    {
                        // These are exact float matches: 3.1415927F is π, 1.5707964F is π/2 and
                        // 4.712389F is 3π/2. Yaw applies only at 0 or π and pitch only at π/2 or
                        // 3π/2. Otherwise the drag is dropped.
                        if (currentAngle == 0 || currentAngle == 3.1415927F)
                        {
                            sphere.rotateY(dragYaw);
                        }
                        dragYaw = 0;
                    }
                    if (dragPitch != 0)
                    {
                        if (currentAngle == 1.5707964F || currentAngle == 4.712389F)
                        {
                            sphere.rotateY(dragPitch);
                        }
                        dragPitch = 0;
                    }
                }

                world.renderScene(frameBuffer);
            }

            world.draw(frameBuffer);

            //output save after effect
            if (onlySave)
            {
                //pixeles del frame
                pixels = frameBuffer.getPixels();

                // The pixels are ARGB colours, one int each
                Bitmap jpctBitmap = Bitmap.createBitmap(pixels, frameBuffer.getWidth(), frameBuffer.getHeight(), Bitmap.Config.ARGB_8888);

                //bitmap  scaling
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(jpctBitmap, width, height, true);

                FileOutputStream fos = null;
                try
                {
                    // Mode 0 is MODE_PRIVATE, so fondo.png is overwritten in app storage. This is
                    // a different file from fondoLast.png, which loadFondoBitmap reads.
                    fos = context.openFileOutput("fondo.png", 0x0000);
                    // PNG is lossless, so the quality value 100 is ignored.
                    scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    try
                    {
                        //cleanup, close buffer
                        if (fos != null)
                            fos.close();

                        //cleanup bitmap
                        if (scaledBitmap != null)
                            scaledBitmap.recycle();

                        // These bitmaps are recycled even when writing failed. scaledBitmap here
                        // is the local, not the field.
                        jpctBitmap.recycle();

                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            else
            {
                this.frameBuffer.display();
            }
        }
        else
        {
            //reconstruye con el giro y el angulo pedidos
            flipped = targetFlipped;
            currentAngle = targetAngle;
            refresh();
        }
    }

}
