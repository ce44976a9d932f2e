package com.jalnetec.util;

import com.jalnetec.pal.gps.GPSPosition;

/**
 * This is an implementation of a grab bag of geodesic functions and constants.
 */

public class Spatial {
	/**
	 * The radius of the Earth in meters used for the Mercator conversions
	 */
	public static final double RADIUS_EARTH_METERS = 6.3661977236758135E06;

	public static final double METERS_PER_DEGREE   = 111319.5;

	public static final double TWO_PI = Math.PI * 2.0;

	public static final double METERS_DEGREE_LAT = 111111.11111111111;

	private Spatial() {
		// no instantiation
	}

	/**
	 * Wraps an angle in radians into [-pi, pi] by whole turns. Values already in range pass
	 * through unchanged.
	 */
	private static double boundLat(double lat) {
		while (lat < -Math.PI) {
			lat += TWO_PI;
		}
		while (lat > Math.PI) {
			lat -= TWO_PI;
		}
		return lat;
	}

	/**
	 * Wraps an angle in radians into [0, 2*pi), so both longitudes share one range before they are
	 * subtracted. The difference is folded below.
	 */
	private static double boundLon(double lon) {
		while (lon < 0.0) {
			lon += TWO_PI;
		}
		while (lon >= TWO_PI) {
			lon -= TWO_PI;
		}
		return lon;
	}

	/** Return line Of Sight distance between two arbitrary points on the Earth's surface.
	 * The earth's radius is 6,378.155 km (3963.34 miles).
	 *
	 * @param lat1 latitide of the first point in degrees
	 * @param lon1 longitude of the first point in degrees
	 * @param lat2 latitide of the second point in degrees
	 * @param lon2 longitude of the second point in degrees
	 * @param course [out] course from the first point to the second in degrees (optional)
	 * @return distance between two points in meters
	 */
	public static double losDistance(double lat1, double lon1, double lat2, double lon2, double[] course) {

		double phi_1  = Math.toRadians(lat1);
		phi_1 = Spatial.boundLat(phi_1);

		double lamda_1 = Math.toRadians(lon1);
		lamda_1 = Spatial.boundLon(lamda_1);

		double phi_2  = Math.toRadians(lat2);
		phi_2 = Spatial.boundLat(phi_2);

		double lamda_2 = Math.toRadians(lon2);
		lamda_2 = Spatial.boundLon(lamda_2);

		double delta_phi    = phi_2 - phi_1;
		double delta_lamda  = lamda_2 - lamda_1;

		// Identical points return 0 without writing course, so course[0] keeps whatever the caller
		// put there.
		if (delta_phi == 0 && delta_lamda ==0){
			return 0;
		}

		// Folds the longitude step into (-pi, pi] so course and distance follow the shorter way
		// around. For example, 350 to 10 degrees becomes +20, not -340.
		delta_lamda = (delta_lamda >= 0) ?
			((delta_lamda > Math.PI && delta_lamda <= TWO_PI) ? delta_lamda -= TWO_PI : delta_lamda)
		      : ((delta_lamda > -TWO_PI && delta_lamda < -Math.PI) ? delta_lamda += TWO_PI : delta_lamda) ;

		double a = 0.0;
		// On one meridian the course is 0 (north) or pi (south), and the sine formula below would
		// divide by zero.
		if (delta_lamda == 0){
			a = (delta_phi > 0) ? 0.0 : ((delta_phi < 0) ? Math.PI : 0.0);
		}
		else{
			double cot_a = (Math.cos(phi_1) * Math.tan(phi_2) - Math.sin(phi_1) * Math.cos(delta_lamda)) / Math.sin(delta_lamda);
			// A near-zero cotangent would make 1/cot_a huge, so the course is set to exactly 90 or
			// 270 degrees instead, by the sign of the longitude step.
			if (cot_a > -1.00e-5 && cot_a < 1.00e-5) {
				cot_a = 0;
				a = (delta_lamda > 0) ? Math.PI / 2.0 : ((delta_lamda < 0) ? 3.0 * Math.PI / 2.0 : 0.0);
			}
			else {
				a = MathUtil.atan(1.0 / cot_a);
				// Moves the atan result, which lies in (-pi/2, pi/2), into the quadrant given by
				// the longitude step, leaving a in [0, 2*pi).
				a = (a > 0 && delta_lamda > 0)   ? a :
					((a > 0 && delta_lamda < 0) || (a < 0 && delta_lamda > 0)) ? a + Math.PI :
					(a < 0 && delta_lamda < 0)   ? a + TWO_PI : a;
			}
		}


		double dist = 0.0;
		if (delta_lamda == 0){
	       		dist = (delta_phi >= 0) ?  delta_phi : -delta_phi;
		}
		else{
			// Sine rule on the spherical triangle: sin(distance) = sin(dLon) * cos(lat2) /
			// sin(course).
			double sin_delta_sigma = Math.sin(delta_lamda) * Math.cos(phi_2) / Math.sin(a);
			if (sin_delta_sigma >= 0){
				// atan(s / sqrt(1 - s*s)) equals asin(s). The negated branch keeps the angular
				// distance non-negative.
				dist = MathUtil.atan(sin_delta_sigma / Math.sqrt(1 - sin_delta_sigma * sin_delta_sigma));
			}
			else {
				dist = -MathUtil.atan(sin_delta_sigma / Math.sqrt(1 - sin_delta_sigma * sin_delta_sigma));
			}

		}
		// Angular distance in radians times the radius in meters. Two equator points one degree
		// apart give course 90 and 0.017453 * 6378155, about 111319 m.
		dist *= 6.378155E06;

		if (course != null) {
			// Only course[0] is written, so a non-null course needs at least one element.
			course[0] = Math.toDegrees(a);
		}

		return dist;
	}

