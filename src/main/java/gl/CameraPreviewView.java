/*
 * Renders camera frames with OpenGL ES 2 on the GLSurfaceView's GL thread. onSurfaceCreated builds
 * the external texture, the shader program and the SurfaceTexture, then passes the SurfaceTexture
 * to the listener on the UI thread. Each frame the camera delivers triggers requestRender.
 * onDrawFrame then latches the frame, resets the transform to the display rotation, lets the
 * filter chain change or reuse it, draws it full screen and runs any pending capture. The view
 * itself is the GlFilter.Frame that the filters receive.
 */
package gl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.function.Consumer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Shows the camera's frames. The camera draws into a SurfaceTexture on an external texture; each
 * new frame passes the FilterChain and is then drawn to the screen.
 */
public class CameraPreviewView extends GLSurfaceView implements GLSurfaceView.Renderer,
        SurfaceTexture.OnFrameAvailableListener, GlFilter.Frame {

    public interface CaptureCallback {
        void onCaptured(Uri uri);
    }

    /**
     * Maps the quad's corners from -1..1 to texture coordinates 0..1, then applies the
     * SurfaceTexture's matrix to orient and crop the camera image; uMatrix moves only the
     * positions.
     */
    private static final String VERTEX_SHADER = "uniform mat4 uMatrix;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_Position = uMatrix * aPosition;\n"
            + "    vTexCoord = (uTexMatrix * vec4((aPosition.xy + 1.0) * 0.5, 0.0, 1.0)).xy;\n"
            + "}\n";
    /**
     * Camera frames live in an external OES texture, which needs this extension and
     * samplerExternalOES in place of sampler2D.
     */
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "uniform samplerExternalOES uTexture;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n";
    /**
     * Four corners of two floats each, at four bytes a float; the strip order lower-left,
     * lower-right, upper-left, upper-right covers the screen with two triangles.
     */
    private static final FloatBuffer QUAD = ByteBuffer.allocateDirect(8 * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer().put(new float[]{-1, -1, 1, -1, -1, 1, 1, 1});

    /**
     * The position transform for the current frame; it is rebuilt every frame and then changed in
     * place by the filters.
     */
    private final float[] matrix = new float[16];
    private final float[] texMatrix = new float[16];
    /**
     * Volatile because the UI thread sets these while the GL thread reads them each frame.
     */
    private volatile FilterChain filterChain;
    private volatile Runnable pendingCapture;
    private volatile int orientation;
    private Consumer<SurfaceTexture> surfaceTextureListener;
    private SurfaceTexture surfaceTexture;
    private int texture;
    private int program;
    private int matrixLocation;
    private int texMatrixLocation;
    private int positionLocation;
    private int width;
    private int height;

    public CameraPreviewView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        setRenderer(this);
        // Draws only after requestRender, which onFrameAvailable and capture call, so frames are
        // drawn as the camera delivers them.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setFilter(FilterChain filterChain) {
        this.filterChain = filterChain;
    }

    /**
     * The clockwise rotation, in degrees, that stands the camera's frames upright on the screen.
     */
    public void setDisplayOrientation(int degrees) {
        orientation = degrees;
    }

    /**
     * Receives, on the UI thread, the SurfaceTexture that the camera is to draw into once the
     * surface exists.
     */
    public void setSurfaceTextureListener(Consumer<SurfaceTexture> listener) {
        surfaceTextureListener = listener;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        texture = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        matrixLocation = GLES20.glGetUniformLocation(program, "uMatrix");
        texMatrixLocation = GLES20.glGetUniformLocation(program, "uTexMatrix");
        positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
        // Bound to the texture made above, so the frames the camera draws into it land there.
        final SurfaceTexture cameraTexture = new SurfaceTexture(texture);
        cameraTexture.setOnFrameAvailableListener(this);
        surfaceTexture = cameraTexture;
        // The SurfaceTexture is made on the GL thread, but post makes the listener run on the UI
        // thread.
        post(() -> {
            if (surfaceTextureListener != null) {
                surfaceTextureListener.accept(cameraTexture);
            }
        });
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Kept for draw, which sets the viewport to the screen size each frame because a filter
        // may have drawn at another size.
        this.width = width;
        this.height = height;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // May arrive on any thread; requestRender only asks the GL thread to call onDrawFrame.
        requestRender();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Before onSurfaceCreated and after release there is no texture to draw.
        if (surfaceTexture == null) {
            return;
        }
        // Latches the newest camera frame into the texture; the transform matrix must be read
        // after this call, since it can change from frame to frame.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(texMatrix);
        // Resetting to the bare rotation each frame keeps the filters' changes from piling up. The
        // angle is negated because a positive angle turns counterclockwise about z, so an
        // orientation of 90 turns the quad 90 degrees clockwise.
        Matrix.setRotateM(matrix, 0, -orientation, 0, 0, 1);
        // Local copy, so a setFilter call mid-frame can't swap the chain between the null check
        // and the call.
        FilterChain chain = filterChain;
        if (chain != null) {
            chain.apply(this);
        }
        // Drawn after the chain, so the screen shows the frame with the filters' transform
        // applied.
        draw(width, height);
        // Runs after drawing and before GLSurfaceView swaps buffers, so glReadPixels reads the
        // frame just drawn. Clearing the field first means each request runs once, and a request
        // made before the next frame replaces an earlier one.
        Runnable capture = pendingCapture;
        if (capture != null) {
            pendingCapture = null;
            capture.run();
        }
    }

    @Override
    public float[] getTransform() {
        return matrix;
    }

    @Override
    public long getTimestamp() {
        // In nanoseconds, for the frame latched by updateTexImage; VideoRecorder passes it on as
        // the presentation time.
        return surfaceTexture.getTimestamp();
    }

    @Override
    public void draw(int width, int height) {
        // The viewport is set on each call because callers draw into surfaces of different sizes.
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture);
        GLES20.glUniformMatrix4fv(matrixLocation, 1, false, matrix, 0);
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, texMatrix, 0);
        // put left the buffer's position at 8, and glVertexAttribPointer reads from the current
        // position, so the buffer must be rewound.
        QUAD.position(0);
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, QUAD);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * After the next frame is drawn, stores the width x height pixels that the screen shows as a
     * JPEG in Pictures/album and hands its content Uri to the callback on the UI thread.
     */
    public void capture(final String album, final String fileName, final int width, final int height,
                        final CaptureCallback callback) {
        pendingCapture = () -> {
            // Four bytes per RGBA pixel; 1080 x 1920 needs 8,294,400 bytes.
            ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
            // Runs on the GL thread with the screen surface current, so it reads what draw has
            // just put there.
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(pixels);
            // GL rows run bottom to top
            android.graphics.Matrix flip = new android.graphics.Matrix();
            flip.preScale(1, -1);
            Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, width, height, flip, false);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            // The file lands in shared storage under Pictures/album with the name fileName; the
            // MediaStore insert returns the content Uri that is passed to the callback.
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + album);
            ContentResolver resolver = getContext().getContentResolver();
            try {
                // Any failure in the insert, in opening the stream or in writing is logged, and
                // the callback is not called.
                final Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    upright.compress(Bitmap.CompressFormat.JPEG, 95, out);
                }
                // Posted so the callback runs on the UI thread rather than the GL thread.
                post(() -> callback.onCaptured(uri));
            } catch (Exception e) {
                Log.e("CameraPreviewView", "capture failed", e);
            }
        };
        // Forces a frame, so the capture runs even if the camera delivers none.
        requestRender();
    }

    /**
     * Stops rendering and frees the filters, the SurfaceTexture and the GL objects.
     */
    public void release() {
        // The chain and the GL objects must be freed on the GL thread with the context current, so
        // the work is queued there.
        queueEvent(() -> {
            FilterChain chain = filterChain;
            if (chain != null) {
                chain.release();
            }
            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            GLES20.glDeleteProgram(program);
        });
        // Pauses the GLSurfaceView's rendering thread.
        onPause();
    }
}
