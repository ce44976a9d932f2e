/*
 * Shows the navigation map in an OpenGL surface that draws only on request. The setters store the
 * trip, view mode, perspective and maneuver number, and redraw hands them to NavViewRenderer and
 * asks for a frame unless one is already being drawn. All GL calls pass through MatrixTrackingGL.
 */
package com.jalnetec.ui.nav.android;

import android.content.Context;
import android.content.res.TypedArray;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.util.log.NimProfiler;
import com.jalnetec.nb.navigation.ITrip;
import com.jalnetec.ui.nav.android.util.MatrixTrackingGL;

import javax.microedition.khronos.opengles.GL;

public class NavView extends GLSurfaceView
{
	public static final int NAV_VIEW_MODE_START = 1;
	public static final int NAV_VIEW_MODE_NAV = 2;
	public static final int NAV_VIEW_MODE_ARRIVAL = 3;
	public static final int NAV_VIEW_MODE_MANEUVER = 4;
	public static final int NAV_VIEW_MODE_PEDESTRIAN = 5;

	public static final int NAV_VIEW_PERSPECTIVE_2D = 2;
	public static final int NAV_VIEW_PERSPECTIVE_3D = 3;

	private NavViewRenderer renderer;

	private ITrip trip = null;
	private int viewMode = NAV_VIEW_MODE_START;
	/**
	 * 3D unless the attribute constructor sets otherwise.
	 */
	private int perspective = NAV_VIEW_PERSPECTIVE_3D;
	/**
	 * Stays −1 until drawManeuver supplies a number.
	 */
	private int manueverNumber = -1;
	private boolean initialized = false;

	public NavView(Context context) {
		super(context);
		_NavView(context);
	}

	public NavView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// get attribute
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NavView);
		if (typedArray != null) {
			// When the attributes are read, a missing is_3dimensional means 2D, unlike the single-argument
			// constructor.
			if (typedArray.getBoolean(R.styleable.NavView_is_3dimensional, false)) {
				perspective = NAV_VIEW_PERSPECTIVE_3D;
			} else {
				perspective = NAV_VIEW_PERSPECTIVE_2D;
			}
			typedArray.recycle();
		}

		_NavView(context);
	}

	private void _NavView(Context context) {
		setGLWrapper(new GLWrapper() {
			public GL wrap(GL gl) {
				return new MatrixTrackingGL(gl);
			}
		});
		renderer = new NavViewRenderer(context, this);
		// setRenderMode below must follow setRenderer, which starts the GL thread that it acts on.
		setRenderer(renderer);

		// Default to only drawing when requested
		setRenderMode(RENDERMODE_WHEN_DIRTY);
		// Marks that the renderer is installed, which onPause checks.
		this.initialized = true;
	}

	public void onPause() {
		// GLSurfaceView.onPause needs the GL thread created by setRenderer, so the call is skipped
		// before setup finishes.
		if (initialized) {
			super.onPause();
		}
	}

	public void setTrip(ITrip trip) {
		this.trip = trip;
	}

	public int getViewMode() {
		return viewMode;
	}

	/**
	 * Only stores state; nothing changes on screen until redraw passes it to the renderer.
	 */
	public void setViewMode(int mode, int perspective) {
		this.viewMode = mode;
		this.perspective = perspective;
	}
	
	public void setViewMode(int mode) {
		this.viewMode = mode;
	}

	public int getPerspective() {
		return perspective;
	}
	
	public void setPerspective(int perspective) {
		this.perspective = perspective;
	}

	/**
	 * Stores the maneuver state without drawing; a later redraw shows it.
	 */
	public void drawManeuver(ITrip trip, int manueverNumber) {
		this.trip = trip;
		this.viewMode = NAV_VIEW_MODE_MANEUVER;
		this.manueverNumber = manueverNumber;
	}

	public void redraw() {
		// A request made while a frame is in progress is dropped, not queued, so the caller must
		// redraw again to show newer state.
		if (!renderer.isDrawing()) {
			NimProfiler.log("trigger redraw()");
			renderer.setStatus(trip, viewMode, perspective, manueverNumber);
			NimProfiler.log("requestRender()");
			requestRender();
		} else {
			NimProfiler.log("currently drawing a frame, not redrawing");
		}
	}

	@Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);    
        // On a size change, asks the renderer for a fast frame before redrawing.
        if (changed && !renderer.isDrawing()) {
        	renderer.setFastDraw();
        	redraw();
        }
    }
	public void shutdown(){
		if(renderer != null){
			renderer.shutdown();
		}
	}
}