	final public static int OFFSET_FROM_BORDER = 2;
   	/**
   	 * Calculate center and rotation to display the device's GPS position
   	 * at the center of the map display, using the specified position, map scale and size in pixels,
   	 * and the current heading of the device from the specified GPSPosition.
   	 * headingMinSpeed is used to determine if the device is moving or not.
   	 *
   	 * @param mapWidth pixel width of map display
   	 * @param mapHeight pixel height of map display
   	 * @param metersPerPixel desired map scale
   	 * @param position specifies device current position and heading
   	 * @param latc [out] calculated latitude of display center, in degrees
   	 * @param lonc [out] calculated longitude of display center, in degrees
   	 * @param rotate [out] calculated map rotation
   	 */
	public static void calcGPSMap(int mapWidth, int mapHeight, float metersPerPixel,
		GPSPosition position, double[] latc, double[] lonc, float[] rotate, double headingMinSpeed, boolean headingUp, float headingUpValidMpp)
	{
		double heading = 0.0;
		double dx_m = 0.0;
		double dy_m = 0.0;
		double dx_m_r = 0.0;
		double dy_m_r = 0.0;

		// if speed is below "minimum valid heading" threshold,
		// set up for no rotation and center of screen pointing up
		if (position.getSpeed() < headingMinSpeed) {
			// -999.0 marks no usable heading. The heading is reread from position before the
			// branches, so only sang and cang see this value, and there they multiply a zero
			// offset. The speed tests below set the marker again.
			heading = -999.0;
		} else {
			heading = position.getHeading();
		}

		// sine of the GPS heading
		double sang = Math.sin(Math.toRadians(-heading));
		// cosine of the GPS heading
		double cang = Math.cos(Math.toRadians(-heading));
		// heading from GPS position
		heading = position.getHeading();

		// 60% of half of the corresponding distance

		double map_dx = (mapWidth * metersPerPixel / 2.0f) * 0.6;
		// Look-ahead offsets in meters. A 240 by 320 px map at 2 m/px gives map_dx = 144 m and
		// map_dy = 192 m.
		double map_dy = (mapHeight * metersPerPixel / 2.0f) * 0.6;
		// Angles of the four corners of the
		// region that was rotated and is no longer displayed
		double theta_1 = Math.toDegrees(MathUtil.atan(mapWidth / 2.0 / mapHeight));
		double theta_2 = Math.toDegrees(MathUtil.atan(mapHeight / 2.0 / mapWidth));

		// Calculate mapcenter in two cases regardless of GPS moving or not:
		// 1) the mode is headingUp
		// 2) the mode is north up.
		if (headingUp) {
			// headingUp: calculate rotation angle, based on GPS heading

			if (position.getSpeed() < headingMinSpeed ||
				heading == -999.0) {
				// speed is below level set to enable rotation or
				// no reliable heading is available from the GPS:
				// latc, lonc, rotate to display center on GPS position
				heading = -999.0;
				dx_m = 0;
				dy_m = 0;
			} else {
				// apply heading-up rotation around center of map display
				dx_m = 0;
				// In screen terms the device sits map_dy below the center, so more map shows ahead
				// of travel.
				dy_m = -map_dy; // center the device's GPS position relative to the center of the unrotated display
			}

			dx_m_r = dx_m * cang - dy_m * sang; // rotate the device's GPS position relative to the center of the unrotated display
			dy_m_r = dx_m * sang + dy_m * cang;

		} else {
			// 'North-up' mode is selected.
			// Latc, lonc should be offset from the actual location of the device
			// depending on the direction of the heading.
			if (position.getSpeed() < headingMinSpeed ||
				heading == -999.0) {

				// indicate that map should not be rotated
				heading = -999.0;
				dx_m = 0;
				dy_m = 0;

			} else if (heading >= 0 && heading <= theta_1) {
				// the GPS position at the bottom of the unrotated display
				dx_m = 0;
				// Sectors run clockwise from north. The offsets are subtracted below, so a
				// negative value moves the center north or east, toward the direction of travel.
				// Heading 90 gives dx_m = -map_dx and a center map_dx meters east of the device.
				dy_m = -map_dy;
			} else if (heading <= 90 - theta_2) {
				// the GPS position at the bottom right of the unrotated display
				dx_m = -map_dx;
				dy_m = -map_dy;
			} else if (heading <= 90 + theta_2) {
				// the GPS position at the right of the unrotated display
				dx_m = -map_dx;
				dy_m = 0;
			} else if (heading <= 180 - theta_1) {
				// the GPS position at the top right of the unrotated display
				dx_m = -map_dx;
				dy_m = map_dy;
			} else if (heading <= 180 + theta_1) {
				// the GPS position at the top of the unrotated display
				dx_m = 0;
				dy_m = map_dy;
			} else if (heading <= 270 - theta_2) {
				// the GPS position at the top left of the unrotated display
				dx_m = map_dx;
				dy_m = map_dy;
			} else if (heading <= 270 + theta_2) {
				// the GPS position at the left of the unrotated display
				dx_m = map_dx;
				dy_m = 0;
			} else if (heading <= 360 - theta_1) {
				// the GPS position at the bottom left of the unrotated display
				dx_m = map_dx;
				dy_m = -map_dy;
			} else {
				// the GPS position at the bottom of the unrotated display
				dx_m = 0;
				dy_m = -map_dy;
			}


			dx_m_r = dx_m; // no rotation in north-up mode
			dy_m_r = dy_m;
		}

		// Set latc by subtracting dy_m_r
		latc [0] = position.getLatitude() - (dy_m_r / METERS_PER_DEGREE);

		// Set lonc by subtracting dx_m_r (offset in Meter) to GPS_postion.lon (in degree).
		// This statement converts Meters to degrees by dividing dx_m_r by (METERS_PER_DEGREE * cos(latc's rad value)
		lonc[0] = position.getLongitude() - (dx_m_r / (METERS_PER_DEGREE *
		(Math.cos(Math.toRadians(latc [0])))));

		// The map turns only while moving with a heading, in heading-up mode, and at or below
		// headingUpValidMpp. Otherwise rotate[0] is 0.
		if (heading != -999.0 &&
			headingUp && // user has selected "map rotates" mode
			metersPerPixel <= headingUpValidMpp) {
			rotate[0] = (float) heading;

		} else {
			rotate[0] = 0.0f;
		}
	}

