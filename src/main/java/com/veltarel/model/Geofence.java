/*
 * Holds five private int fields and declares no accessors or constructor.
 */
package com.veltarel.model;

public class Geofence {
  private int device_id;
  private int point_of_interest_id;
  private int in;
  private int out;
  private int remove;
}
