/*
 * Stands between the renderer and a real GL: every call is forwarded to the wrapped object. The
 * float matrix calls also replay their effect on three column-major 4x4 arrays, one per matrix
 * mode, using android.opengl.Matrix. glMatrixMode records which array and which push stack later
 * calls act on. The copies match GL only while every mode, load, multiply, push and pop call goes
 * through this wrapper. getMatrix hands out a copy of one array, and GL11 and GL11Ext calls cast
 * the wrapped object on each call.
 */
package com.jalnetec.ui.nav.android.util;

import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.Stack;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * Wraps the GL handed out by GLSurfaceView and keeps a copy of the model view and projection
 * matrices as the float matrix calls change them, so Projector can read them back.
 * Every other call goes straight to the wrapped GL.
 */
public class MatrixTrackingGL implements GL, GL10, GL11, GL11Ext {
    /**
     * The constructor's cast throws ClassCastException for a GL that is not a GL10.
     */
    private GL10 mgl;
    /**
     * Starts as GL's own initial mode, so matrix calls made before any glMatrixMode act on the
     * model view copy, as they do in GL.
     */
    private int mMatrixMode = GL10.GL_MODELVIEW;
    /**
     * Each tracked matrix is 16 floats in column-major order, the layout shared by
     * android.opengl.Matrix and glLoadMatrixf; entries 12, 13 and 14 hold the translation.
     */
    private float[] mModelView = new float[16];
    private float[] mProjection = new float[16];
    private float[] mTexture = new float[16];
    /**
     * One push stack per mode, as in GL; each entry is a separate array cloned by glPushMatrix.
     */
    private Stack<float[]> mModelViewStack = new Stack<float[]>();
    private Stack<float[]> mProjectionStack = new Stack<float[]>();
    private Stack<float[]> mTextureStack = new Stack<float[]>();
    /**
     * Entries 0 to 15 receive the product in multiply, and entries 16 to 31 hold the right operand
     * built by setRotateM, frustumM or orthoM, or read from a FloatBuffer. Because the halves are
     * separate, the product never overwrites the operand it is still reading.
     */
    private float[] mTemp = new float[32];

    /**
     * The copies start as identity, like a fresh GL context; matrices set on the wrapped GL before
     * it was wrapped are not known here.
     */
    public MatrixTrackingGL(GL gl) {
        mgl = (GL10) gl;
        Matrix.setIdentityM(mModelView, 0);
        Matrix.setIdentityM(mProjection, 0);
        Matrix.setIdentityM(mTexture, 0);
    }

    /**
     * Copies the tracked matrix of the given mode (GL_MODELVIEW or GL_PROJECTION) into m.
     */
    public void getMatrix(int mode, float[] m) {
        // m needs at least 16 entries or arraycopy throws IndexOutOfBoundsException. The caller
        // gets a copy, so changing m leaves the tracked matrix as it was.
        System.arraycopy(current(mode), 0, m, 0, 16);
    }

    /**
     * GL_TEXTURE also has a copy, and any other value falls back to the model view array.
     */
    private float[] current(int mode) {
        return mode == GL10.GL_PROJECTION ? mProjection : mode == GL10.GL_TEXTURE ? mTexture : mModelView;
    }

    /**
     * Chosen from the recorded mode; an unrecognised mode uses the model view stack, matching
     * current().
     */
    private Stack<float[]> stack() {
        return mMatrixMode == GL10.GL_PROJECTION ? mProjectionStack
                : mMatrixMode == GL10.GL_TEXTURE ? mTextureStack : mModelViewStack;
    }

    // current = current * m
    private void multiply(float[] m, int offset) {
        float[] cur = current(mMatrixMode);
        // multiplyMM(result, lhs, rhs) forms lhs × rhs, so the new transform is applied to
        // vertices before the existing one, as GL's own multiply does. The product goes to mTemp
        // and is then copied back because multiplyMM's result must not overlap its inputs.
        Matrix.multiplyMM(mTemp, 0, cur, 0, m, offset);
        System.arraycopy(mTemp, 0, cur, 0, 16);
    }