	/** Calculate the map's center for pedestrian mode
	 * @param width Width of the map in Pixels
	 * @param height Height of the map in Pixels
	 * @param metersPerPixel meters per Pixel
	 * @param position
	 * @param latc center latitude
	 * @param lonc center longitude
	 * @param angleToDestination the angle from the device's current postition to the pedestrian destination
	 * @param headingMinSpeed
	 */
	public static void calcPedestrianMap(int width, int height, float metersPerPixel,
										GPSPosition position, double[] latc, double[] lonc,
										float angleToDestination, double headingMinSpeed, int recalcAreaOffset, boolean headingUp)
	{
		double heading = 0.0;
		int dx_m = 0;
		// These offsets are in pixels and become meters only when multiplied by metersPerPixel
		// below.
		int dy_m = 0;

		// if speed is below "minimum valid heading" threshold,
		// center the map on the current position
		if (position.getSpeed() < headingMinSpeed) {
			// When slow, the map centers on the device and the heading is not read.
			latc [0] = position.getLatitude();
			lonc [0] = position.getLongitude();
		}  else {
			heading = position.getHeading();

			if (headingUp) {
				// In this mode the heading is taken relative to the destination direction, since
				// the screen is turned by 360 - angleToDestination.
				heading += (360.0f - angleToDestination);

				double sin = Math.sin (Math.toRadians (heading));
				double cos = Math.cos (Math.toRadians (heading));
				// Same offset as the north-up branch, but in the turned frame. The int casts
				// truncate toward zero.
				int userOffsetX = (int) (sin * ((width / 2) - (recalcAreaOffset + OFFSET_FROM_BORDER)));
				int userOffsetY = (int) (((height / 2) - (recalcAreaOffset + OFFSET_FROM_BORDER)) * cos);

				// In the next step we rotate the screen offset back to north-up
				double northHeading = 360.0f - angleToDestination;
				// Rotating by northHeading returns the offset to north-up axes, so the lat/lon
				// step below serves both modes.
				dx_m = (int) (userOffsetX * Math.cos(Math.toRadians(northHeading)) - userOffsetY * Math.sin(Math.toRadians(northHeading)));
				dy_m = (int) (userOffsetX * Math.sin(Math.toRadians(northHeading)) + userOffsetY * Math.cos(Math.toRadians(northHeading)));

			} else {

				double sin = Math.sin(Math.toRadians(heading));
				double cos = Math.cos(Math.toRadians(heading));
				// Reaches a point recalcAreaOffset + OFFSET_FROM_BORDER pixels in from the edge. A
				// width of 240 with recalcAreaOffset 10 gives 120 - 12 = 108 px times
				// sin(heading).
				dx_m = (int) (sin * ((width / 2) - (recalcAreaOffset + OFFSET_FROM_BORDER)));
				dy_m = (int) (cos * ((height / 2) - (recalcAreaOffset + OFFSET_FROM_BORDER)));
			}

			// Calculate latitude and longitude
			latc [0] = position.getLatitude() + ((dy_m * metersPerPixel) / METERS_PER_DEGREE);

			// Offsets are added here, unlike calcGPSMap, so a positive dx_m moves the center east,
			// ahead of the walker. latc[0] must be set first because its cosine scales the
			// longitude.
			lonc [0] = position.getLongitude() + ((dx_m * metersPerPixel) / (METERS_PER_DEGREE *
			(Math.cos(Math.toRadians(latc [0])))));

		}
	}

