package com.jalnetec.ui.nav.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import com.jalnetec.app.util.log.NimProfiler;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.DataPolyLine;
import com.jalnetec.nb.data.DataVectorTile;
import com.jalnetec.nb.data.Location;
import com.jalnetec.nb.data.SpeedCameraPlace;
import com.jalnetec.nb.navigation.ITrip;
import com.jalnetec.nb.navigation.NavManeuver;
import com.jalnetec.pal.gps.GPSPosition;
import com.jalnetec.ui.nav.android.util.LabelMaker;
import com.jalnetec.ui.nav.android.util.Projector;
import com.jalnetec.ui.nav.android.util.Texture;
import com.jalnetec.util.MathVector;
import com.jalnetec.util.Spatial;
import com.alvedor.ADR6300.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * This is an implementation of the GLSurfaceView.Renderer interface.
 */
public class NavViewRenderer implements GLSurfaceView.Renderer {
    /**
     * This routine lets the renderer know what it should render.
     * 
     * @param trip
     *            to render. null to not render anything.
     * @param view_mode
     *            the said view mode
     * @param perspective
     *            the perspective of the view (2 for 2D, 3 for 3D).
     * @param maneuver
     *            the maneuver_number to display.
     */
    public void setStatus(ITrip trip, int view_mode, int perspective,
            int maneuver) {
        // Values are only stored here; nothing is drawn until onDrawFrame runs again and reads
        // them.
        this.trip = trip;
        this.viewMode = view_mode;
        this.perspective = perspective;
        this.manueverNumber = maneuver;
    }

    // initTexture() is called to setup all the basic texture objects.
    private final void initTexture(GL10 gl) {
        // When textures already exist, as after the surface is recreated, the old GL texture names
        // are deleted before new ones are made from the same bitmaps.
        if(textureInitialized) {
            for (int i = 0; i < NUMBER_ICONS; i++) {
                gl.glDeleteTextures(1, new int[] { texture[i].textureId }, 0);
            }
        }

        // One Texture per icon slot, built from the bitmaps decoded in the constructor; the ICON_
        // constants index both arrays.
        for (int i = 0; i < NUMBER_ICONS; i++) {
            texture[i] = new Texture(gl, textureBmp[i]);
        }
        
        // The LabelMaker is created once with a 1024 by 32 texture and then reused; on later
        // surfaces its GL resources are shut down before being initialized on the new context.
        if (mLabels != null) {
            // Free the old labels
            mLabels.shutdown(gl);
        } else {
            // Make the labels if necessary
            mLabels = new LabelMaker(true, LABEL_TEXTURE_WIDTH, LABEL_TEXTURE_HEIGHT);
        }
        mLabels.initialize(gl);

        // Tells the next initTexture call and shutdown that texture names exist and must be
        // deleted.
        textureInitialized = true;
    }

    // draw tiles
    private final void drawTiles() {
        // multipass tile drawing so that roads can be outlined
        for (int pass = 0; pass < 2; pass++) {
            // Both passes visit the whole tile index range from status at zoom status.tz, so the
            // pass 0 fills and outlines of every tile are drawn before any pass 1 road fill, and a
            // road fill can cover the outline of a neighbouring tile.
            for (int i = status.min_tx; i <= status.max_tx; i++) {
                for (int j = status.min_ty; j <= status.max_ty; j++) {
                    // isTileVisible projects the tile corners with mProjector1, whose matrices
                    // onDrawFrame captures before tiles are drawn.
                    if (!isTileVisible(i, j)) {
                        continue;
                    }
                    // A null tile is skipped, leaving the background visible in its place.
                    DataVectorTile ptile = trip.getVectorMapInfo().getTile(i,
                            j, status.tz, true, 1);
                    if (ptile != null) {
                        drawTile(ptile, pass);
                    }
                }
            }
        }
        return;
    }

    // draw tile
    private final void drawTile(DataVectorTile ptile,
            final int pass) {
        // The converted drawing form is cached on the tile in drawingData, so convertTile runs
        // once per tile and later passes and frames reuse its vertex buffer.
        DrawingTile mdraw = (DrawingTile) ptile.drawingData;
        if (mdraw == null) {
            mdraw = new DrawingTile();
            mdraw.convertTile(status, ptile, config);
            ptile.drawingData = mdraw;

        }
        gl.glPushMatrix();
        // Tile vertices are relative to the tile origin (mX, mY); the translation is the Mercator
        // difference to the current map position multiplied by 65536, the same scale used for
        // world coordinates in debugTile.
        gl.glTranslatef((float) ((mdraw.mX - status.m_mappos_x) * 65536.0),
                (float) ((mdraw.mY - status.m_mappos_y) * 65536.0), 0);

        // mProjector2 captures the matrices including this tile's translation, so the label
        // placement below can project tile-relative vertices straight to screen pixels.
        mProjector2.getCurrentProjection(gl);
        mProjector2.getCurrentModelView(gl);

        // One vertex buffer holds both area triangles and road strips; each draw call picks its
        // range by first vertex index and vertex count.
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, mdraw.vertexBuffer);
        // Areas are filled only on pass 0, before any road outline of this tile.
        if (pass == 0) { // Fill polygons
            for (int i = 0; i < mdraw.areas.length; i++) {
                DrawingArea marea = mdraw.areas[i];
                if (marea == null) {
                    continue;
                }
                DrawingColor mclr = marea.areaFormat.color;
                // glColor4x takes 16.16 fixed-point components, where 65536 is full intensity.
                gl.glColor4x(mclr.r, mclr.g, mclr.b, mclr.a);
                gl.glDrawArrays(GL10.GL_TRIANGLES, marea.vertexIndex,
                        marea.vertexCount);
            }
        }
        // Draw all roads: outlines on pass 0, fill on pass 1
        for (int priority = 1; priority <= 7; priority++) {
            // Roads are drawn by ascending priority from 1 to 7, so a higher number paints over a
            // lower one; a road with a priority outside 1 to 7 is never drawn.
            for (int i = 0; i < mdraw.roads.length; i++) {
                DrawingRoad mroad = mdraw.roads[i];
                if (mroad.priority != priority) {
                    continue;
                }
                if (pass == 0) {
                    DrawingColor mclr = mroad.roadFormat.getOutlineColor();
                    int strips = mroad.bgVertexIndexes.length;
                    gl.glColor4x(mclr.r, mclr.g, mclr.b, mclr.a);
                    for (int j = 0; j < strips; j++) {
                        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP,
                                mroad.bgVertexIndexes[j],
                                mroad.bgVertexCounts[j]);
                    }
                } else if (pass == 1) {
                    DrawingColor mclr = mroad.roadFormat.getColor();
                    int strips = mroad.fgVertexIndexes.length;
                    gl.glColor4x(mclr.r, mclr.g, mclr.b, mclr.a);
                    for (int j = 0; j < strips; j++) {
                        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP,
                                mroad.fgVertexIndexes[j],
                                mroad.fgVertexCounts[j]);
                        // Only labels already queued in status.labels by addRoadLabels can be
                        // placed here; findRoadLabel calls compareTo on mroad.label, so the road
                        // label text must not be null.
                        RoadLabel mlabel = findRoadLabel(mroad.label);
                        if (mlabel != null && !mlabel.placed) {
                            // Each vertex of the strip is tried in order as the label anchor until
                            // one gives a placement fully on screen that overlaps no placed label.
                            for (int m = 0; m < mroad.fgVertexCounts[j]; m++) {
                                // Vertices are two floats each, so vertex k starts at float 2k;
                                // for example strip start 10 and m = 3 read floats 26 and 27.
                                int i1 = (mroad.fgVertexIndexes[j] + m) * 2;
                                mScratch[0] = mdraw.vertexBuffer.get(i1);
                                mScratch[1] = mdraw.vertexBuffer.get(i1 + 1);
                                // z = 0 and w = 1 form a homogeneous point; project writes the
                                // screen result from mScratch[4] on.
                                mScratch[2] = 0.0f;
                                mScratch[3] = 1.0f;
                                mProjector2.project(mScratch, 0, mScratch,
                                        4);
                                placeLabel(mlabel, (int) mScratch[4],
                                        (int) mScratch[5]);
                                if (mlabel.placed) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Restores the modelview matrix pushed before this tile's translation, so the next tile
        // starts from the frame's rotated view.
        gl.glPopMatrix();
    }

    // debug
    private final void debugTile(int tx, int ty, int tbd_debug_type) {
        // Tile edges in Mercator units at zoom tz; the calls with 0 give the origin corner and
        // those with 1 give the opposite corner used below.
        float mX = DrawingTile.tileToMercatorX(tx, 0, tz);
        float mY = DrawingTile.tileToMercatorY(ty, 0, tz);
        ByteBuffer bb;
        FloatBuffer vtxBuffer;
        // Room for ten floats (five points), which the border case needs; the filled cases use the
        // first eight.
        bb = ByteBuffer.allocateDirect(40); // float is 4 bytes, 10 float * 4 =
        // 40
        bb.order(ByteOrder.nativeOrder());
        vtxBuffer = bb.asFloatBuffer();
        gl.glPushMatrix();

        gl.glTranslatef((float) ((mX - status.m_mappos_x) * 65536.0),
                (float) ((mY - status.m_mappos_y) * 65536.0), 0.0f);

        // Filled cases give the four corners as origin, (0, dy), (dx, 0), (dx, dy), which a
        // triangle strip covers as two triangles.
        if (tbd_debug_type == 1) { // red filled tile
            vtxBuffer.put((float) 0.0f);
            vtxBuffer.put((float) 0.0f);
            vtxBuffer.put((float) 0.0f);
            vtxBuffer.put((DrawingTile.tileToMercatorY(ty, 1, tz) - mY) * 65536.0f);
            vtxBuffer.put((DrawingTile.tileToMercatorX(tx, 1, tz) - mX) * 65536.0f);
            vtxBuffer.put((float) 0.0f);
            vtxBuffer.put((DrawingTile.tileToMercatorX(tx, 1, tz) - mX) * 65536.0f);
            vtxBuffer.put((DrawingTile.tileToMercatorY(ty, 1, tz) - mY) * 65536.0f);
            vtxBuffer.position(0);
            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vtxBuffer);
            gl.glColor4x(65536, 0, 0, 65536);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        } else if (tbd_debug_type == 2) { // green filled tile
            vtxBuffer.put((float) 0.0f);
            vtxBuffer.put((float) 0.0f);
            vtxBuffer.put((float) 0.0f);
            vtxBuffer.put((DrawingTile.tileToMercatorY(ty, 1, tz) - mY) * 65536.0f);
            vtxBuffer.put((DrawingTile.tileToMercatorX(tx, 1, tz) - mX) * 65536.0f);
            vtxBuffer.put((float) 0.0f);
            vtxBuffer.put((DrawingTile.tileToMercatorX(tx, 1, tz) - mX) * 65536.0f);
            vtxBuffer.put((DrawingTile.tileToMercatorY(ty, 1, tz) - mY) * 65536.0f);
            vtxBuffer.position(0);
            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vtxBuffer);
            gl.glColor4x(0, 65536, 0, 65536);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        } else if (tbd_debug_type == 3) { // tile border lines
            vtxBuffer.put((float) 0.0f);
            vtxBuffer.put((float) 0.0f);
            vtxBuffer.put((float) 0.0f);
            vtxBuffer.put((DrawingTile.tileToMercatorY(ty, 1, tz) - mY) * 65536.0f);
            vtxBuffer.put((DrawingTile.tileToMercatorX(tx, 1, tz) - mX) * 65536.0f);
            vtxBuffer.put((DrawingTile.tileToMercatorY(ty, 1, tz) - mY) * 65536.0f);
            vtxBuffer.put((DrawingTile.tileToMercatorX(tx, 1, tz) - mX) * 65536.0f);
            vtxBuffer.put((float) 0.0f);
            vtxBuffer.put((float) 0.0f);
            vtxBuffer.put((float) 0.0f);
            vtxBuffer.position(0);
            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vtxBuffer);
            gl.glColor4x(65536, 65536, 65536, 4096);
            gl.glDrawArrays(GL10.GL_LINES, 0, 2);
            gl.glDrawArrays(GL10.GL_LINES, 1, 2);
            gl.glDrawArrays(GL10.GL_LINES, 2, 2);
            gl.glDrawArrays(GL10.GL_LINES, 3, 2);
        }
        gl.glPopMatrix();
    }

