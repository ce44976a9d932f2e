/*
 * Uploads a vertically flipped copy of a bitmap as a linearly filtered GL texture and keeps its id
 * and size; delete frees the id with the same GL context.
 */
package com.jalnetec.ui.nav.android.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

/*
 * OpenGL texture created from a vertically flipped copy of a bitmap.
 */

public class Texture {
    public int textureId;
    public int width, height;

    /**
     * Row-major 3x3 matrix mapping y to 1 - y with x unchanged, which mirrors the image top to
     * bottom.
     */
    private static float[] raw = new float[] {1f,0,0,
                                              0,-1f,1f,
                                              0,0,1f};

    public Texture(GL10 gl, Bitmap bmp) {
        int[] tmp_tex = new int[1];
        gl.glGenTextures(1, tmp_tex, 0);
        textureId = tmp_tex[0];

        // upside down bitmap
        width = bmp.getWidth();
        height = bmp.getHeight();
        Matrix m = new Matrix();
        m.setValues(raw);
        Bitmap revertedBmp = Bitmap.createBitmap(bmp, 0, 0, width, height, m, false);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, revertedBmp, 0);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

        // Only the flipped copy is recycled, after texImage2D has uploaded its pixels; the
        // caller's bitmap is left untouched.
        revertedBmp.recycle();
    }

    public void delete(GL10 gl) {
        int[] tmp_tex = new int[] {textureId};
        gl.glDeleteTextures(1, tmp_tex, 0);
    }
}