	/** Compute map scale for desired uncertainty scale factor
	 * @param width Width of the map in Pixels
	 * @param height Height of the map in Pixels
	 * @param position GPS coordinate to compute scale factor for
	 * @return map scale to fit position uncertainty in screen
	 */
	public static double calcUncertaintyScale(int width, int height, GPSPosition position) {
		// Axes of 50 m and 30 m on a 240 by 320 screen give 110 / 240, about 0.46 m per pixel. A
		// zero width or height yields Infinity or NaN, not an exception.
		double maxm = Math.max(position.getUncertaintyAxis(), position.getUncertaintyPerp()) * 2.2;  // FUDGE!
		int minpx = Math.min(width, height);
		return maxm/minpx;
	}

	/** Return the heading in radian (0 to 2*PI) between two arbitrary points on the Earth's surface.
	 *
	 * @param lat1 latitude of the first point in degrees
	 * @param lon1 longitude of the first point in degrees
	 * @param lat2 latitude of the second point in degrees
	 * @param lon2 longitude of the second point in degrees
	 * @return course angle from first point to the second point in radian
	 */
	public static double losHeading(double lat1, double lon1, double lat2, double lon2) {

		// Repeats the course steps of losDistance, so keep both in step. The result is in [0,
		// 2*pi), and identical points return 0, the same as due north.
		double phi_1  = Math.toRadians(lat1);
		phi_1 = Spatial.boundLat(phi_1);

		double lamda_1 = Math.toRadians(lon1);
		lamda_1 = Spatial.boundLon(lamda_1);

		double phi_2  = Math.toRadians(lat2);
		phi_2 = Spatial.boundLat(phi_2);

		double lamda_2 = Math.toRadians(lon2);
		lamda_2 = Spatial.boundLon(lamda_2);

		double delta_phi    = phi_2 - phi_1;
		double delta_lamda  = lamda_2 - lamda_1;

		if (delta_phi == 0 && delta_lamda ==0){
			return 0;
		}

		delta_lamda = (delta_lamda >= 0) ?
			((delta_lamda > Math.PI && delta_lamda <= TWO_PI) ? delta_lamda -= TWO_PI : delta_lamda)
		      : ((delta_lamda > -TWO_PI && delta_lamda < -Math.PI) ? delta_lamda += TWO_PI : delta_lamda) ;

		double a = 0.0;
		if (delta_lamda == 0){
			a = (delta_phi > 0) ? 0.0 : ((delta_phi < 0) ? Math.PI : 0.0);
		}
		else{
			double cot_a = (Math.cos(phi_1) * Math.tan(phi_2) - Math.sin(phi_1) * Math.cos(delta_lamda)) / Math.sin(delta_lamda);
			if (cot_a > -1e-5 && cot_a < 1e-5) {
				cot_a = 0;
				a = (delta_lamda > 0) ? Math.PI / 2.0 : ((delta_lamda < 0) ? 3.0 * Math.PI / 2.0 : 0.0);
			}
			else {
				a = MathUtil.atan(1.0 / cot_a);
				a = (a > 0 && delta_lamda > 0)   ? a :
					((a > 0 && delta_lamda < 0) || (a < 0 && delta_lamda > 0)) ? a + Math.PI :
					(a < 0 && delta_lamda < 0)   ? a + TWO_PI : a;
			}
		}

		return a;
	}

