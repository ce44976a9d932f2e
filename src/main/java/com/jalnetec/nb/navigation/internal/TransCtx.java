/*
 * Holds mutable, package-private doubles for a spherical translation. It has no methods, so the
 * code that uses it sets and reads the fields directly.
 */
package com.jalnetec.nb.navigation.internal;

/**
 * Context for the spherical translation
 */
class TransCtx {
    double aspectRatio;
    double alpha;
    double beta;
    double xRotate;
    double yRotate;
    double rycd;
    double rysd;
    double rotXcos;
    double rotXsin;
    double rotYcos;
    double rotYsin;
    double rotXcosHeight;
    double rotXsinHeight;
    double metersPerPixel;
    double vfov;
    double cosLatRadius;
    double cosLat;
    double height;
    double hDist;
}