    // To know if a tile's four lines's projection show on screen
    private final boolean isTileVisible(int tx, int ty) {
        // Corners are built as homogeneous world points (x, y, 0, 1) in the order origin, +x,
        // +x+y, +y, so consecutive corners, and the last with the first, form the tile edges.
        float[] tempVector = new float[16];
        float[] screenVector = new float[12];
        tempVector[0] = status.mercatorXToWc(DrawingTile.tileToMercatorX(tx, 0, tz)); //x
        tempVector[1] = status.mercatorYToWc(DrawingTile.tileToMercatorY(ty, 0, tz));//y
        tempVector[2] = 0;
        tempVector[3] = 1;
        tempVector[4] = status.mercatorXToWc(DrawingTile.tileToMercatorX(tx, 1, tz)); //x
        tempVector[5] = tempVector[1];//y
        tempVector[6] = 0;
        tempVector[7] = 1;
        tempVector[8] = tempVector[4];
        tempVector[9] = status.mercatorYToWc(DrawingTile.tileToMercatorY(ty, 1, tz));
        tempVector[10] = 0;
        tempVector[11] = 1;
        tempVector[12] = tempVector[0];
        tempVector[13] = tempVector[9];
        tempVector[14] = 0;
        tempVector[15] = 1;
        // Each corner is projected into three floats of screenVector, so corner k's screen x and y
        // are at 3k and 3k + 1.
        mProjector1.project(tempVector, 0, screenVector, 0);
        mProjector1.project(tempVector, 4, screenVector, 3);
        mProjector1.project(tempVector, 8, screenVector, 6);
        mProjector1.project(tempVector, 12, screenVector, 9);

        // A tile counts as visible as soon as any corner lands on screen; otherwise each edge is
        // tested against the screen borders to catch tiles that cross the screen with every corner
        // outside.
        if (insideScreen((int) screenVector[0], (int) screenVector[1])
                || insideScreen((int) screenVector[3], (int) screenVector[4])
                || insideScreen((int) screenVector[6], (int) screenVector[7])
                || insideScreen((int) screenVector[9], (int) screenVector[10])) {
            return true;
        }

        // For each edge the four tests are: reaching x = 0 and x = width with y between 0 and
        // height, and reaching y = 0 and y = height with x between 0 and width.
        if (isLinesIntersectX(screenVector[0], screenVector[1],
                screenVector[3], screenVector[4], 0, 0, height)
                || isLinesIntersectX(screenVector[0], screenVector[1],
                        screenVector[3], screenVector[4], width, 0, height)
                || isLinesIntersectY(screenVector[0], screenVector[1],
                        screenVector[3], screenVector[4], 0, 0, width)
                || isLinesIntersectY(screenVector[0], screenVector[1],
                        screenVector[3], screenVector[4], height, 0, width)) {
            return true;
        }
        if (isLinesIntersectX(screenVector[3], screenVector[4],
                screenVector[6], screenVector[7], 0, 0, height)
                || isLinesIntersectX(screenVector[3], screenVector[4],
                        screenVector[6], screenVector[7], width, 0, height)
                || isLinesIntersectY(screenVector[3], screenVector[4],
                        screenVector[6], screenVector[7], 0, 0, width)
                || isLinesIntersectY(screenVector[3], screenVector[4],
                        screenVector[6], screenVector[7], height, 0, width)) {
            return true;
        }
        if (isLinesIntersectX(screenVector[6], screenVector[7],
                screenVector[9], screenVector[10], 0, 0, height)
                || isLinesIntersectX(screenVector[6], screenVector[7],
                        screenVector[9], screenVector[10], width, 0, height)
                || isLinesIntersectY(screenVector[6], screenVector[7],
                        screenVector[9], screenVector[10], 0, 0, width)
                || isLinesIntersectY(screenVector[6], screenVector[7],
                        screenVector[9], screenVector[10], height, 0, width)) {
            return true;
        }
        if (isLinesIntersectX(screenVector[9], screenVector[10],
                screenVector[0], screenVector[1], 0, 0, height)
                || isLinesIntersectX(screenVector[9], screenVector[10],
                        screenVector[0], screenVector[1], width, 0, height)
                || isLinesIntersectY(screenVector[9], screenVector[10],
                        screenVector[0], screenVector[1], 0, 0, width)
                || isLinesIntersectY(screenVector[9], screenVector[10],
                        screenVector[0], screenVector[1], height, 0, width)) {
            return true;
        }
        return false;
    }