	/** Compare two latitudes and longitudes.
	 *
	 * @param lat1 latitude of point 1 in degrees
	 * @param lon1 longitude of point 1 in degrees
	 * @param lat2 latitude of point 2 in degrees
	 * @param lon2 longitude of point 2 in degrees
	 * @param delta_deg maximum difference between the points in degrees
	 */
	public static boolean compareLatLon(double lat1, double lon1, double lat2, double lon2, double delta_deg) {
		// A per-axis box test, inclusive at delta_deg, not a distance. A delta_deg of 0 demands
		// exact equality.
		boolean equalLat = Math.abs(lat1 - lat2) <= delta_deg;
		boolean equalLon = Math.abs(lon1 - lon2) <= delta_deg;

		return equalLat && equalLon;
	}

	/* These bounds are used for the Mercator transforms (x & y) */
	final static double LAT_BOUND = (1.5533430342749536556853530754670); /* 89 degrees */

	/**
	 * Finds a center and a meters-per-pixel scale that fit both points on a width by height map
	 * turned by rotate degrees. Any null output array is skipped.
	 */
	public static void calcBoundingMap(int width, int height, double lat1, double lon1, double lat2, double lon2, float rotate, double[] cLat,
			double[] cLon, float[] scale) {
		double[] m1_x = new double[1];
		double[] m1_y = new double[1];
		double[] m2_x = new double[1];
		double[] m2_y = new double[1];
		double[] centerLat = new double [1];
		double[] centerLon = new double [1];
		double[] mc_x = new double[1];
		double[] mc_y = new double[1];
		double[] r1_x = new double[1];
		double[] r1_y = new double[1];
		double[] r2_x = new double[1];
		double[] r2_y = new double[1];
		double delta_x;
		double delta_y;

		// Forward x,y (mercator) coordinates of lat/lon points
		mercatorForward(lat1, lon1, m1_x, m1_y);
		mercatorForward(lat2, lon2, m2_x, m2_y);

		// Find center of box formed by lat/lon box
		mercatorReverse((m1_x[0] + m2_x[0])/2.0,
					(m1_y[0] + m2_y[0])/2.0,
					centerLat, centerLon);

		// Center x,y points consistently
		mercatorForward(centerLat, centerLon, mc_x, mc_y);

		// Rotate coors back thru -rotate angle about the center point
		rotateAroundPoint(m1_x, m1_y, mc_x, mc_y, rotate, r1_x, r1_y);
		// Rotating by -rotate puts the corners in screen axes, so the box is measured as it will
		// be shown.
		rotateAroundPoint(m2_x, m2_y, mc_x, mc_y, rotate, r2_x, r2_y);

		// Find X, Y scaling -- add 40% fudge factor
		delta_x = 1.4 * Math.abs(r1_x[0] - r2_x[0]);
		delta_y = 1.4 * Math.abs(r1_y[0] - r2_y[0]);

		// Convert mercator to meters per pixel (also handle the Y-direction as
		// subtraction due to the pixel system using 0,0 in the upper left)
		double coslat = Math.cos(Math.toRadians(centerLat[0]));

		// Mercator units times the radius give meters at the equator, and times the cosine of the
		// center latitude give meters there.
		delta_x = delta_x * RADIUS_EARTH_METERS * coslat; /* use a center latitude to linearize */
		delta_x /= width;

		delta_y = -delta_y;
		delta_y = RADIUS_EARTH_METERS * delta_y;
		delta_y *= coslat; /* use a center latitude to linearize */
		delta_y /= height;

		if (scale != null) {
			// The larger axis wins so both points fit, and the earlier negation of delta_y has no
			// effect here. A zero width or height gives Infinity.
			scale[0] = (float) Math.max(Math.abs(delta_x), Math.abs(delta_y));
		}

		if (cLat != null) {
			cLat[0] = centerLat[0];
		}

		if (cLon != null) {
			cLon[0] = centerLon[0];
		}
	}