    public void glMatrixMode(int mode) {
        // The mode is recorded even if GL rejects it; current() and stack() then act on the model
        // view copy.
        mgl.glMatrixMode(mode);
        mMatrixMode = mode;
    }

    public void glLoadIdentity() {
        mgl.glLoadIdentity();
        Matrix.setIdentityM(current(mMatrixMode), 0);
    }

    public void glLoadMatrixf(float[] m, int offset) {
        mgl.glLoadMatrixf(m, offset);
        // m needs offset + 16 entries; the copy is what getMatrix later returns for this mode.
        System.arraycopy(m, offset, current(mMatrixMode), 0, 16);
    }

    public void glMultMatrixf(float[] m, int offset) {
        mgl.glMultMatrixf(m, offset);
        multiply(m, offset);
    }

    public void glPushMatrix() {
        mgl.glPushMatrix();
        // Cloning keeps the saved matrix fixed while later calls keep changing the current array.
        stack().push(current(mMatrixMode).clone());
    }

    public void glPopMatrix() {
        mgl.glPopMatrix();
        // The popped values are copied into the existing array, so the field keeps the same array
        // object. A pop with nothing pushed for this mode throws EmptyStackException, after the
        // call has already reached GL.
        System.arraycopy(stack().pop(), 0, current(mMatrixMode), 0, 16);
    }

    public void glTranslatef(float x, float y, float z) {
        mgl.glTranslatef(x, y, z);
        // translateM with the same array as input and output multiplies by the translation in
        // place. Example: from identity, glTranslatef(10, 20, 0) sets entries 12 and 13 to 10 and
        // 20.
        Matrix.translateM(current(mMatrixMode), 0, x, y, z);
    }

    public void glRotatef(float angle, float x, float y, float z) {
        mgl.glRotatef(angle, x, y, z);
        // setRotateM builds the rotation of angle degrees about the axis (x, y, z) in the operand
        // half of mTemp.
        Matrix.setRotateM(mTemp, 16, angle, x, y, z);
        multiply(mTemp, 16);
    }

    public void glScalef(float x, float y, float z) {
        mgl.glScalef(x, y, z);
        // scaleM in place multiplies the first, second and third columns (entries 0–3, 4–7, 8–11)
        // by x, y and z.
        Matrix.scaleM(current(mMatrixMode), 0, x, y, z);
    }

    public void glFrustumf(float left, float right, float bottom, float top, float near, float far) {
        mgl.glFrustumf(left, right, bottom, top, near, far);
        // frustumM builds the same perspective matrix glFrustumf multiplies in, in the operand
        // half of mTemp.
        Matrix.frustumM(mTemp, 16, left, right, bottom, top, near, far);
        multiply(mTemp, 16);
    }

    public void glOrthof(float left, float right, float bottom, float top, float near, float far) {
        mgl.glOrthof(left, right, bottom, top, near, far);
        // Example: from identity, glOrthof(0, 480, 0, 800, 0, 1) makes x 0 map to -1, x 240 to 0
        // and x 480 to +1, the same mapping GL now uses.
        Matrix.orthoM(mTemp, 16, left, right, bottom, top, near, far);
        multiply(mTemp, 16);
    }