    // Test if a point is inside the screen.
    private final boolean insideScreen(int x, int y) {
        // Bounds are inclusive, so points on the border such as (0, 0) or (width, height) count as
        // inside.
        return x < 0 || x > width || y < 0 || y > height ? false : true;
    }

    // Test if two lines's projection have a crossPoint with X axias
    // x0 & y0 - first point coords
    // x1 & y1 - second point coords
    // y2 & y3 - limits at y axis when line at x axis direction
    private final boolean isLinesIntersectX(float x0, float y0, float x1,
            float y1, float x2, float y2, float y3) {
        // A vertical line (x0 == x1) meets x = x2 only when it lies exactly on it; otherwise y at
        // x2 is found on the whole line through both points, for example (0,0) to (10,10) at x2 =
        // 5 gives y = 5. The limits may come in either order, hence the two range checks.
        if (x0 == x1) {
            return x0 == x2;
        } else {
            float y = (x2 - x0) * (y1 - y0) / (x1 - x0) + y0;
            return (y >= y2 && y <= y3) || (y >= y3 && y <= y2);
        }
    }

    // Test if two lines's projection have a crossPoint with Y axias
    // x0 & y0 - first point coords
    // x1 & y1 - second point coords
    // x2 & x3 - limits at x axis when line at y axis direction
    private final boolean isLinesIntersectY(float x0, float y0, float x1,
            float y1, float y2, float x2, float x3) {
        // Mirrors isLinesIntersectX: a horizontal line meets y = y2 only when equal; otherwise x
        // at y2 is interpolated, for example (0,0) to (10,20) at y2 = 10 gives x = 5.
        if (y0 == y1) {
            return y0 == y2;
        } else {
            float x = (y2 - y0) * (x1 - x0) / (y1 - y0) + x0;
            return (x >= x2 && x <= x3) || (x >= x3 && x <= x2);
        }
    }

    // Get Maneuver Points' Polyline for highlighting the route myRoutePolylines
    private final void getRoutePolyline() {
        // Adds to routePloylines the polylines of the maneuvers from the closest maneuver through
        // the last that touch the visible box; onDrawFrame clears the list first and
        // drawRouteHighlight draws it.
        int nm = trip.getRouteInfo().getManeuverCount();

        int sm = (trip.getNavigationState().getCurrRoutePos()
                .getClosestManeuver());
        // With no closest maneuver (-1), or in view mode 4, collection starts at maneuver 0 so the
        // whole route is considered.
        if (sm == -1 || viewMode == 4) {
            sm = 0;
        }
        for (int n = sm; n < nm; n++) {
            NavManeuver pmaneuver = trip.getRouteInfo().getManeuver(n);
            if (pmaneuver == null) {
                continue;
            }
            DataPolyLine ppoly = pmaneuver.getDataPolyLine();
            // Polylines outside the visible latitude/longitude bounds in status, allowing a margin
            // of .003, are left out.
            if (!ppoly.isInRect(status.min_lat[0], status.min_lon[0],
                    status.max_lat[0], status.max_lon[0], .003)) {
                continue;
            }
            routePloylines.add(pmaneuver.getDataPolyLine());
        }
    }

