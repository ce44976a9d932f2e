/*
 * Packs text labels into one texture and draws them as screen-aligned quads, with calls in a fixed
 * order. initialize creates the texture id once per GL context, and shutdown deletes it. Each
 * beginAdding starts a fresh bitmap and forgets earlier labels. add draws text into it row by row
 * and records its rectangle, and endAdding uploads the bitmap to the texture and frees it. Drawing
 * is bracketed by beginDrawing and endDrawing, which set and then restore projection, model view,
 * blending and texturing around any number of draw calls.
 */
package com.jalnetec.ui.nav.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * Renders text labels into one texture (the strike) and draws them as textured quads in window
 * coordinates. Labels are added between beginAdding and endAdding, drawn between beginDrawing
 * and endDrawing.
 */
public class LabelMaker {
    private boolean mFullColor;
    private int mStrikeWidth;
    private int mStrikeHeight;
    /**
     * -1 marks that no texture exists yet or that it was deleted; shutdown tests it so a second
     * call deletes nothing.
     */
    private int mTextureId = -1;
    private Bitmap mBitmap;
    private Canvas mCanvas;
    // next free place in the strike and the height of the current row
    private int mU, mV, mLineHeight;
    // per label: left, top, width, height in the strike
    private Vector<int[]> mLabels = new Vector<int[]>();
    private FloatBuffer mVertices;
    private FloatBuffer mTexCoords;

    public LabelMaker(boolean fullColor, int strikeWidth, int strikeHeight) {
        mFullColor = fullColor;
        mStrikeWidth = strikeWidth;
        mStrikeHeight = strikeHeight;
        // 32 bytes hold 8 floats, the x, y of a quad's four corners. The buffers are direct and in
        // native order because GL reads them in place during glDrawArrays.
        mVertices = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mTexCoords = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    public void initialize(GL10 gl) {
        int[] textures = new int[1];
        gl.glGenTextures(1, textures, 0);
        mTextureId = textures[0];
        gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
    }

    public void shutdown(GL10 gl) {
        if (mTextureId != -1) {
            gl.glDeleteTextures(1, new int[] {mTextureId}, 0);
            mTextureId = -1;
        }
    }

    public void beginAdding(GL10 gl) {
        // mFullColor picks an ARGB_8888 bitmap for coloured text, or ALPHA_8 where only the text's
        // coverage is kept.
        mBitmap = Bitmap.createBitmap(mStrikeWidth, mStrikeHeight,
                mFullColor ? Bitmap.Config.ARGB_8888 : Bitmap.Config.ALPHA_8);
        // Clearing to 0 leaves every pixel outside a label fully transparent, so the gaps between
        // labels blend away.
        mBitmap.eraseColor(0);
        mCanvas = new Canvas(mBitmap);
        mU = 0;
        mV = 0;
        mLineHeight = 0;
        mLabels.clear();
    }

    /**
     * Draws text into the strike and returns the label's id.
     * @throws IllegalArgumentException when the strike has no room left for it
     */
    public int add(GL10 gl, String text, Paint paint) {
        // ascent() is negative above the baseline, so it is negated; each part is rounded up.
        // Example: ascent -11.2 and descent 2.9 give 12 and 3, height 15.
        int ascent = (int) Math.ceil(-paint.ascent());
        int width = (int) Math.ceil(paint.measureText(text));
        int height = ascent + (int) Math.ceil(paint.descent());
        // A label too wide for the rest of the row starts a new row below the tallest label of the
        // current one.
        if (mU + width > mStrikeWidth) {
            mU = 0;
            mV += mLineHeight;
            mLineHeight = 0;
        }
        // Checked after the wrap: a label wider than the whole strike, or one that would pass its
        // bottom, cannot be placed.
        if (width > mStrikeWidth || mV + height > mStrikeHeight) {
            throw new IllegalArgumentException("Out of texture space.");
        }
        // drawText takes the baseline as y, so mV + ascent puts the label's top edge at row top
        // mV.
        mCanvas.drawText(text, mU, mV + ascent, paint);
        mLabels.add(new int[] {mU, mV, width, height});
        mU += width;
        mLineHeight = Math.max(mLineHeight, height);
        // An id is the label's index, so ids run 0, 1, 2, … in add order and stay valid until the
        // next beginAdding.
        return mLabels.size() - 1;
    }

    public void endAdding(GL10 gl) {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, mBitmap, 0);
        // After this the bitmap and canvas are gone, so adding more labels needs a new
        // beginAdding.
        mBitmap.recycle();
        mBitmap = null;
        mCanvas = null;
    }

    public float getWidth(int id) {
        return mLabels.get(id)[2];
    }

    public float getHeight(int id) {
        return mLabels.get(id)[3];
    }

    /**
     * Sets up a projection of window pixels (origin at the bottom left) for draw calls.
     */
    public void beginDrawing(GL10 gl, float viewWidth, float viewHeight) {
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glPushMatrix();
        gl.glLoadIdentity();
        // One unit is one window pixel: x 0..viewWidth and y 0..viewHeight, with y growing upward.
        gl.glOrthof(0.0f, viewWidth, 0.0f, viewHeight, 0.0f, 1.0f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();
        gl.glLoadIdentity();
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // 0x10000 is 1.0 in 16.16 fixed point, so the texture is drawn with opaque white and keeps
        // its own colours.
        gl.glColor4x(0x10000, 0x10000, 0x10000, 0x10000);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, mTextureId);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    }

    /**
     * Draws label id with its bottom left corner at window point (x, y).
     */
    public void draw(GL10 gl, float x, float y, int id) {
        int[] l = mLabels.get(id);
        // Example: a label at u 100, 50 wide in a 512 strike gives u0 ≈ 0.195 and u1 ≈ 0.293.
        float u0 = (float) l[0] / mStrikeWidth;
        float u1 = (float) (l[0] + l[2]) / mStrikeWidth;
        float v0 = (float) l[1] / mStrikeHeight;
        float v1 = (float) (l[1] + l[3]) / mStrikeHeight;
        mVertices.position(0);
        // Corners in strip order bottom left, bottom right, top left, top right; two triangles
        // cover the l[2] by l[3] rectangle.
        mVertices.put(new float[] {x, y, x + l[2], y, x, y + l[3], x + l[2], y + l[3]});
        mVertices.position(0);
        mTexCoords.position(0);
        // v1 goes with the bottom corners because bitmap rows run downward while window y runs
        // upward, so text is not drawn upside down.
        mTexCoords.put(new float[] {u0, v1, u1, v1, u0, v0, u1, v0});
        mTexCoords.position(0);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mVertices);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTexCoords);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }

    public void endDrawing(GL10 gl) {
        // Undoes beginDrawing in reverse and leaves model view as the current matrix mode.
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisable(GL10.GL_BLEND);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glPopMatrix();
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPopMatrix();
    }
}