    /**
     * From here to the end every method only forwards, leaving all three tracked arrays and the
     * recorded mode untouched.
     */
    public void glActiveTexture(int a) { mgl.glActiveTexture(a); }
    public void glAlphaFunc(int a, float b) { mgl.glAlphaFunc(a, b); }
    public void glAlphaFuncx(int a, int b) { mgl.glAlphaFuncx(a, b); }
    public void glBindTexture(int a, int b) { mgl.glBindTexture(a, b); }
    public void glBlendFunc(int a, int b) { mgl.glBlendFunc(a, b); }
    /**
     * Clearing changes buffers only, never matrix state, so nothing is tracked here.
     */
    public void glClear(int a) { mgl.glClear(a); }
    public void glClearColor(float a, float b, float c, float d) { mgl.glClearColor(a, b, c, d); }
    public void glClearColorx(int a, int b, int c, int d) { mgl.glClearColorx(a, b, c, d); }
    public void glClearDepthf(float a) { mgl.glClearDepthf(a); }
    public void glClearDepthx(int a) { mgl.glClearDepthx(a); }
    public void glClearStencil(int a) { mgl.glClearStencil(a); }
    public void glClientActiveTexture(int a) { mgl.glClientActiveTexture(a); }
    public void glColor4f(float a, float b, float c, float d) { mgl.glColor4f(a, b, c, d); }
    public void glColor4x(int a, int b, int c, int d) { mgl.glColor4x(a, b, c, d); }
    public void glColorMask(boolean a, boolean b, boolean c, boolean d) { mgl.glColorMask(a, b, c, d); }
    public void glColorPointer(int a, int b, int c, Buffer d) { mgl.glColorPointer(a, b, c, d); }
    public void glCompressedTexImage2D(int a, int b, int c, int d, int e, int f, int g, Buffer h) { mgl.glCompressedTexImage2D(a, b, c, d, e, f, g, h); }
    public void glCompressedTexSubImage2D(int a, int b, int c, int d, int e, int f, int g, int h, Buffer i) { mgl.glCompressedTexSubImage2D(a, b, c, d, e, f, g, h, i); }
    public void glCopyTexImage2D(int a, int b, int c, int d, int e, int f, int g, int h) { mgl.glCopyTexImage2D(a, b, c, d, e, f, g, h); }
    public void glCopyTexSubImage2D(int a, int b, int c, int d, int e, int f, int g, int h) { mgl.glCopyTexSubImage2D(a, b, c, d, e, f, g, h); }
    public void glCullFace(int a) { mgl.glCullFace(a); }
    public void glDeleteTextures(int a, int[] b, int c) { mgl.glDeleteTextures(a, b, c); }
    public void glDeleteTextures(int a, IntBuffer b) { mgl.glDeleteTextures(a, b); }
    public void glDepthFunc(int a) { mgl.glDepthFunc(a); }
    public void glDepthMask(boolean a) { mgl.glDepthMask(a); }
    public void glDepthRangef(float a, float b) { mgl.glDepthRangef(a, b); }
    public void glDepthRangex(int a, int b) { mgl.glDepthRangex(a, b); }
    public void glDisable(int a) { mgl.glDisable(a); }
    public void glDisableClientState(int a) { mgl.glDisableClientState(a); }
    /**
     * Draw calls use GL's real matrices; these match the tracked copies only when every matrix
     * change went through the float methods above.
     */
    public void glDrawArrays(int a, int b, int c) { mgl.glDrawArrays(a, b, c); }
    public void glDrawElements(int a, int b, int c, Buffer d) { mgl.glDrawElements(a, b, c, d); }
    public void glEnable(int a) { mgl.glEnable(a); }
    public void glEnableClientState(int a) { mgl.glEnableClientState(a); }
    public void glFinish() { mgl.glFinish(); }
    public void glFlush() { mgl.glFlush(); }
    public void glFogf(int a, float b) { mgl.glFogf(a, b); }
    public void glFogfv(int a, float[] b, int c) { mgl.glFogfv(a, b, c); }
    public void glFogfv(int a, FloatBuffer b) { mgl.glFogfv(a, b); }
    public void glFogx(int a, int b) { mgl.glFogx(a, b); }
    public void glFogxv(int a, int[] b, int c) { mgl.glFogxv(a, b, c); }
    public void glFogxv(int a, IntBuffer b) { mgl.glFogxv(a, b); }
    public void glFrontFace(int a) { mgl.glFrontFace(a); }
    /**
     * This fixed-point matrix call and glLoadMatrixx, glMultMatrixx, glOrthox, glRotatex, glScalex
     * and glTranslatex go to GL only, so the tracked arrays keep their previous values after them.
     */
    public void glFrustumx(int a, int b, int c, int d, int e, int f) { mgl.glFrustumx(a, b, c, d, e, f); }
    public void glGenTextures(int a, int[] b, int c) { mgl.glGenTextures(a, b, c); }
    public void glGenTextures(int a, IntBuffer b) { mgl.glGenTextures(a, b); }
    /**
     * Reports errors of the wrapped GL, including a matrix call whose effect was still copied into
     * the tracked arrays here.
     */
    public int glGetError() { return mgl.glGetError(); }
    /**
     * Queries such as this one read the wrapped GL's state, not the tracked copies.
     */
    public void glGetIntegerv(int a, int[] b, int c) { mgl.glGetIntegerv(a, b, c); }
    public void glGetIntegerv(int a, IntBuffer b) { mgl.glGetIntegerv(a, b); }
    public String glGetString(int a) { return mgl.glGetString(a); }
    public void glHint(int a, int b) { mgl.glHint(a, b); }
    public void glLightModelf(int a, float b) { mgl.glLightModelf(a, b); }
    public void glLightModelfv(int a, float[] b, int c) { mgl.glLightModelfv(a, b, c); }
    public void glLightModelfv(int a, FloatBuffer b) { mgl.glLightModelfv(a, b); }
    public void glLightModelx(int a, int b) { mgl.glLightModelx(a, b); }
    public void glLightModelxv(int a, int[] b, int c) { mgl.glLightModelxv(a, b, c); }
    public void glLightModelxv(int a, IntBuffer b) { mgl.glLightModelxv(a, b); }
    public void glLightf(int a, int b, float c) { mgl.glLightf(a, b, c); }
    public void glLightfv(int a, int b, float[] c, int d) { mgl.glLightfv(a, b, c, d); }
    public void glLightfv(int a, int b, FloatBuffer c) { mgl.glLightfv(a, b, c); }
    public void glLightx(int a, int b, int c) { mgl.glLightx(a, b, c); }
    public void glLightxv(int a, int b, int[] c, int d) { mgl.glLightxv(a, b, c, d); }
    public void glLightxv(int a, int b, IntBuffer c) { mgl.glLightxv(a, b, c); }
    public void glLineWidth(float a) { mgl.glLineWidth(a); }
    public void glLineWidthx(int a) { mgl.glLineWidthx(a); }
    /**
     * duplicate() gives the read its own position, so the caller's buffer position is left
     * unchanged; 16 floats are read from that position.
     */
    public void glLoadMatrixf(FloatBuffer a) { mgl.glLoadMatrixf(a); a.duplicate().get(current(mMatrixMode), 0, 16); }
    public void glLoadMatrixx(int[] a, int b) { mgl.glLoadMatrixx(a, b); }
    public void glLoadMatrixx(IntBuffer a) { mgl.glLoadMatrixx(a); }
    public void glLogicOp(int a) { mgl.glLogicOp(a); }
    public void glMaterialf(int a, int b, float c) { mgl.glMaterialf(a, b, c); }
    public void glMaterialfv(int a, int b, float[] c, int d) { mgl.glMaterialfv(a, b, c, d); }
    public void glMaterialfv(int a, int b, FloatBuffer c) { mgl.glMaterialfv(a, b, c); }
    public void glMaterialx(int a, int b, int c) { mgl.glMaterialx(a, b, c); }
    public void glMaterialxv(int a, int b, int[] c, int d) { mgl.glMaterialxv(a, b, c, d); }
    public void glMaterialxv(int a, int b, IntBuffer c) { mgl.glMaterialxv(a, b, c); }
    /**
     * The 16 floats go into the operand half of mTemp and are then multiplied in, as in the array
     * form.
     */
    public void glMultMatrixf(FloatBuffer a) { mgl.glMultMatrixf(a); a.duplicate().get(mTemp, 16, 16); multiply(mTemp, 16); }
    public void glMultMatrixx(int[] a, int b) { mgl.glMultMatrixx(a, b); }
    public void glMultMatrixx(IntBuffer a) { mgl.glMultMatrixx(a); }
    public void glMultiTexCoord4f(int a, float b, float c, float d, float e) { mgl.glMultiTexCoord4f(a, b, c, d, e); }
    public void glMultiTexCoord4x(int a, int b, int c, int d, int e) { mgl.glMultiTexCoord4x(a, b, c, d, e); }
    public void glNormal3f(float a, float b, float c) { mgl.glNormal3f(a, b, c); }
    public void glNormal3x(int a, int b, int c) { mgl.glNormal3x(a, b, c); }
    public void glNormalPointer(int a, int b, Buffer c) { mgl.glNormalPointer(a, b, c); }
    public void glOrthox(int a, int b, int c, int d, int e, int f) { mgl.glOrthox(a, b, c, d, e, f); }
    public void glPixelStorei(int a, int b) { mgl.glPixelStorei(a, b); }
    public void glPointSize(float a) { mgl.glPointSize(a); }
    public void glPointSizex(int a) { mgl.glPointSizex(a); }
    public void glPolygonOffset(float a, float b) { mgl.glPolygonOffset(a, b); }
    public void glPolygonOffsetx(int a, int b) { mgl.glPolygonOffsetx(a, b); }
    /**
     * Reads pixels from GL's framebuffer; the tracked matrices play no part.
     */
    public void glReadPixels(int a, int b, int c, int d, int e, int f, Buffer g) { mgl.glReadPixels(a, b, c, d, e, f, g); }
    public void glRotatex(int a, int b, int c, int d) { mgl.glRotatex(a, b, c, d); }
    public void glSampleCoverage(float a, boolean b) { mgl.glSampleCoverage(a, b); }
    public void glSampleCoveragex(int a, boolean b) { mgl.glSampleCoveragex(a, b); }
    public void glScalex(int a, int b, int c) { mgl.glScalex(a, b, c); }
    public void glScissor(int a, int b, int c, int d) { mgl.glScissor(a, b, c, d); }
    public void glShadeModel(int a) { mgl.glShadeModel(a); }
    public void glStencilFunc(int a, int b, int c) { mgl.glStencilFunc(a, b, c); }
    public void glStencilMask(int a) { mgl.glStencilMask(a); }
    public void glStencilOp(int a, int b, int c) { mgl.glStencilOp(a, b, c); }
    public void glTexCoordPointer(int a, int b, int c, Buffer d) { mgl.glTexCoordPointer(a, b, c, d); }
    public void glTexEnvf(int a, int b, float c) { mgl.glTexEnvf(a, b, c); }
    public void glTexEnvfv(int a, int b, float[] c, int d) { mgl.glTexEnvfv(a, b, c, d); }
    public void glTexEnvfv(int a, int b, FloatBuffer c) { mgl.glTexEnvfv(a, b, c); }
    public void glTexEnvx(int a, int b, int c) { mgl.glTexEnvx(a, b, c); }
    public void glTexEnvxv(int a, int b, int[] c, int d) { mgl.glTexEnvxv(a, b, c, d); }
    public void glTexEnvxv(int a, int b, IntBuffer c) { mgl.glTexEnvxv(a, b, c); }
    public void glTexImage2D(int a, int b, int c, int d, int e, int f, int g, int h, Buffer i) { mgl.glTexImage2D(a, b, c, d, e, f, g, h, i); }
    public void glTexParameterf(int a, int b, float c) { mgl.glTexParameterf(a, b, c); }
    public void glTexParameterx(int a, int b, int c) { mgl.glTexParameterx(a, b, c); }
    public void glTexSubImage2D(int a, int b, int c, int d, int e, int f, int g, int h, Buffer i) { mgl.glTexSubImage2D(a, b, c, d, e, f, g, h, i); }
    public void glTranslatex(int a, int b, int c) { mgl.glTranslatex(a, b, c); }
    public void glVertexPointer(int a, int b, int c, Buffer d) { mgl.glVertexPointer(a, b, c, d); }
    /**
     * The viewport is not tracked, so whoever turns the matrices from getMatrix into window points
     * must know the viewport separately.
     */
    public void glViewport(int a, int b, int c, int d) { mgl.glViewport(a, b, c, d); }
    /**
     * Each GL11 method casts the wrapped object when called, so it throws ClassCastException only
     * when called on a GL that does not implement GL11.
     */
    public void glGetPointerv(int a, Buffer[] b) { ((GL11) mgl).glGetPointerv(a, b); }
    public void glBindBuffer(int a, int b) { ((GL11) mgl).glBindBuffer(a, b); }
    public void glBufferData(int a, int b, Buffer c, int d) { ((GL11) mgl).glBufferData(a, b, c, d); }
    public void glBufferSubData(int a, int b, int c, Buffer d) { ((GL11) mgl).glBufferSubData(a, b, c, d); }
    public void glClipPlanef(int a, float[] b, int c) { ((GL11) mgl).glClipPlanef(a, b, c); }
    public void glClipPlanef(int a, FloatBuffer b) { ((GL11) mgl).glClipPlanef(a, b); }
    public void glClipPlanex(int a, int[] b, int c) { ((GL11) mgl).glClipPlanex(a, b, c); }
    public void glClipPlanex(int a, IntBuffer b) { ((GL11) mgl).glClipPlanex(a, b); }
    public void glColor4ub(byte a, byte b, byte c, byte d) { ((GL11) mgl).glColor4ub(a, b, c, d); }
    public void glColorPointer(int a, int b, int c, int d) { ((GL11) mgl).glColorPointer(a, b, c, d); }
    public void glDeleteBuffers(int a, int[] b, int c) { ((GL11) mgl).glDeleteBuffers(a, b, c); }
    public void glDeleteBuffers(int a, IntBuffer b) { ((GL11) mgl).glDeleteBuffers(a, b); }
    /**
     * The int form takes an offset into the bound element buffer, not a client-side Buffer.
     */
    public void glDrawElements(int a, int b, int c, int d) { ((GL11) mgl).glDrawElements(a, b, c, d); }
    public void glGenBuffers(int a, int[] b, int c) { ((GL11) mgl).glGenBuffers(a, b, c); }
    public void glGenBuffers(int a, IntBuffer b) { ((GL11) mgl).glGenBuffers(a, b); }
    public void glGetBooleanv(int a, boolean[] b, int c) { ((GL11) mgl).glGetBooleanv(a, b, c); }
    public void glGetBooleanv(int a, IntBuffer b) { ((GL11) mgl).glGetBooleanv(a, b); }
    public void glGetBufferParameteriv(int a, int b, int[] c, int d) { ((GL11) mgl).glGetBufferParameteriv(a, b, c, d); }
    public void glGetBufferParameteriv(int a, int b, IntBuffer c) { ((GL11) mgl).glGetBufferParameteriv(a, b, c); }
    public void glGetClipPlanef(int a, float[] b, int c) { ((GL11) mgl).glGetClipPlanef(a, b, c); }
    public void glGetClipPlanef(int a, FloatBuffer b) { ((GL11) mgl).glGetClipPlanef(a, b); }
    public void glGetClipPlanex(int a, int[] b, int c) { ((GL11) mgl).glGetClipPlanex(a, b, c); }
    public void glGetClipPlanex(int a, IntBuffer b) { ((GL11) mgl).glGetClipPlanex(a, b); }
    public void glGetFixedv(int a, int[] b, int c) { ((GL11) mgl).glGetFixedv(a, b, c); }
    public void glGetFixedv(int a, IntBuffer b) { ((GL11) mgl).glGetFixedv(a, b); }
    /**
     * Returns GL's real values, which include any fixed-point matrix changes that getMatrix does
     * not see.
     */
    public void glGetFloatv(int a, float[] b, int c) { ((GL11) mgl).glGetFloatv(a, b, c); }
    public void glGetFloatv(int a, FloatBuffer b) { ((GL11) mgl).glGetFloatv(a, b); }
    public void glGetLightfv(int a, int b, float[] c, int d) { ((GL11) mgl).glGetLightfv(a, b, c, d); }
    public void glGetLightfv(int a, int b, FloatBuffer c) { ((GL11) mgl).glGetLightfv(a, b, c); }
    public void glGetLightxv(int a, int b, int[] c, int d) { ((GL11) mgl).glGetLightxv(a, b, c, d); }
    public void glGetLightxv(int a, int b, IntBuffer c) { ((GL11) mgl).glGetLightxv(a, b, c); }
    public void glGetMaterialfv(int a, int b, float[] c, int d) { ((GL11) mgl).glGetMaterialfv(a, b, c, d); }
    public void glGetMaterialfv(int a, int b, FloatBuffer c) { ((GL11) mgl).glGetMaterialfv(a, b, c); }
    public void glGetMaterialxv(int a, int b, int[] c, int d) { ((GL11) mgl).glGetMaterialxv(a, b, c, d); }
    public void glGetMaterialxv(int a, int b, IntBuffer c) { ((GL11) mgl).glGetMaterialxv(a, b, c); }
    public void glGetTexEnviv(int a, int b, int[] c, int d) { ((GL11) mgl).glGetTexEnviv(a, b, c, d); }
    public void glGetTexEnviv(int a, int b, IntBuffer c) { ((GL11) mgl).glGetTexEnviv(a, b, c); }
    public void glGetTexEnvxv(int a, int b, int[] c, int d) { ((GL11) mgl).glGetTexEnvxv(a, b, c, d); }
    public void glGetTexEnvxv(int a, int b, IntBuffer c) { ((GL11) mgl).glGetTexEnvxv(a, b, c); }
    public void glGetTexParameterfv(int a, int b, float[] c, int d) { ((GL11) mgl).glGetTexParameterfv(a, b, c, d); }
    public void glGetTexParameterfv(int a, int b, FloatBuffer c) { ((GL11) mgl).glGetTexParameterfv(a, b, c); }
    public void glGetTexParameteriv(int a, int b, int[] c, int d) { ((GL11) mgl).glGetTexParameteriv(a, b, c, d); }
    public void glGetTexParameteriv(int a, int b, IntBuffer c) { ((GL11) mgl).glGetTexParameteriv(a, b, c); }
    public void glGetTexParameterxv(int a, int b, int[] c, int d) { ((GL11) mgl).glGetTexParameterxv(a, b, c, d); }
    public void glGetTexParameterxv(int a, int b, IntBuffer c) { ((GL11) mgl).glGetTexParameterxv(a, b, c); }
    public boolean glIsBuffer(int a) { return ((GL11) mgl).glIsBuffer(a); }
    /**
     * Asks the wrapped GL directly; no capability state is kept here.
     */
    public boolean glIsEnabled(int a) { return ((GL11) mgl).glIsEnabled(a); }
    public boolean glIsTexture(int a) { return ((GL11) mgl).glIsTexture(a); }
    public void glNormalPointer(int a, int b, int c) { ((GL11) mgl).glNormalPointer(a, b, c); }
    public void glPointParameterf(int a, float b) { ((GL11) mgl).glPointParameterf(a, b); }
    public void glPointParameterfv(int a, float[] b, int c) { ((GL11) mgl).glPointParameterfv(a, b, c); }
    public void glPointParameterfv(int a, FloatBuffer b) { ((GL11) mgl).glPointParameterfv(a, b); }
    public void glPointParameterx(int a, int b) { ((GL11) mgl).glPointParameterx(a, b); }
    public void glPointParameterxv(int a, int[] b, int c) { ((GL11) mgl).glPointParameterxv(a, b, c); }
    public void glPointParameterxv(int a, IntBuffer b) { ((GL11) mgl).glPointParameterxv(a, b); }
    public void glPointSizePointerOES(int a, int b, Buffer c) { ((GL11) mgl).glPointSizePointerOES(a, b, c); }
    public void glTexCoordPointer(int a, int b, int c, int d) { ((GL11) mgl).glTexCoordPointer(a, b, c, d); }
    public void glTexEnvi(int a, int b, int c) { ((GL11) mgl).glTexEnvi(a, b, c); }
    public void glTexEnviv(int a, int b, int[] c, int d) { ((GL11) mgl).glTexEnviv(a, b, c, d); }
    public void glTexEnviv(int a, int b, IntBuffer c) { ((GL11) mgl).glTexEnviv(a, b, c); }
    public void glTexParameterfv(int a, int b, float[] c, int d) { ((GL11) mgl).glTexParameterfv(a, b, c, d); }
    public void glTexParameterfv(int a, int b, FloatBuffer c) { ((GL11) mgl).glTexParameterfv(a, b, c); }
    public void glTexParameteri(int a, int b, int c) { ((GL11) mgl).glTexParameteri(a, b, c); }
    public void glTexParameteriv(int a, int b, int[] c, int d) { ((GL11) mgl).glTexParameteriv(a, b, c, d); }
    public void glTexParameteriv(int a, int b, IntBuffer c) { ((GL11) mgl).glTexParameteriv(a, b, c); }
    public void glTexParameterxv(int a, int b, int[] c, int d) { ((GL11) mgl).glTexParameterxv(a, b, c, d); }
    public void glTexParameterxv(int a, int b, IntBuffer c) { ((GL11) mgl).glTexParameterxv(a, b, c); }
    /**
     * The int form gives an offset into the bound array buffer instead of a client-side Buffer.
     */
    public void glVertexPointer(int a, int b, int c, int d) { ((GL11) mgl).glVertexPointer(a, b, c, d); }
    /**
     * Each GL11Ext method casts the wrapped object the same way, throwing ClassCastException only
     * on a GL without that extension interface.
     */
    public void glCurrentPaletteMatrixOES(int a) { ((GL11Ext) mgl).glCurrentPaletteMatrixOES(a); }
    public void glDrawTexfOES(float a, float b, float c, float d, float e) { ((GL11Ext) mgl).glDrawTexfOES(a, b, c, d, e); }
    public void glDrawTexfvOES(float[] a, int b) { ((GL11Ext) mgl).glDrawTexfvOES(a, b); }
    public void glDrawTexfvOES(FloatBuffer a) { ((GL11Ext) mgl).glDrawTexfvOES(a); }
    public void glDrawTexiOES(int a, int b, int c, int d, int e) { ((GL11Ext) mgl).glDrawTexiOES(a, b, c, d, e); }
    public void glDrawTexivOES(int[] a, int b) { ((GL11Ext) mgl).glDrawTexivOES(a, b); }
    public void glDrawTexivOES(IntBuffer a) { ((GL11Ext) mgl).glDrawTexivOES(a); }
    public void glDrawTexsOES(short a, short b, short c, short d, short e) { ((GL11Ext) mgl).glDrawTexsOES(a, b, c, d, e); }
    public void glDrawTexsvOES(short[] a, int b) { ((GL11Ext) mgl).glDrawTexsvOES(a, b); }
    public void glDrawTexsvOES(ShortBuffer a) { ((GL11Ext) mgl).glDrawTexsvOES(a); }
    public void glDrawTexxOES(int a, int b, int c, int d, int e) { ((GL11Ext) mgl).glDrawTexxOES(a, b, c, d, e); }
    public void glDrawTexxvOES(int[] a, int b) { ((GL11Ext) mgl).glDrawTexxvOES(a, b); }
    public void glDrawTexxvOES(IntBuffer a) { ((GL11Ext) mgl).glDrawTexxvOES(a); }
    /**
     * GL copies its own model view into the current palette matrix; the tracked model view array
     * stays unchanged.
     */
    public void glLoadPaletteFromModelViewMatrixOES() { ((GL11Ext) mgl).glLoadPaletteFromModelViewMatrixOES(); }
    public void glMatrixIndexPointerOES(int a, int b, int c, Buffer d) { ((GL11Ext) mgl).glMatrixIndexPointerOES(a, b, c, d); }
    public void glMatrixIndexPointerOES(int a, int b, int c, int d) { ((GL11Ext) mgl).glMatrixIndexPointerOES(a, b, c, d); }
    /**
     * Pointer setup only, with no effect on the tracked matrices, like the rest of the forwarding
     * methods.
     */
    public void glWeightPointerOES(int a, int b, int c, Buffer d) { ((GL11Ext) mgl).glWeightPointerOES(a, b, c, d); }
    public void glWeightPointerOES(int a, int b, int c, int d) { ((GL11Ext) mgl).glWeightPointerOES(a, b, c, d); }
}
