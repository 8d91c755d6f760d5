/*
 * Acts as a filter that, while recording, draws each frame into an H.264 encoder and feeds the
 * encoded output to an MP4 muxer. startRecording sets up the encoder and muxer on the UI thread.
 * The first frame on the GL thread then creates an EGL surface over the encoder's input, and every
 * frame is drawn there, stamped and drained. Once stopRecording clears the flag, the next apply,
 * or release, finishes the file and frees everything. The synchronized methods keep setup and
 * per-frame work from overlapping.
 */
package gl;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records the frames that pass the chain, as the chain has transformed them, into an H.264 MP4
 * file. The encoder's input surface is an EGL window surface that shares the preview's context;
 * drawing into it, draining the encoder and finishing the file run on the GL thread.
 */
public class VideoRecorder extends GlFilter {
    private static final String TAG = "VideoRecorder";
    private static final String MIME_TYPE = "video/avc";
    private static final int FRAME_RATE = 30;
    private static final long TIMEOUT_US = 10000;
    /**
     * How many empty polls, of TIMEOUT_US each, to wait for the end of stream.
     */
    private static final int END_OF_STREAM_TRIES = 100;

    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * Volatile because stopRecording clears it without taking the lock while apply reads it on the
     * GL thread.
     */
    private volatile boolean recording;
    private MediaCodec encoder;
    private MediaMuxer muxer;
    private Surface inputSurface;
    private EGLDisplay display;
    private EGLSurface eglSurface;
    /**
     * Stays -1 until the encoder reports its output format and the muxer starts; samples are
     * written only after that.
     */
    private int track;
    private int width;
    private int height;

    /**
     * Starts a width x height encoder and a muxer that writes to path; frames go in from the
     * next one that passes the chain.
     */
    public synchronized void startRecording(String path, int width, int height) {
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
            // Surface input means frames come from GL drawing rather than from byte buffers.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            // The bit rate grows with the frame area; 1280 x 720 gives 3,686,400 bit/s.
            format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            // One key frame every second.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            encoder = MediaCodec.createEncoderByType(MIME_TYPE);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // Must come after configure and before start, as MediaCodec requires.
            inputSurface = encoder.createInputSurface();
            encoder.start();
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException | RuntimeException e) {
            // On failure the encoder is released and set to null, so apply keeps returning early.
            Log.e(TAG, "cannot start recording", e);
            if (encoder != null) {
                encoder.release();
                encoder = null;
            }
            return;
        }
        this.width = width;
        this.height = height;
        // recording is raised only once both the encoder and the muxer exist.
        track = -1;
        recording = true;
    }

    /**
     * The file is finished on the GL thread, with the next frame or when the preview is released.
     */
    public void stopRecording() {
        recording = false;
    }

    @Override
    public synchronized void apply(Frame frame) {
        // Null when not recording or after finish, so frames pass through untouched.
        if (encoder == null) {
            return;
        }
        // A stop is noticed here, on the GL thread where the EGL surface lives.
        if (!recording) {
            finish();
            return;
        }
        EGLContext context = EGL14.eglGetCurrentContext();
        // Made lazily because the EGL context is current only on the GL thread. It reuses the
        // context's own config so the context can be made current on the new surface.
        if (eglSurface == null) {
            display = EGL14.eglGetCurrentDisplay();
            int[] configId = new int[1];
            EGL14.eglQueryContext(display, context, EGL14.EGL_CONFIG_ID, configId, 0);
            EGLConfig[] configs = new EGLConfig[1];
            EGL14.eglChooseConfig(display, new int[]{EGL14.EGL_CONFIG_ID, configId[0], EGL14.EGL_NONE}, 0,
                    configs, 0, 1, new int[1], 0);
            eglSurface = EGL14.eglCreateWindowSurface(display, configs[0], inputSurface,
                    new int[]{EGL14.EGL_NONE}, 0);
        }
        // The screen's surfaces are saved and restored around the encoder draw, so the preview's
        // own draw still goes to the screen.
        EGLSurface drawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        EGLSurface readSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        EGL14.eglMakeCurrent(display, eglSurface, eglSurface, context);
        frame.draw(width, height);
        // Stamps the frame with the camera timestamp in nanoseconds, so playback timing follows
        // capture.
        EGLExt.eglPresentationTimeANDROID(display, eglSurface, frame.getTimestamp());
        // Swapping hands the frame to the encoder.
        EGL14.eglSwapBuffers(display, eglSurface);
        EGL14.eglMakeCurrent(display, drawSurface, readSurface, context);
        // A non-final drain returns as soon as the encoder has nothing ready, so a frame waits
        // here about 10 ms at most per empty poll.
        drain(false);
    }

    @Override
    public synchronized void release() {
        // Null once finished, so a release after the file is done does nothing.
        if (encoder != null) {
            finish();
        }
    }

    /**
     * Moves what the encoder has made into the muxer; at the end of stream, until the encoder
     * marks it.
     */
    private void drain(boolean endOfStream) {
        int tries = 0;
        while (true) {
            int index = encoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            // During recording one empty poll ends the drain; at the end of stream up to
            // END_OF_STREAM_TRIES polls, about one second, wait for the final buffer.
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream || ++tries > END_OF_STREAM_TRIES) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Arrives once, before the first data buffer; the track must be added before the
                // muxer starts.
                track = muxer.addTrack(encoder.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                ByteBuffer data = encoder.getOutputBuffer(index);
                // Codec-config buffers are skipped because the output format already carries that
                // data; empty buffers and buffers that come before the track exists are dropped as
                // well.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && bufferInfo.size > 0 && track >= 0) {
                    muxer.writeSampleData(track, data, bufferInfo);
                }
                // Every dequeued buffer is returned, written or not, or the encoder runs out of
                // output buffers.
                encoder.releaseOutputBuffer(index, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    private void finish() {
        try {
            // For surface input this makes the encoder emit a buffer flagged end of stream, which
            // drain waits for.
            encoder.signalEndOfInputStream();
            drain(true);
            encoder.stop();
            // MediaMuxer.stop throws if the muxer never started, that is, if no output format
            // arrived.
            if (track >= 0) {
                muxer.stop();
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "cannot finish recording", e);
        } finally {
            // Freed whether or not stopping worked; the nulls make apply and release skip until
            // the next startRecording.
            encoder.release();
            muxer.release();
            if (eglSurface != null) {
                EGL14.eglDestroySurface(display, eglSurface);
            }
            if (inputSurface != null) {
                inputSurface.release();
            }
            encoder = null;
            muxer = null;
            eglSurface = null;
            inputSurface = null;
        }
    }
}
