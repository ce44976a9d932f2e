package com.jalnetec.nb.data;

 /**
  * This class is the abstraction of detour avoid periods.
  */
public class DetourAvoid {

   /**
    * length and start stay 0.0 and label stays null until their setters are called.
    */
   private double length;
   private double start;
   private byte[] routeID;
   private String label;

   /**
    * Detour avoid constructor
    *
    * @param routeID
    *           The route ID
    */
   public DetourAvoid(byte[] routeID) {
      // Keeps the array reference as given, so later changes by the caller show through
      // getRouteID.
      this.routeID = routeID;
   }

   /**
    * Returns the detour avoid length.
    *
    * @return length Detour avoid length.
    */
   public double getLength() {
      return length;
   }

   /**
    * Returns the detour avoid start offset.
    *
    * @return start the detour avoid start offset.
    */
   public double getStart() {
      return start;
   }

   /**
    * Returns the route ID.
    *
    * @return routeID The route ID
    */
   public byte[] getRouteID() {
      // Returns the stored array itself, so changes made to it alter this object.
      return routeID;
   }

   /**
    * Returns the detour label.
    *
    * @return label The detour label
    */
   public String getLabel() {
      return label;
   }

   /**
    * Sets the detour label.
    *
    * @param label The detour label
    */
   public void setLabel(String label) {
      this.label = label;
   }

   /**
    * Sets the detour avoid start offset.
    *
    * @param start The detour avoid start offset
    */
   public void setStart(double start) {
      this.start = start;
   }

   /**
    * Sets the detour avoid length.
    *
    * @param length The detour avoid length
    */
   public void setLength(double length) {
      this.length = length;
   }
}
