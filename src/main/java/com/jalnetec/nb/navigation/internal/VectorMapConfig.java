/*
 * Holds turn-map view state that vector_map_config_init fills and draw_tiles and mercator_to_3d
 * read.
 */
package com.jalnetec.nb.navigation.internal;

class VectorMapConfig {
	/**
	 * One-element arrays let Spatial.mercatorReverse write the tile-block bounds in place.
	 */
	double min_lat [] = new double [1];
	double min_lon [] = new double [1];
	double max_lat [] = new double [1];
	double max_lon [] = new double [1];
	double m_mappos_x;
	double m_mappos_y;
	double m_userpos_x;
	double m_userpos_y;
	int nman;
	double rotate;
}
