/*
 * Holds one snapshot of where a position sits on the route. It records the closest maneuver and
 * segment, the point projected onto the route, distances and speed along the route, the direction
 * flags and a match type. Every field except time starts at a sentinel that means not yet known,
 * and clear restores those sentinels so one instance can be reused from fix to fix. copy
 * duplicates another snapshot field by field, including time. The remaining methods are plain
 * accessors with no checks, so the caller decides whether a value is still a sentinel.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.IRoutePosition;

public class RoutePosition implements IRoutePosition{
    
        /**
         * Has no initializer, so it starts at Java's default of 0, and clear never touches it.
         */
        private long time;
        /**
         * -1 marks no index found; real indexes start at 0, so test against -1 rather than against
         * zero.
         */
        private int closestSegment  = -1;
        private int closestManeuver = -1;
        private double segmentRemain     = -1; // segment remaining
        private double segmentDistance   = -1; // distance from maneuver start on segment
        /**
         * -999 lies outside any real latitude, longitude or compass heading, so it cannot be
         * mistaken for a measured value; projLat and projLon use the same sentinel.
         */
        private double segmentHeading    = -999;
        private double projLat   = -999; // latitude of position projected on to the route
        private double projLon   = -999; // longitude of position projected on to the route
        private double estSpeedAlongRoute  = -1;
        /**
         * Both flags stay false until a match sets them, so false can mean either not wrong-way or
         * not yet matched.
         */
        private boolean wrongWay            = false;
        private boolean validHeading        = false; 
        private double maneuverMaxInstDistance  = -1;
        private double maneuverDistanceRemaining  = -1;  
        private double maneuverBaseSpeed  = -1;
        private double tripDistanceAfter    = -1;   
        /**
         * Unlike the distance fields, its unset value is 0 rather than -1, so zero here cannot
         * tell unknown apart from no time left.
         */
        private long   tripTimeAfter     = 0;
    
        // match type for position
        private short matchType = 0;
        
        /**
         * clear assigns the same values the field initializers already give, so a new instance and
         * a cleared one differ only in time.
         */
        public RoutePosition(){
            clear();
        }
    
        /**
         * Resets every field except time to its sentinel, so a cleared position still reports the
         * timestamp it last held.
         */
        public void clear(){
            closestManeuver = -1;
            closestSegment = -1;
            estSpeedAlongRoute = -1;
            projLat = -999;
            projLon = -999;
            segmentDistance    = -1;
            segmentHeading = -999;
            segmentRemain = -1;
            wrongWay = false;
            validHeading = false;
            maneuverMaxInstDistance = -1;
            maneuverDistanceRemaining = -1;
            maneuverBaseSpeed = -1;
            tripDistanceAfter = -1;
            tripTimeAfter  = 0;
            matchType = 0;
        }
        
        public void copy(IRoutePosition iPos){

            // The cast requires a RoutePosition; any other IRoutePosition implementation fails
            // here with ClassCastException, and a null argument fails on the first field read.
            RoutePosition pos = (RoutePosition) (iPos);
            this.closestManeuver = pos.closestManeuver;
            this.closestSegment = pos.closestSegment;
            this.estSpeedAlongRoute = pos.estSpeedAlongRoute;
            this.projLat = pos.projLat;
            this.projLon = pos.projLon;
            this.segmentDistance    = pos.segmentDistance;
            this.segmentHeading = pos.segmentHeading;
            this.segmentRemain = pos.segmentRemain;
            this.wrongWay = pos.wrongWay;
            this.validHeading = pos.validHeading;
            this.maneuverMaxInstDistance = pos.maneuverMaxInstDistance;
            this.maneuverDistanceRemaining = pos.maneuverDistanceRemaining;
            this.maneuverBaseSpeed  = pos.maneuverBaseSpeed;
            this.tripDistanceAfter  = pos.tripDistanceAfter;
            this.tripTimeAfter  = pos.tripTimeAfter;
            this.matchType = pos.matchType;
            // Unlike clear, copy carries time over as well, so afterwards this object matches the
            // source in every field.
            this.time = pos.time;

        }
    
// setters and getters for all fields
        
        public void setTime(long t){
            this.time = t;
        }
        public long getTime(){
            return time;
        }
        
        public void setClosestSegment(int closestSegment) {
            this.closestSegment = closestSegment;
        }
    
        public int getClosestSegment() {
            return closestSegment;
        }
    
        public void setClosestManeuver(int closestManeuver) {
            this.closestManeuver = closestManeuver;
        }
    
        public int getClosestManeuver() {
            return closestManeuver;
        }
    
        public void setSegmentRemain(double segmentRemain) {
            this.segmentRemain = segmentRemain;
        }
    
        public double getSegmentRemain() {
            return segmentRemain;
        }
    
        public void setSegmentDistance(double segmentDistane) {
            this.segmentDistance = segmentDistane;
        }
    
        public double getSegmentDistance() {
            return segmentDistance;
        }
    
        public void setSegmentHeading(double segmentHeading) {
            this.segmentHeading = segmentHeading;
        }
    
        public double getSegmentHeading() {
            return segmentHeading;
        }
      
        public void setProjLat(double projLat) {
            this.projLat = projLat;
        }
    
        public double getProjLat() {
            return projLat;
        }
    
        public void setProjLon(double projLon) {
            this.projLon = projLon;
        }
    
        public double getProjLon() {
            return projLon;
        }
     
        public void setEstSpeedAlongRoute(double estSpeedAlongRoute) {
            this.estSpeedAlongRoute = estSpeedAlongRoute;
        }
    
        public double getEstSpeedAlongRoute() {
            return estSpeedAlongRoute;
        }
        
        public void setWrongWay(boolean wrongWay) {
            this.wrongWay = wrongWay;
        }

        public boolean isWrongWay() {
            return wrongWay;
        }

        public void setValidHeading(boolean validHeading){
            this.validHeading =  validHeading;
        }
        
        public boolean isValidHeading(){
           return validHeading;
        }

        public void setManeuverMaxInstDistance(double maneuverMaxInstDistance) {
            this.maneuverMaxInstDistance = maneuverMaxInstDistance;
        }

        public double getManeuverMaxInstDistance() {
            return maneuverMaxInstDistance;
        }

        public void setManeuverDistanceRemaining(double maneuverDistanceRemaining) {
            this.maneuverDistanceRemaining = maneuverDistanceRemaining;
        }

        public double getManeuverDistanceRemaining() {
            return maneuverDistanceRemaining;
        }

        public void setManeuverBaseSpeed(double maneuverBaseSpeed) {
            this.maneuverBaseSpeed = maneuverBaseSpeed;
        }

        public double getManeuverBaseSpeed() {
            return maneuverBaseSpeed;
        }

        public void setTripDistanceAfter(double tripDistanceAfter) {
            this.tripDistanceAfter = tripDistanceAfter;
        }

        public double getTripDistanceAfter() {
            return tripDistanceAfter;
        }

        public void setTripTimeAfter(long l) {
            this.tripTimeAfter = l;
        }

        public long getTripTimeAfter() {
            return tripTimeAfter;
        }
        
        /**
         * Stores the code exactly as given; nothing in this class reads or checks match type
         * values.
         */
        public void setMatchType(short type) {
            matchType = type;
            }
        
        public short getMatchType() {
            return matchType;
        }
}