	/**
	 * Rotates (xi, yi) by -rotate degrees around (xc, yc). Inputs are read into locals first, so
	 * pxo and pyo may be the same arrays as xi and yi, but not xc or yc, which are read after pxo
	 * is written.
	 */
	private static void rotateAroundPoint(double[] xi,
						double[] yi,
						double[] xc,
						double[] yc,
						float rotate,
						double[] pxo,
						double[] pyo) {
		// Do rotation
		double x;
		double y;

		double fs = Math.sin(Math.toRadians(-rotate));
		double fc = Math.cos(Math.toRadians(-rotate));

		// Offset points to center-of-origin
		x = (xi[0] - xc[0]);
		y = (yi[0] - yc[0]);

		// Rotate the offset points
		pxo[0] = (fc * x + fs * y);
		y = (-fs * x + fc * y);
		pyo[0] = y;

		// Move the rotated points to center-of-rotation
		pxo[0] += xc[0];
		pyo[0] += yc[0];

	}

	/**
	 * Clamps to [-pi, pi]. For y this caps latitude at atan(sinh(pi)), about 85.05 degrees, in
	 * mercatorReverse.
	 */
	private static double boundMercator(double x) {
		double val = x;

		if (val < -Math.PI) {
			val = -Math.PI;
		}
		if (val > Math.PI) {
			val = Math.PI;
		}
		return val;
	}

	/**
	 * Clamps radians to +/-LAT_BOUND, and each loop runs at most once. This keeps tan and 1/cos
	 * finite in mercatorForward.
	 */
	public static double boundLat2(double lat) {
		while (lat < -LAT_BOUND) {
			lat = -LAT_BOUND;
		}

		while (lat > LAT_BOUND) {
			lat = LAT_BOUND;
		}

		return lat;
	}

	/**
	 * Wraps radians into [-pi, pi), unlike boundLon, which uses [0, 2*pi).
	 */
	public static double boundLon2(double lon) {
		while (lon < -Math.PI) {
			lon += TWO_PI;
		}
		while (lon >= Math.PI) {
			lon -= TWO_PI;
		}
		return lon;
	}

	public static void mercatorForward(double lat, double lon, double[] x, double[] y) {
		x[0] = boundLon2(Math.toRadians(lon));

		lat = Math.toRadians(lat);
		lat = boundLat2(lat);

		// y = ln(tan(lat) + sec(lat)). Latitude 0 gives 0, and 45 degrees gives ln(2.414) = 0.881.
		y[0] = MathUtil.log(Math.tan(lat) + 1.0/Math.cos(lat));
	}

	/**
	 * A null x or y skips that output, and lon or lat is then not read.
	 */
	public static void mercatorForward(double[] lat, double[] lon, double[] x, double[] y) {
		if (x != null) {
			x[0] = boundLon2(Math.toRadians(lon[0]));
		}

		if (y != null) {
	       		double rads = Math.toRadians(lat[0]);
	       		rads = boundLat2(rads);

	       		y[0] = MathUtil.log(Math.tan(rads) + 1.0/Math.cos(rads));
		}
	}

	public static void mercatorReverse(double x, double y, double[] lat, double[] lon) {
		x = boundMercator(x);
		y = boundMercator(y);

		if (lon != null) {
			lon[0] = Math.toDegrees(x);
		}

		if (lat != null) {
			// atan(sinh(y)) inverts the forward formula, so y = 0.881 returns 45 degrees.
			lat[0] = Math.toDegrees(MathUtil.atan(MathUtil.sinh(y)));
		}
	}

	/**
	 * Clamps x and y in place, changing the caller's arrays. total must not exceed the length of
	 * any non-null array.
	 */
	public static void mercatorReverse(double[] x, double[] y, double[] lat, double[] lon, int total) {
		for (int i = 0; i < total; i++) {
			x[i] = boundMercator(x[i]);
			y[i] = boundMercator(y[i]);

			if (lon != null) {
				lon[i] = Math.toDegrees(x[i]);
			}

			if (lat != null) {
				lat[i] = Math.toDegrees(MathUtil.atan(MathUtil.sinh(y[i])));
			}
		}
	}

