/*
 * Holds the GL objects of one filter pass: init creates the program, resize allocates an output
 * texture and a framebuffer with that texture as its colour attachment, and drawTexture renders a
 * given texture into that framebuffer. A GL context must be current for each call, and resize must
 * run before drawTexture so the framebuffer exists. release deletes the program, texture and
 * framebuffer and zeroes outputTexture, so a later resize creates a new texture and framebuffer.
 */
package unnamed;

import android.content.Context;
import android.opengl.GLES20;

/**
 * One camera filter pass: draws the camera texture through the filter's program into its own
 * texture (getOutputTexture), sized by resize. The program is a plain copy; the watermark looks
 * are the filter's type.
 */
public class ImageFilter {
    /**
     * Corners of a full-viewport quad in clip space, ordered so that a four-vertex triangle strip
     * covers it with two triangles.
     */
    public static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    public static final float[] TEXTURE_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    public final FilterType type;
    public int program;
    public int framebuffer;
    public int outputTexture;
    public int outputWidth;
    public int outputHeight;
    public int viewWidth;
    public int viewHeight;
    public float[] mvpMatrix = new float[16];
    public long framesDrawn;

    public ImageFilter(FilterType type) {
        this.type = type;
    }

    public void init(Context context) {
        program = GLES20.glCreateProgram();
    }

    public void resize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
        int[] ids = new int[1];
        // GL objects are created only once; later resizes reuse them and only reallocate the
        // texture's storage.
        if (outputTexture == 0) {
            GLES20.glGenTextures(1, ids, 0);
            outputTexture = ids[0];
            GLES20.glGenFramebuffers(1, ids, 0);
            framebuffer = ids[0];
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, outputTexture);
        // Passing null allocates uninitialised RGBA storage at the new size and discards the old
        // contents.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, outputTexture, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void setSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public void setMvpMatrix(float[] matrix) {
        mvpMatrix = matrix;
    }

    public void drawTexture(int texture) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glUseProgram(program);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Rebinding framebuffer 0 sends later drawing back to the default target.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        framesDrawn++;
    }

    public int getOutputTexture() {
        return outputTexture;
    }

    public void release() {
        GLES20.glDeleteProgram(program);
        GLES20.glDeleteTextures(1, new int[] {outputTexture}, 0);
        GLES20.glDeleteFramebuffers(1, new int[] {framebuffer}, 0);
        outputTexture = 0;
    }
}
