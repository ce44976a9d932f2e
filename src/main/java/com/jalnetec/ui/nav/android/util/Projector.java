package com.jalnetec.ui.nav.android.util;

import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL10;

/**
 * Projects world coordinates to window coordinates with the matrices last read from a
 * MatrixTrackingGL and the view set by setCurrentView, as OpenGL itself does: window y grows
 * upwards from the bottom of the view.
 */
public class Projector {
    private float[] mProjection = new float[16];
    private float[] mModelView = new float[16];
    private float[] mMVP = new float[16];
    private float[] mV = new float[4];
    private boolean mMVPDirty = true;
    private int mX, mY, mWidth, mHeight;

    public void setCurrentView(int x, int y, int width, int height) {
        mX = x;
        mY = y;
        mWidth = width;
        mHeight = height;
    }

    public void getCurrentProjection(GL10 gl) {
        ((MatrixTrackingGL) gl).getMatrix(GL10.GL_PROJECTION, mProjection);
        mMVPDirty = true;
    }

    public void getCurrentModelView(GL10 gl) {
        ((MatrixTrackingGL) gl).getMatrix(GL10.GL_MODELVIEW, mModelView);
        mMVPDirty = true;
    }

    /**
     * Projects the 4 floats (x, y, z, w) at obj[objOffset] and writes window x, y and depth
     * (0..1) to win[winOffset]. obj and win may be the same array.
     */
    public void project(float[] obj, int objOffset, float[] win, int winOffset) {
        if (mMVPDirty) {
            Matrix.multiplyMM(mMVP, 0, mProjection, 0, mModelView, 0);
            mMVPDirty = false;
        }
        Matrix.multiplyMV(mV, 0, mMVP, 0, obj, objOffset);
        float rw = 1.0f / mV[3];
        win[winOffset] = mX + mWidth * (mV[0] * rw + 1.0f) * 0.5f;
        win[winOffset + 1] = mY + mHeight * (mV[1] * rw + 1.0f) * 0.5f;
        win[winOffset + 2] = (mV[2] * rw + 1.0f) * 0.5f;
    }
}