	/* This method is not guaranteed to be a perfect inverse of latLonToPixel -- there will be
	   slight error introduced
	   Returns the lat/lon in degrees as a two-element array */

	public static double[] mercatorPixelToLatLon(
			double centerLat,
			double centerLon,
			float scale, /* meters per pixel */
			float rotate, /* in degrees */
			int left, /* coordinate in pixels of left/top corner */
			int top,
			int width, /* width/height in pixels of the window */
			int height,
			int x, int y /* x,y value of the pixel to convert to a lat/lon */
	) {
		// Note: must be consistent with the rotate function in the graphics class
		double fs = Math.sin(Math.toRadians(rotate));
		double fc = Math.cos(Math.toRadians(rotate));

		double[] c_x = new double [1];
		double[] c_y = new double[1];

		// Offset x,y since origin really is Center of displayed pixels

		// Transform into x,y offset from center (ie. just dx & dy)
		double centerx = left + (width / 2);
		// Integer halving, as in mercatorLatLonToPixel, so a width of 241 puts the center at 120.
		double centery = top + (height / 2);
		double dx_px = x - centerx;
		double dy_px = y - centery;

		// Find MPP value -- make sure to multiply by ALL latitude
		// scaling factors!
		double coslat = Math.cos(Math.toRadians(centerLat));

		// Get center location x,y values (mercator)
		mercatorForward(centerLat, centerLon, c_x, c_y);

		// Rotate
		double dx_merc = dx_px * fc + -fs * dy_px;
		// Rotates by +rotate, undoing the -rotate applied in mercatorLatLonToPixel.
		double dy_merc = dx_px * fs + fc * dy_px;

		// Scale to mercator distances
		dx_merc *= scale;
		dx_merc /= (RADIUS_EARTH_METERS *coslat);

		// Screen y grows downward while Mercator y grows north.
		dy_merc = -dy_merc;

		dy_merc *= scale;
		dy_merc /= (RADIUS_EARTH_METERS *coslat); /* use a center latitude to linearize */

		// Offset by the current center in mercator coordinates
		double[] lat = new double[1];
		double[] lon = new double[1];

		dx_merc += c_x[0];
		dy_merc += c_y[0];

		mercatorReverse(dx_merc, dy_merc, lat, lon);

		return new double[] { lat[0], lon[0] };

	}

	/* This method is not guaranteed to be a perfect inverse of reverse_lat_lon -- there will be
	   slight error introduced
	   The answer is also only good near the defined center -- pixels far from the center will
	   have substantial error based on the non-linearity of mercator coordinates
	   Returns the pixel x,y as a two-element array */

	public static int[] mercatorLatLonToPixel(
			double centerLat,
			double centerLon,
			float scale, /* meters per pixel */
			float rotate, /* in degrees */
			int left, /* coordinate in pixels of left/top corner */
			int top,
			int width, /* width/height in pixels of the window */
			int height,
			double lat, double lon /* lat/lon value of point to find */
	) {
		// Note: must be consistent with the rotate function in the graphics class
		double fs = Math.sin(Math.toRadians(-rotate));
		double fc = Math.cos(Math.toRadians(-rotate));

		double[] c_x = new double[1];
		double[] c_y = new double[1];
		double[] p_x = new double[1];
		double[] p_y = new double[1];

		double dx_merc;
		double dy_merc;

		double dx_px;
		double dy_px;

		double cos_lat = Math.cos(Math.toRadians(centerLat));

		// Get center location x,y values (mercator)
		mercatorForward(centerLat, centerLon, c_x, c_y);

		// Get location's x,y (mercator)
		mercatorForward(lat, lon, p_x, p_y);

		// To pixel distances
		dx_merc = p_x[0] - c_x[0];
		dy_merc = p_y[0] - c_y[0];

		dx_merc = dx_merc * RADIUS_EARTH_METERS * cos_lat;
		dx_px = dx_merc /scale;

		// Invert Y axis for now
		dy_merc = -dy_merc;

		dy_merc = dy_merc * RADIUS_EARTH_METERS * cos_lat; /* use a center latitude to linearize */
		dy_px = dy_merc/scale;

		// Rotate and offset x,y since origin really is Center of displayed pixels
		int x = (int) (dx_px*fc + (-fs)*dy_px) + width/2 + left;
		// The cast truncates toward zero before the window center is added.
		int y = (int) (dx_px*fs + fc*dy_px) + height/2 + top;

		return new int[] {x, y};
	}