    // drawRouteHighlight() draws the route highlight along the visible
    // maneuver polylines.
    private final void drawRouteHighlight() {
        NimProfiler.enter("drawRouteHighlight()");

        DrawingColor pclr;
        // Ferry status 0 selects the ferry highlight color, the same test onDrawFrame uses for the
        // ferry background.
        if (trip.getNavigationState().getFerryStatus() == 0) {
            pclr = config.getFerryRouteHighlightColor();
        } else {
            pclr = config.getRouteHighlightColor();
        }

        // The configured width is doubled and divided by status.cosLatRadius, the same 2 /
        // cosLatRadius factor the maneuver arrows use to turn configured sizes into Mercator
        // units.
        double realw = config.getRouteHighlightWidth() * 2 / status.cosLatRadius;
        for (int n = 0; n < routePloylines.size(); n++) {
            DataPolyLine ppoly = routePloylines.get(n);
            NimProfiler.log("polytotristrip");
            // forward true walks each polyline from its first point; -1.0 sets no length limit,
            // and false leaves last_pt and last_dir unchanged.
            FloatBuffer routeTristripe = routePolylineToTristrip(true, ppoly,
                    realw, -1.0, false);
            if (routeTristripe == null) {
                continue;
            }
            // The builder leaves the buffer position after the last float written, so position / 2
            // is the vertex count; the position is then reset so GL reads from the start.
            int ptsCount = routeTristripe.position() / 2;
            routeTristripe.position(0);
            NimProfiler.log("glColor4x");
            gl.glColor4x(pclr.r, pclr.g, pclr.b, pclr.a);
            NimProfiler.log("glVertexPointer");
            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, routeTristripe);
            // Draw the triangle strip in parts of at most 64 vertexes.
            int start = 0;
            int drawCount = ptsCount;
            while (drawCount > 0) {
                // Each call draws at most 64 vertices; for example 100 vertices draw 0 to 63, then
                // start moves to 62 with 38 left, and one call of 38 covers 62 to 99.
                int i = (drawCount >= 64) ? 64 : drawCount;

                NimProfiler.log("glDrawArrays");
                gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, start, i);
                if (i == drawCount) {
                    break;
                }
                // Consecutive parts share two vertexes so the strip stays
                // continuous.
                start += (i - 2);
                // Moving back two vertices lets the next call repeat the last edge, so no triangle
                // between the two calls is lost.
                drawCount -= (i - 2);
                if (drawCount < 3) {
                    // draw at least the last triangle of the strip
                    start = ptsCount - 3;
                    // If fewer than three vertices would remain, the last call is widened to the
                    // final three vertices so it still forms a triangle.
                    drawCount = 3;
                }
            }
        }
        NimProfiler.exit("drawRouteHighlight()");
    }

    // drawManeuverArrows() loops through all maneuvers' polylines to draw
    // Maneuver Arrow.
    private final void drawManeuverArrows(int nman_current, boolean setup_exclude) {
        // preserve previous path
        int n = trip.getRouteInfo().getManeuverCount() - 2;
        // The loop runs from the second-to-last maneuver down to one before the current one, skips
        // the current one, then draws it last so it lies on top; for example with 10 maneuvers and
        // current 3 the order is 8, 7, 6, 5, 4, 2, then 3.
        int nman_stop = (nman_current > 0) ? nman_current - 1 : nman_current;
        if (nman_stop <= 0)
            nman_stop = 0;

        for (; n >= nman_stop; n--) {
            if (n == nman_current)
                continue;
            drawManeuverArrow(n, nman_current, setup_exclude);
        }
        // draw current arrow last
        drawManeuverArrow(nman_current, nman_current, setup_exclude);
    }

    // drawArrowHead() draws Arrow Head.
    private final void drawArrowHead(double width, double length,
            DrawingColor fillColor, boolean setup_exclude) {
        // Uses last_pt and last_dir left by the most recent routePolylineToTristrip call with
        // calculateArrow true; a zero direction draws no head.
        double mag = Math.sqrt(last_dir.x * last_dir.x + last_dir.y
                * last_dir.y);

        if (mag == 0.0)
            return;

        // The base offset is the direction turned 90 degrees and scaled to half the width, the tip
        // is the direction scaled to the full length; for direction (3,4), width 10 and length 20
        // the base offset is (-4,3) and the tip (12,16).
        double scale = width / (2.0 * mag);
        double basex1 = -last_dir.y * scale;
        double basey1 = last_dir.x * scale;
        scale = length / mag;
        double tipx = last_dir.x * scale;
        double tipy = last_dir.y * scale;

        ByteBuffer bb;
        FloatBuffer vtxBuffer;
        bb = ByteBuffer.allocateDirect(24); // float is 4 bytes, 3 points * 2
        // float * 4 = 24
        bb.order(ByteOrder.nativeOrder());
        vtxBuffer = bb.asFloatBuffer();

        vtxBuffer.put(status.mercatorXToWc(last_pt.x - basex1)); // x1
        vtxBuffer.put(status.mercatorYToWc(last_pt.y - basey1)); // y1
        vtxBuffer.put(status.mercatorXToWc(last_pt.x + basex1)); // x0
        vtxBuffer.put(status.mercatorYToWc(last_pt.y + basey1)); // y0
        vtxBuffer.put(status.mercatorXToWc(last_pt.x + tipx)); // x2
        vtxBuffer.put(status.mercatorYToWc(last_pt.y + tipy)); // y2
        vtxBuffer.position(0);
        gl.glColor4x(fillColor.r, fillColor.g, fillColor.b, fillColor.a);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vtxBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 3);
    }

    // drawManeuverArrow() draws maneuver arrow for each maneuver when route
    // driving.
    // Two passes: first with the frame color, then with the fill color over
    // a narrower arrow.
    private final void drawManeuverArrow(int nman, int nman_current,
            boolean setup_exclude) {
        // Maneuver Arrow Stem
        NavManeuver pmaneuver = trip.getRouteInfo().getManeuver(nman);
        // Maneuvers with incomplete polylines, or outside the visible bounds widened by the
        // configured bounding box buffer, get no arrow.
        if (pmaneuver == null)
            return;
        if (pmaneuver.isPolylineComplete() == false)
            return;
        DataPolyLine ppoly = pmaneuver.getDataPolyLine();
        if (!ppoly.isInRect(status.min_lat[0], status.min_lon[0],
                status.max_lat[0], status.max_lon[0], config
                        .getBoundingBoxBuffer()))
            return;
        // A maneuver command with no arrow format draws nothing.
        ArrowFormat arrow_format = config.getArrowFormat(pmaneuver.getCommand());
        if (arrow_format == null)
            return;
        // The current maneuver, and outside view mode 4 also the one before it, use the
        // current-arrow colors.
        final boolean current = (nman == nman_current || (nman == nman_current - 1 && viewMode != 4));
        DrawingColor clr = current ? config
                .getManArrowCurrentFrameColor() : config
                .getManArrowOtherFrameColor();

        double scale = 2.0 / status.cosLatRadius; // scale for feet per actual pixel.
        double stem_width = config.getRouteHighlightWidth() * scale;
        double merc_before = arrow_format.getManArrowPxBefore() * scale; // stem of arrow expressed on mercator projection
        double merc_after = arrow_format.getManArrowPxAfter() * scale; // stem of arrow expressed on mercator projection
        double head_length = arrow_format.getManArrowHeadLength() * scale; // head of arrow expressed on mercator projection
        double head_width = arrow_format.getManArrowHeadWidth() * scale; // head of arrow expressed on mercator projection

        for (int pass = 0; pass < 2; pass++) {
            if (pass != 0)
                clr = current ? config.getManArrowCurrentFillColor()
                        : config.getManArrowOtherFillColor();

            // Maneuver Arrow Stem Segment #1: polyline of this maneuver
            FloatBuffer arrowBuffer;
            // Segment 1 walks this maneuver's polyline from its last point backwards, limited to
            // merc_before.
            if (!setup_exclude) {
                arrowBuffer = routePolylineToTristrip(false,
                        pmaneuver.getDataPolyLine(), stem_width, merc_before,
                        false);
                if (arrowBuffer != null) {
                    int ptsCount = arrowBuffer.position() / 2;
                    arrowBuffer.position(0);
                    gl.glColor4x(clr.r, clr.g, clr.b, clr.a);
                    gl.glVertexPointer(2, GL10.GL_FLOAT, 0, arrowBuffer);
                    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, ptsCount);
                }
            }

            // Maneuver Arrow Stem Segment #2: polyline after this
            // maneuver(through intersection)
            NavManeuver manNext = trip.getRouteInfo().getManeuver(nman + 1);
            // Segment 2 walks the next maneuver's polyline forward for merc_after; only pass 0
            // records its end point and direction, and the head is drawn on both passes from that
            // recorded tip.
            if (manNext != null && manNext.getDataPolyLine().getNumSegments() > 0) {
                arrowBuffer = routePolylineToTristrip(true, manNext.getDataPolyLine(),
                                     stem_width, merc_after, ((pass == 0) ? true : false));
                if (arrowBuffer != null) {
                    if (!setup_exclude) {
                        int ptsCount = arrowBuffer.position() / 2;
                        arrowBuffer.position(0);
                        gl.glColor4x(clr.r, clr.g, clr.b, clr.a);
                        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, arrowBuffer);
                        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, ptsCount);
                    }
                    drawArrowHead(head_width, head_length, clr,setup_exclude);
                }
            }
            // With setup_exclude no stem is drawn, only the head in the frame color, and the
            // second pass is skipped.
            if (setup_exclude)
                return;
            // Before the fill pass, with s the starting scale: the before length shrinks by s, the
            // after length grows by s, the stem narrows by 2s, and the head length and width
            // shrink by 4s.
            merc_before -= scale;
            merc_after += scale;
            scale += scale;
            stem_width -= scale;
            scale += scale;
            head_length -= scale;
            head_width -= scale;
        }
    }

    // addStartLabel() makes start of route label as the route's stating point.
    private final void addStartLabel() {
        double lat;
        double lon;
        try {
            // A missing origin or location raises NullPointerException, which is caught and adds
            // no start label.
            lat = trip.getRouteInfo().getOrigin().getLocation().getLatitude();
            lon = trip.getRouteInfo().getOrigin().getLocation().getLongitude();
        } catch (NullPointerException npe) {
            return;
        }
        // Origins on or outside the visible bounds are skipped; the comparisons are strict.
        if (lat <= status.min_lat[0] || lat >= status.max_lat[0] || lon <= status.min_lon[0]
                || lon >= status.max_lon[0]) {
            return;
        }

        double[] mercx = new double[1];
        double[] mercy = new double[1];
        Spatial.mercatorForward(lat, lon, mercx, mercy);
        mScratch[0] = status.mercatorXToWc(mercx[0]);
        mScratch[1] = status.mercatorYToWc(mercy[0]);
        mScratch[2] = 0.0f;
        mScratch[3] = 1.0f;
        // mProjector1 holds the full view matrices captured in onDrawFrame, so mScratch[4] and [5]
        // are screen pixels.
        mProjector1.project(mScratch, 0, mScratch, 4);
        float sx = mScratch[4];
        float sy = mScratch[5];
        if (sx < 0 || sx > width || sy < 0 || sy > height) {
            return;
        }

        // The label is queued before placeLabel runs, so the overlap check sees it too, but since
        // it is not yet placed it does not block itself.
        RoadLabel labStart = new RoadLabel(startStr);
        status.labels.addElement(labStart);
        placeLabel(labStart, (int) mScratch[4], (int) mScratch[5]);
    }

    // addCrossStreetsFromManeuvers() puts the cryss streets from maneuvers'
    // polylines into array of labels
    private final void addCrossStreetsFromManeuvers() {
        int currman = trip.getNavigationState().getCurrManeuverNumber();
        // A current maneuver number of -3 is handled as maneuver 0.
        if (currman == -3)
            currman = 0;
        NavManeuver pmaneuver = trip.getRouteInfo().getManeuver(currman);
        if (pmaneuver == null)
            return;

        // Cross streets whose name exactly matches the road of the current maneuver are skipped.
        String pcurrent = pmaneuver.getCurrentRoadInfo().getPrimary();
        int nm = trip.getRouteInfo().getManeuverCount(); // number of maneuvers
        // Limits the walk to the current maneuver and the next; for example current 4 of 10 gives
        // 4 and 5, current 9 of 10 gives only 9.
        nm = Math.min(nm, currman + 2); // at most two maneuvers
        for (int n = currman; n < nm; n++) {
            pmaneuver = trip.getRouteInfo().getManeuver(n);
            // The maneuver's distance minus the current maneuver distance remaining, compared
            // below with each cross street's distance.
            double distance = pmaneuver.getDistance()
                    - trip.getNavigationState().getCurrRoutePos()
            .getManeuverDistanceRemaining();

            Vector crossStreets = pmaneuver.getCrossStreets();
            // The vector alternates a name and its Float distance, so names sit at even indexes;
            // it is walked from the last pair to the first.
            for (int ncross = crossStreets.size() - 2; ncross >= 0; ncross -= 2) {
                String pcross = (String) crossStreets.elementAt(ncross);
                if (pcross.equals(pcurrent))
                    continue;
                // On the current maneuver, cross streets whose distance is at or below the
                // computed distance are skipped; on the next maneuver every one is kept.
                if (n <= currman
                        && ((Float) crossStreets.elementAt(ncross + 1))
                                .doubleValue() <= distance)
                    continue; // if no action is needed
                // check for duplicate street names
                boolean crossStreetExists = false;
                // The duplicate check ignores case and covers every label already queued,
                // including the start label.
                for (int i = 0; i < status.labels.size(); i++) {
                    RoadLabel myLabel = (RoadLabel) status.labels.elementAt(i);
                    if (pcross.equalsIgnoreCase(myLabel.labelText)) {
                        crossStreetExists = true;
                        break;
                    }
                }
                if (crossStreetExists)
                    continue;
                // if no duplicate street name found
                RoadLabel newLabel = new RoadLabel(pcross);
                // Labels are queued without a position; drawTile places one when it draws a road
                // whose label text matches exactly.
                status.labels.addElement(newLabel);
            }
        }
    }

    /**
     * Draws the camera icon centred on each speed camera position, scaled by display density; a
     * NullPointerException from missing camera data ends camera drawing for this frame, keeping
     * icons already drawn.
     */
    private final void drawSpeedCamera() {
        try {
            final Vector<?> cameras = trip.getCameraInfo().getSpeedCameras();
            final int count = cameras.size();
            for (int i = 0; i < count; i++) {
                SpeedCameraPlace sc = (SpeedCameraPlace) cameras.get(i);
                double camlat = sc.getLocation().getLatitude();
                double camlon = sc.getLocation().getLongitude();
                drawIcon(ICON_CAMERA, camlat, camlon, 0, 0, scale);
            }
        } catch (NullPointerException npe) {
        }
    }

    // drawDestination draws route destination icon.
    private final void drawDestination() {
        try {
            double dlat = trip.getRouteInfo().getDestination().getLocation()
                    .getLatitude();
            double dlon = trip.getRouteInfo().getDestination().getLocation()
                    .getLongitude();
            // Offsets 16 and 31 are multiplied by density and added to the x and y of the centred
            // icon position; a missing destination draws nothing.
            drawIcon(ICON_DEST, dlat, dlon, 16, 31, scale);
        } catch (NullPointerException npe) {
        }
    }

    /**
     * Conversion from polyline to a triangle strip with end caps.
     * 
     * @param forward
     *            walk the polyline from its first point if true, from its
     *            last point otherwise
     * @param maxlength
     *            maximum length of the strip, negative for no limit
     * @param calculateArrow
     *            remember the end point and direction for the arrow head.
     * 
     * @return FloatBuffer, or null if nothing can be drawn
     */
    private final FloatBuffer routePolylineToTristrip(
            final boolean forward, 
            DataPolyLine ppoly,
            double width, 
            double maxlength, 
            boolean calculateArrow) {
        FloatBuffer bb;
        // Zero width yields no strip.
        if (width == 0) {
            return null;
        }
        int numSegments = ppoly.getNumSegments();
        // allocate float buffer for 2 end caps/arrows and 2 points for every
        // segment
        ByteBuffer byteBuf = ByteBuffer.allocateDirect((numSegments * 2 + 4) * 2 * 4);
        byteBuf.order(ByteOrder.nativeOrder());
        bb = byteBuf.asFloatBuffer();
        MathVector p1 = new MathVector(), p2 = new MathVector();
        int n = 0;
        // A negative maxlength means no limit; otherwise length_remain counts down the Mercator
        // length still allowed.
        double length_remain = maxlength;
        double normal_len = width / 2;
        double normalx = 0.0;
        double normaly = 0.0;
        double prev_normalx = 0.0;
        double prev_normaly = 0.0;
        double scale = 0.0;
        double[] tempX = new double[1], tempY = new double[1];
        // Points come from index n when forward, else from numSegments - n - 1, so n counts steps
        // from the chosen end over indexes 0 to numSegments - 1.
        Spatial.mercatorForward(
                ppoly.getLat(forward ? n : (numSegments - n - 1)),
                ppoly.getLon(forward ? n : (numSegments - n - 1)), tempX,
                tempY);
        // Line end caps and arrows
        p1.set(tempX[0], tempY[0], 0.0);
        // Fewer than two points give no strip.
        if (++n >= numSegments)
            return null;
        Spatial.mercatorForward(
                ppoly.getLat(forward ? n : (numSegments - n - 1)),
                ppoly.getLon(forward ? n : (numSegments - n - 1)), tempX,
                tempY);
        p2.set(tempX[0], tempY[0], 0.0);
        n++;
        // The normal is the segment direction turned 90 degrees: for direction (dx, dy) it is
        // (-dy, dx).
        normalx = p1.y - p2.y;
        normaly = p2.x - p1.x;
        // Points equal to p1 give a zero normal and are skipped until one differs; if all coincide
        // there is no strip.
        while (normalx == 0.0 && normaly == 0.0 && n < numSegments) {
            Spatial.mercatorForward(
                    ppoly.getLat(forward ? n : (numSegments - n - 1)),
                    ppoly.getLon(forward ? n : (numSegments - n - 1)), tempX,
                    tempY);
            p2.set(tempX[0], tempY[0], 0.0);
            n++;
            normalx = p1.y - p2.y;
            normaly = p2.x - p1.x;
        }
        if (normalx == 0.0 && normaly == 0.0) {
            return null;
        }
        // With a limit, a first segment at least as long as the remaining length is cut: p2
        // becomes p1 plus the direction (normaly, -normalx) scaled to the remaining length.
        if (maxlength >= 0.0) {
            double l = Math.hypot(normalx, normaly);
            if (l >= length_remain) {
                p2.set(normaly, -normalx, 0);
                MathVector.normalize(p2, p2, length_remain);
                MathVector.add(p2, p1, p2);
            }
            // length_remain may reach zero or below here, which stops the main loop below.
            length_remain -= l;
        }
        // The normal is scaled to half the width, so the strip's two sides lie a full width apart.
        scale = normal_len / Math.hypot(normalx, normaly);
        normalx *= scale;
        normaly *= scale;
        // Start cap: two vertices half a width behind p1 and a quarter width to either side, then
        // the pair at p1 half a width to either side, so the strip begins with a narrower, tapered
        // end.
        bb.put(status.mercatorXToWc(p1.x - normaly - 0.5 * normalx)); // x1
        bb.put(status.mercatorYToWc(p1.y + normalx - 0.5 * normaly)); // y1
        bb.put(status.mercatorXToWc(p1.x - normaly + 0.5 * normalx)); // x2
        bb.put(status.mercatorYToWc(p1.y + normalx + 0.5 * normaly)); // y2
        bb.put(status.mercatorXToWc(p1.x - normalx)); // x3
        bb.put(status.mercatorYToWc(p1.y - normaly)); // y3
        bb.put(status.mercatorXToWc(p1.x + normalx)); // x4
        bb.put(status.mercatorYToWc(p1.y + normaly)); // y4

        // Later vertex pairs average their segment's normal with the normal of the pair before,
        // which smooths the joints.
        prev_normalx = normalx;
        prev_normaly = normaly;

        // the line points
        while (n < numSegments
                && (maxlength < 0.0 || (maxlength > 0.0 && length_remain > 0.0))) {
            // The loop runs until the last point or, with a limit, until the length is used up;
            // maxlength 0 adds no inner points. Zero-length segments are skipped without adding
            // vertices.
            p1.set(p2.x, p2.y, p2.z);
            Spatial.mercatorForward(
                    ppoly.getLat(forward ? n : (numSegments - n - 1)),
                    ppoly.getLon(forward ? n : (numSegments - n - 1)), tempX,
                    tempY);
            p2.set(tempX[0], tempY[0], 0.0);
            n++;
            normalx = p1.y - p2.y;
            normaly = p2.x - p1.x;
            if (normalx == 0.0 && normaly == 0.0)
                continue;
            if (maxlength >= 0.0) {
                double l = Math.hypot(normalx, normaly);
                if (l >= length_remain) {
                    p2.set(normaly, -normalx, 0);
                    MathVector.normalize(p2, p2, length_remain);
                    MathVector.add(p2, p1, p2);
                }
                length_remain -= l;
            }
            scale = normal_len / Math.hypot(normalx, normaly);
            normalx *= scale;
            normaly *= scale;
            normalx = (normalx + prev_normalx) * 0.5;
            normaly = (normaly + prev_normaly) * 0.5;
            prev_normalx = normalx;
            prev_normaly = normaly;
            bb.put(status.mercatorXToWc(p1.x - normalx)); // x1
            bb.put(status.mercatorYToWc(p1.y - normaly)); // y1
            bb.put(status.mercatorXToWc(p1.x + normalx)); // x2
            bb.put(status.mercatorYToWc(p1.y + normaly)); // y2
        }
        // The arrow tip is the final, possibly shortened, point, and its direction is that of the
        // last segment.
        if (calculateArrow) {
            last_pt.set(p2.x, p2.y, p2.z);
            MathVector.subtract(last_dir, p2, p1);
        }
        // End cap mirrors the start: the pair at p2, then two vertices half a width beyond p2 and
        // a quarter width to either side.
        bb.put(status.mercatorXToWc(p2.x - normalx)); // x1
        bb.put(status.mercatorYToWc(p2.y - normaly)); // y1
        bb.put(status.mercatorXToWc(p2.x + normalx)); // x2
        bb.put(status.mercatorYToWc(p2.y + normaly)); // y2
        bb.put(status.mercatorXToWc(p2.x + normaly - 0.5 * normalx)); // x3
        bb.put(status.mercatorYToWc(p2.y - normalx - 0.5 * normaly)); // y3
        bb.put(status.mercatorXToWc(p2.x + normaly + 0.5 * normalx)); // x4
        bb.put(status.mercatorYToWc(p2.y - normalx + 0.5 * normaly)); // y4
        // The buffer is returned with its position after the last float; callers derive the vertex
        // count from it and rewind it.
        return bb;
    }

    /**
     * Return the heading from a point on the maneuver's polyline, about
     * length back from its end, to the maneuver point (or to the destination
     * for an arrival).
     */
    private final double getSimpleTurnmapHeading(NavManeuver maneuver,
            double length) {
        // A length of zero or less gives heading 0.
        if (length <= 0.0) {
            return 0.0;
        }
        DataPolyLine ppoly = maneuver.getDataPolyLine();
        int numSegments = ppoly.getNumSegments();
        // The walk starts at the next to last point and moves toward the start, taking segment
        // lengths off length until the point falls within a segment.
        int i = numSegments - 2; // walk back from the next to last point
        double lastMercX = 0;
        double lastMercY = 0;
        double[] lastLat = new double[1];
        double[] lastLon = new double[1];
        double[] lat1 = new double[1];
        double[] lon1 = new double[1];
        double[] x = new double[1];
        double[] y = new double[1];
        double[] segmentLength = new double[1];
        double[] heading = new double[1];
        // With two or fewer points, point 0 is the reference and no walk takes place.
        if (i <= 0) {
            ppoly.get(0, lastLat, lastLon, segmentLength, heading);
        } else {
            // The remaining length is measured back from the point after the first one walked.
            ppoly.get(i + 1, lat1, lon1, null, null);
            Spatial.mercatorForward(lat1[0], lon1[0], x, y);
            lastMercX = x[0];
            lastMercY = y[0];
        }
        // If length exceeds point i's segment length the point becomes the new reference;
        // otherwise a point is interpolated from the reference toward point i at the fraction
        // length / segmentLength, so segment 100 and length 40 give a point 40% of the way.
        while (i > 0 && length > 0.0) {
            ppoly.get(i, lat1, lon1, segmentLength, heading);
            lastLat[0] = lat1[0];
            lastLon[0] = lon1[0];
            i--;
            Spatial.mercatorForward(lat1[0], lon1[0], x, y);
            if (length > segmentLength[0]) {
                length -= segmentLength[0];
                lastMercX = x[0];
                lastMercY = y[0];
                continue;
            }
            // Length less than segmentLength modify last point as an
            // interpolation
            if (segmentLength[0] == 0.0) {
                // A zero-length segment is skipped; its point is already stored in lastLat/lastLon
                // but the Mercator reference is not moved.
                continue;
            }

            MathVector pt_last = new MathVector();
            MathVector pt_current = new MathVector();
            MathVector v = new MathVector();
            pt_last.set(lastMercX, lastMercY, 0.0);
            pt_current.set(x[0], y[0], 0.0);
            MathVector.subtract(v, pt_current, pt_last);
            MathVector.normalize(v, v, MathVector.magnitude(v) * length
                    / segmentLength[0]);
            MathVector.add(pt_current, pt_last, v);
            Spatial.mercatorReverse(pt_current.x, pt_current.y, lat1, lon1);
            lastLat[0] = lat1[0];
            lastLon[0] = lon1[0];
            break;
        } // end while(i>0)

        // Now that we have the point. Determine the heading from the last point
        // to the target.
        if (maneuver.getManeuverType() == 2) { // arrival: head to the destination
            Location destination = trip.getRouteInfo().getDestination()
                    .getLocation();
            Spatial.losDistance(lastLat[0], lastLon[0],
                    destination.getLatitude(), destination.getLongitude(),
                    heading);
        } else {
            Spatial.losDistance(lastLat[0], lastLon[0],
                    maneuver.getPoint().latitude,
                    maneuver.getPoint().longitude, heading);
        }

        // A -999 heading from losDistance is replaced with the polyline's own heading at index i.
        if (heading[0] == -999) {
            ppoly.get(i, null, null, null, heading);
        }
        return heading[0];
    } // getSimpleTurnmapHeading

    // addRoadLabels() prepares road label array
    private final void addRoadLabels() {
        // Rebuilds the label queue: clear, start label, then cross streets; drawTile places them
        // later in the frame and drawRoadLabels draws those placed.
        status.labels.removeAllElements();
        addStartLabel();
        addCrossStreetsFromManeuvers();

        Rect bounds = new Rect();
        for (int i = 0; i < status.labels.size(); i++) {
            RoadLabel myLabel = (RoadLabel) status.labels.elementAt(i);
            // Width comes from the label paint; height is set to LABEL_TEXTURE_HEIGHT - 4, i.e. 28
            // pixels.
            mLabelPaint.getTextBounds(myLabel.labelText, 0, myLabel.labelText
                    .length(), bounds);

            // estimated size until the label maker measures the label
            myLabel.bounds.w = bounds.width();
            myLabel.bounds.h = LABEL_TEXTURE_HEIGHT - 4;
        }
    }

    // drawRoadLabels() draw the labels
    private final void drawRoadLabels() {
        NimProfiler.enter("drawRoadLabels()");
        // The label texture is refilled each call: the text of each placed label is added between
        // beginAdding and endAdding, and its id and measured size are stored on the label.
        mLabels.beginAdding(gl);
        RoadLabel mlabel;
        try {
            for (int i = 0; i < status.labels.size(); i++) {
                mlabel = (RoadLabel) status.labels.elementAt(i);
                if (mlabel.placed) {
                    mlabel.id = mLabels.add(gl, mlabel.labelText, mLabelPaint);
                    mlabel.bounds.w = (int) mLabels.getWidth(mlabel.id);
                    mlabel.bounds.h = (int) mLabels.getHeight(mlabel.id);
                }
            }
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException ends adding for this frame; labels not reached keep the
            // id they already had.
            Nimlog.e(this, "exception adding label!!!!");
        }
        mLabels.endAdding(gl);

        // Rendering pass
        mLabels.beginDrawing(gl, width, height);
        for (int i = 0; i < status.labels.size(); i++) {
            mlabel = (RoadLabel) status.labels.elementAt(i);
            if (mlabel.placed) {
                NimProfiler.log("label: " + mlabel.labelText);
                mLabels.draw(gl, mlabel.bounds.x, mlabel.bounds.y, mlabel.id);
            }
        }
        mLabels.endDrawing(gl);
        NimProfiler.exit("drawRoadLabels()");
    }

    // findRoadLabel() returns existing road label
    private final RoadLabel findRoadLabel(String label) {
        // Matching is exact and case-sensitive; the first matching label is returned, or null if
        // none matches.
        int size = status.labels.size();
        for (int i = 0; i < size; i++) {
            if (label.compareTo(((RoadLabel) (status.labels.elementAt(i))).labelText) == 0) {
                return (RoadLabel) status.labels.elementAt(i);
            }
        }
        return null;
    }

    // placeLabel() places the road label. If it is not inside, then do not draw.
    private final void placeLabel(RoadLabel labnew, int ptX, int ptY) {
        // place sets the label bounds from the anchor; the label is placed only if its corners (x,
        // y) and (x + w, y + h) are on screen and it overlaps no label already placed.
        labnew.place(ptX, ptY);

        if (!insideScreen(labnew.bounds.x, labnew.bounds.y)
                || !insideScreen(
                        labnew.bounds.x + labnew.bounds.w, labnew.bounds.y
                                + labnew.bounds.h)) {
            return;
        }

        for (int i = 0; i < status.labels.size(); i++) {
            RoadLabel myLabel = (RoadLabel) status.labels.get(i);
            if (myLabel.placed && labnew.bounds.intersects(myLabel.bounds))
                return;
        }
        // Once placed, drawTile stops trying further vertices for this label and drawRoadLabels
        // will draw it.
        labnew.placed = true;
    }

    // drawIcon() draws an icon texture at the given position if it is on screen
    private final void drawIcon(int idIcon, double lat, double lon,
            int translationhit, int translationwid, float scale) {
        float sx;
        float sy;
        // Points on or outside the visible bounds are skipped before projecting.
        if (lat <= status.min_lat[0] || lat >= status.max_lat[0] || lon <= status.min_lon[0]
                || lon >= status.max_lon[0]) {
            return;
        }

        double[] mercx = new double[1];
        double[] mercy = new double[1];
        Spatial.mercatorForward(lat, lon, mercx, mercy);
        mScratch[0] = status.mercatorXToWc(mercx[0]);
        mScratch[1] = status.mercatorYToWc(mercy[0]);
        mScratch[2] = 0.0f;
        mScratch[3] = 1.0f;
        mProjector1.project(mScratch, 0, mScratch, 4);
        sx = mScratch[4];
        sy = mScratch[5];
        if (sx < 0 || sx > width || sy < 0 || sy > height) {
            return;
        }
        // Both matrices are pushed and replaced for a pixel orthographic view, then popped at the
        // end so later drawing keeps the map matrices.
        gl.glShadeModel(GL10.GL_FLAT);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glPushMatrix();
        gl.glLoadIdentity();
        gl.glOrthof(0.0f, width, 0.0f, height, 0.0f, 1.0f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPushMatrix();
        gl.glLoadIdentity();
        // Flooring snaps the icon to whole pixels.
        sx = (float) Math.floor(sx);
        sy = (float) Math.floor(sy);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // The crop rectangle covers the whole texture, so the full icon is drawn.
        crop[0] = 0;
        crop[1] = 0;
        crop[2] = texture[idIcon].width;
        crop[3] = texture[idIcon].height;
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[idIcon].textureId);
        ((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D,
                GL11Ext.GL_TEXTURE_CROP_RECT_OES, crop, 0);
        // Size and offsets are multiplied by scale (display density) and the icon is centred by
        // half its scaled size; a 32 pixel icon at density 1.5 becomes 48 pixels drawn from sx -
        // 24.
        int w = (int) (texture[idIcon].width * scale);
        int h = (int) (texture[idIcon].height * scale);
        ((GL11Ext) gl).glDrawTexiOES(
                (int) (translationhit * scale + sx - (w / 2)),
                (int) (translationwid * scale + sy - (h / 2)), 0, w, h);
        // Blending and texturing are switched off again so the untextured map drawing that follows
        // is unaffected.
        gl.glDisable(GL10.GL_BLEND);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glPopMatrix();
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glPopMatrix();
    }

    // NavViewRenderer's consturctor
    public NavViewRenderer(Context context, NavView view) {
        NimProfiler.enter("NavViewRenderer");
        // Config, status and both projectors are created here once and kept for the renderer's
        // life.
        this.view = view;
        config = new NavMapConfig();
        status = new VectorMapStatus();
        mProjector1 = new Projector();
        mProjector2 = new Projector();

        // The start label text is read from resources once.
        startStr = context.getString(R.string.IDS_START);
        mLabelPaint = new Paint();
        // Text size 20 with anti-aliasing; addRoadLabels measures label widths with this paint as
        // well.
        mLabelPaint.setTextSize(20);
        mLabelPaint.setAntiAlias(true);

        // Bitmap slots follow the ICON_ constants: destination, 2D avatar, 3D avatar, speed
        // camera.
        textureBmp[0] = BitmapFactory.decodeStream(context.getResources()
                .openRawResource(R.drawable.dt));
        textureBmp[1] = BitmapFactory.decodeStream(context.getResources()
                .openRawResource(R.drawable.avatar_2d_32px));
        textureBmp[2] = BitmapFactory.decodeStream(context.getResources()
                .openRawResource(R.drawable.avatar_3d_32px));
        textureBmp[3] = BitmapFactory.decodeStream(context.getResources()
                .openRawResource(R.drawable.speed_camera));
        routePloylines = new Vector<DataPolyLine>();
        // Display density, used to scale the icons in drawIcon.
        scale = context.getResources().getDisplayMetrics().density;
        NimProfiler.exit("NavViewRenderer");
    }

    // onSurfaceCreated() gets GL context
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        NimProfiler.enter("onSurfaceCreated");
        // Textures are created for this context; this runs again when the surface is recreated,
        // which is why initTexture deletes old names first.
        this.gl = gl;
        initTexture(gl);

        /*
         * By default, OpenGL enables features that improve quality but reduce
         * performance. One might want to tweak that especially on software
         * renderer.
         */
        gl.glDisable(GL10.GL_DITHER);

        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);

        /*
         * Some one-time OpenGL initialization can be made here probably based
         * on features of this particular context
         */
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glDisable(GL10.GL_DEPTH_TEST);

        // Vertex arrays stay enabled; each draw call sets its own vertex pointer first.
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        // The first frame after the surface is created is drawn fast, without tiles, arrows,
        // cameras or labels.
        setFastDraw();

        NimProfiler.exit("onSurfaceCreated");
    }

    // onSurfaceChanged() resets the GL viewport
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        NimProfiler.enter("onSurfaceChanged()");
        this.width = width;
        this.height = height;
        this.gl = gl;
        // Both projectors get the same viewport, so projected points are surface pixels matching
        // the width and height insideScreen tests.
        gl.glViewport(0, 0, width, height);
        mProjector1.setCurrentView(0, 0, width, height);
        mProjector2.setCurrentView(0, 0, width, height);
        NimProfiler.exit("onSurfaceChanged()");
    }

    // onDrawFrame() does the actual drawing of the frame. this is the main
    // method.
    public void onDrawFrame(GL10 gl) {
        NimProfiler.enter("onDrawFrame()");
        // drawing is true while a frame is drawn and read through isDrawing; each return below
        // resets it.
        drawing = true;
        double lat = 0.0;
        double lon = 0.0;
        float hdg = 0.0f;
        // The fast-draw request is consumed: this frame honours it and the next draws fully unless
        // setFastDraw is called again.
        boolean fastdraw = isFastDraw;
        isFastDraw = false;

        /*
         * Usually, the first thing one might want to do is to clear the screen.
         * The most efficient way of doing this is to use glClear().
         */

        this.gl = gl;
        DrawingColor bgColor;
        // Ferry status 0 selects the ferry background color.
        if (trip != null && trip.getNavigationState() != null && trip.getNavigationState().getFerryStatus() == 0 ) {
                bgColor = config.getFerryBackgroundColor();
        } else {
                bgColor = config.getBackgroundColor();
        }

        NimProfiler.log("glClearColorx()");
        gl.glClearColorx(bgColor.r, bgColor.g, bgColor.b, bgColor.a);
        NimProfiler.log("glClear()");
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        // With no trip only the background is drawn.
        if (trip == null) {
            NimProfiler.exit("onDrawFrame()");
            drawing = false;
            return;
        }

        // getRoutePolyline
        // addRoadLabels
        // drawTiles
        // drawRouteHighlight
        // drawManeuverArrows
        // drawDestination
        // draw icon
        routePloylines.clear();
        // The route polyline list was just emptied for getRoutePolyline to refill; the local
        // copies of view mode and perspective select the position and camera branches below.
        final int currentViewMode = this.viewMode;
        final int currentPerspective = this.perspective;
        try {
            // View mode 4 centres on the maneuver chosen by setStatus, heading from twice the
            // arrow's before length (0 without an arrow format); a missing maneuver ends the frame
            // after the clear.
            if (currentViewMode == 4) {
                NavManeuver pmaneuver = trip.getRouteInfo().getManeuver(
                        manueverNumber);
                if (pmaneuver == null) {
                    NimProfiler.exit("onDrawFrame()");
                    drawing = false;
                    return;
                }
                ArrowFormat arrow_format = config.getArrowFormat(pmaneuver
                        .getCommand());
                double dist = (arrow_format != null) ? arrow_format.getManArrowPxBefore() * 2 : 0.0;
                lat = pmaneuver.getPoint().latitude;
                lon = pmaneuver.getPoint().longitude;
                hdg = (float) getSimpleTurnmapHeading(pmaneuver, dist);
            } else if (currentViewMode != 3) {
                // In view modes other than 3 and 4 the navigation state gives position and
                // heading; view mode 3 leaves them at 0 and does not update status, so the map
                // keeps its previous position.
                lat = trip.getNavigationState().getAdjustedLatitude();
                lon = trip.getNavigationState().getAdjustedLongitude();
                hdg = (float) trip.getNavigationState().getHeading();
                // -999 marks a missing value
                if (lat == -999.0 || lon == -999.0) {
                    // A missing adjusted position falls back to the raw GPS fix; a missing heading
                    // becomes 0.
                    GPSPosition pos = trip.getNavigationState().getCurrentFix();
                    lat = pos.getLatitude();
                    lon = pos.getLongitude();
                }
                if (hdg == -999.0) {
                    hdg = 0.0f;
                }
            }
            tz = trip.getVectorMapInfo().getProperty().getTz();
            // If the position is still missing, nothing more is drawn this frame.
            if (lat == -999.0 || lon == -999.0
                    || hdg == -999.0) {
                NimProfiler.exit("onDrawFrame()");
                drawing = false;
                return;
            }
            if (currentViewMode != 3) {
                status.setUserPosition(lat, lon, tz);
                status.setHeading(hdg);
            }
            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glLoadIdentity();
            float ratio = (float) width / height;
            if (currentPerspective == 3) { // 3D
                // 3D uses a 45 degree perspective; the eye values from status differ for width <=
                // height versus wider surfaces and for view mode 4.
                GLU.gluPerspective(gl, 45.0f, ratio, 0.001f, 1000000);
                if (width <= height) {
                    if (viewMode != 4) {
                        GLU.gluLookAt(gl, 0, status.eyeOffset,
                                status.eyeHeight, 0, status.eyeDistanceLandscape, 0, 0,
                                0, 1);
                    } else {
                        GLU.gluLookAt(gl, 0, status.eyeOffsetStatic,
                                status.eyeHeight, 0,
                                status.eyeDistanceStaticLandScape, 0, 0, 0, 1);
                    }
                } else {
                    if (viewMode != 4) {
                        GLU.gluLookAt(gl, 0, status.eyeOffsetLandscape,
                                status.eyeHeightLandscape, 0,
                                status.eyeDistanceLandscape, 0, 0, 0, 1);
                    } else {
                        GLU.gluLookAt(gl, 0, status.eyeOffsetStaticLandscape,
                                status.eyeHeightLandscape, 0,
                                status.eyeDistanceStaticLandScape, 0, 0, 0, 1);
                    }
                }
            } else {
                if (currentPerspective == 2) { // 2D
                    // The 2D view spans half2DWidth each side; for half2DWidth 100 and ratio 0.5,
                    // dy is 400, giving bottom -100 and top 300, or in view mode 4 bottom -300 and
                    // top 100. Other perspective values leave the identity projection.
                    float l = -status.half2DWidth;
                    float r = status.half2DWidth;
                    float b;
                    float t;
                    float dy = status.half2DWidth * 2 / ratio;
                    if (viewMode != 4) {
                        b = -dy / 4;
                        t = 3 * dy / 4;
                    } else {
                        b = -dy * 3 / 4;
                        t = dy / 4;
                    }
                    GLU.gluOrtho2D(gl, l, r, b, t);
                }
            }

            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glLoadIdentity();
            // The map rotates about the screen normal by the heading in status; tiles, route and
            // arrows are drawn in this rotated frame.
            gl.glRotatef(status.getHeading(), 0.0f, 0.0f, 1.0f);

            // mProjector1 captures the full view after rotation for tile visibility, start label
            // and icon positions; mProjector2 is refreshed per tile in drawTile.
            mProjector1.getCurrentProjection(gl);
            mProjector1.getCurrentModelView(gl);
            // Get routePolyline for getRoutePolyline();
            getRoutePolyline();
            // Labels are queued before tiles because drawTile places them while drawing road
            // fills.
            if (!fastdraw) {
                if (status.draw_labels) {
                    addRoadLabels();
                }
                drawTiles();
            }
            // We draw the route and markers right after the tiles, omitting
            // less important
            // items like road labels
            drawRouteHighlight();
            // Arrows and cameras are drawn over the route highlight, and labels after them so they
            // stay on top.
            if (!fastdraw) {
                drawManeuverArrows(trip.getNavigationState().getCurrManeuverNumber(), false);
                drawSpeedCamera();
                if (status.draw_labels) {
                    drawRoadLabels();
                }
            }
            drawDestination();
            // The avatar is drawn last at the frame position, except in view mode 4.
            if (currentViewMode != 4) {
                if (perspective == 3) {
                    drawIcon(ICON_AVATAR_3D, lat, lon, 0, 0, scale);
                } else {
                    drawIcon(ICON_AVATAR_2D, lat, lon, 0, 0, scale);
                }
            }

        } catch (Exception e) {
            // An exception ends this frame's drawing, is logged through the profiler and leaves
            // what was already drawn.
            NimProfiler.log(e.toString());
        }

        drawing = false;
        NimProfiler.exit("onDrawFrame()");
    }

    /**
     * Requests one reduced frame; onDrawFrame reads and clears the flag.
     */
    public void setFastDraw() {
        this.isFastDraw = true;
    }

    public void shutdown() {
        // GL resources are released only if a context has been seen; the bitmaps are recycled in
        // any case and can no longer serve as pixel sources afterwards.
        if (gl != null) {
            for (int i = 0; i < NUMBER_ICONS; i++) {
                gl.glDeleteTextures(1, new int[] { texture[i].textureId }, 0);
            }

            if (mLabels != null) {
                mLabels.shutdown(gl);
            }
            // Cleared so a later initTexture does not delete the same names again.
            textureInitialized = false;
        }

        for (int i = 0; i < NUMBER_ICONS; i++) {
            if (textureBmp[i] != null) {
                textureBmp[i].recycle();
            }
        }
    }

	public boolean isDrawing() {
		// Logs the current value and returns it.
		NimProfiler.log("drawing = " + (drawing ? "true" : "false") );
		return drawing;
	}

    /**
     * Context from the latest surface callback, used by the drawing helpers, so they run only
     * inside onDrawFrame and the other GL callbacks.
     */
    private GL10 gl;

    private LabelMaker mLabels;

    private NavView view;

    /**
     * Surface size in pixels from onSurfaceChanged, used as screen bounds and for the aspect
     * ratio.
     */
    private int width;

    private int height;

    private ITrip trip = null;

    /**
     * Maneuver shown in view mode 4; -1 until setStatus sets it.
     */
    private int manueverNumber = -1;

    private int viewMode;

    private int perspective;

    private NavMapConfig config;

    /**
     * Shared map state: position, heading, visible bounds, tile range, eye values and the
     * per-frame label queue.
     */
    private VectorMapStatus status;

    private boolean textureInitialized = false;

    /**
     * Textures of the icons, indexed by the ICON_ constants.
     */
    private Texture[] texture = new Texture[NUMBER_ICONS];

    /**
     * The icon bitmaps the textures are made from.
     */
    private Bitmap[] textureBmp = new Bitmap[NUMBER_ICONS];

    /**
     * Projects world points with the frame's view matrices; mProjector2 adds the current tile's
     * translation.
     */
    private Projector mProjector1;

    private Projector mProjector2;

    /**
     * End point in Mercator units recorded by routePolylineToTristrip when calculateArrow is true,
     * read by drawArrowHead together with last_dir.
     */
    private MathVector last_pt = new MathVector();

    private MathVector last_dir = new MathVector();

    /**
     * Projection scratch: the input point sits in 0 to 3, the projected output from 4.
     */
    private float[] mScratch = new float[8];

    private String startStr;

    private Paint mLabelPaint;

    /**
     * Route polylines inside the visible bounds for the current frame.
     */
    private Vector<DataPolyLine> routePloylines;

    /**
     * Zoom read from the vector map property each frame, used by isTileVisible and debugTile.
     */
    private int tz;

    /**
     * Display density from the constructor, scaling icon size and offsets.
     */
    private float scale;
    
    private boolean isFastDraw;

    private boolean drawing = false;

    /**
     * Crop rectangle x, y, width, height for GL_TEXTURE_CROP_RECT_OES, reused for each icon.
     */
    private int[] crop = new int[4];
    
    private static final int ICON_DEST = 0;

    private static final int ICON_AVATAR_2D = 1;

    private static final int ICON_AVATAR_3D = 2;
    
    private static final int ICON_CAMERA = 3;

    private static final int NUMBER_ICONS = 4;

    /**
     * Size of the label texture handed to the LabelMaker; the height also sets the estimated label
     * height.
     */
    private static final int LABEL_TEXTURE_WIDTH = 1024;

    private static final int LABEL_TEXTURE_HEIGHT = 32;

    private static final int VECMAP_SCALE = 2;

    private static final boolean DEBUG_TILES = false;
}