	public static final void tiletoMercator(int tx, int ty, int tz, double px, double py, double[] mx, double[] my) {
		// tScale is 2^(tz-1), so x and y span [-pi, pi] across 2^tz tiles. tz must be 1 to 31,
		// because Java masks the shift distance and tz 0 gives a negative scale. With tz 1, tile 1
		// at px 0 gives mx 0, and ty 0 gives my = pi, so row 0 is the top.
		double tScale = 1 << (tz-1);
		mx[0] = (((px + tx) / tScale) - 1.0) * Math.PI;
		my[0] = (1.0 - ((ty + py) / tScale)) * Math.PI;
	}

	public static final double tileToMercatorX(int tx, double px, int tz) {
		double tScale = 1 << (tz-1);
		return ((((px + tx) / tScale)) - 1.0) * Math.PI;
	}

	public static final double tileToMercatorY(int ty, double py, int tz) {
		double tScale = 1 << (tz-1);
		/** (1.0-(ty/2^tz) - py/(2^tz)) * Math.PI  */
		return (1.0 - ((ty + py) / tScale)) * Math.PI;
	}

	public static final void mercatorToTile(double mx, double my, int tz, int[] tx, int[] ty, int index) {
		double tScale = 1 << (tz-1);
		// The inverse of tiletoMercator, truncated toward zero to a tile index. Results go to
		// tx[index] and ty[index].
		tx[index] = (int) ((mx/Math.PI + 1.0) * (tScale));
		ty[index] = (int) ((1.0 - (my/Math.PI)) * (tScale));
	}

	/* Return true if line segments 1-2 and 3-4 intersect as defined by their start and end coordinates;
	   the intersection point of the lines is stored in pxi/pyi if given */
	public static final boolean segments_intersect(double x1, double y1,
							double x2, double y2,
							double x3, double y3,
							double x4, double y4,
							double[] pxi,
							double[] pyi) {
		double numerator_a, numerator_b, ua, ub;
		double denominator;

		double intx;
		double inty;
		boolean result;

		denominator = (y4-y3)*(x2-x1) - (x4-x3)*(y2-y1);
		numerator_a = (x4-x3)*(y1-y3) - (y4-y3)*(x1-x3);
		numerator_b = (x2-x1)*(y1-y3) - (y2-y1)*(x1-x3);

		// Parallel and collinear lines both return false, even when collinear segments overlap.
		if (denominator == 0) {
		        if(numerator_a == 0 && numerator_b == 0) {
			        // collinear
			        result = false;
			        return (result);
		        }
		        // parallel
		        result = false;
		        return (result);
		}

		ua = numerator_a/denominator;
		ub = numerator_b/denominator;

		// The crossing point is written before the range tests, so pxi and pyi hold the line
		// intersection even when the method returns false.
		if (pxi != null) {
			intx = x1 + (x2-x1)*ua;
			pxi[0] = intx;
		}

		if (pyi != null) {
			inty = y1 + (y2-y1)*ua;
			pyi[0] = inty;
		}

		/* Return values for line segments 1-2 -- valid intersection right along the line? */
		if (ua < 0 || ua > 1) {
		        // Bounds are inclusive, so segments touching at an endpoint count as intersecting.
		        result = false;
		        return(result);
		}

		/* Return values for line segments 3-4 -- valid intersection right along the line? */
		if (ub < 0 || ub > 1) {
		        result = false;
		        return(result);
		}

		result = true;
		return (result);
	}

	public static final boolean get_intepolated_point(double x1, double y1,
							double x2, double y2,
							double total_dist,
							int step_number,
							double step_size,
							double[] xout,
							double[] yout) {
		double step_factor;
		boolean result;

		// The fraction of the way from point 1 to point 2: step 3 of size 10 over 100 gives 0.3.
		// It is not clamped and can run past point 2. A total_dist of 0 gives Infinity or NaN, and
		// the method always returns true.
		step_factor = ((double) step_number) * step_size / total_dist;

		xout[0] = x1 + (x2-x1)*step_factor;
		yout[0] = y1 + (y2-y1)*step_factor;
		result = true;
		return(result);
	}

	public final static double CLOSE_TO_ZERO = 1.0e-15;
}
