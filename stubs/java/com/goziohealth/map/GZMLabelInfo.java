/*
 * Stand-in for the Gozio map and indoor positioning SDK, which no registry serves: the label the
 * map shows for a place.
 */
package com.goziohealth.map;

public class GZMLabelInfo {
  public boolean visible;
  public String longName;
  public int type;

  public GZMLabelInfo(boolean visible, int id, String longName, String shortName) {
    this.visible = visible;
    this.longName = longName;
  }

  public GZMLabelInfo(boolean visible, int id, String longName, String shortName, int type) {
    this(visible, id, longName, shortName);
    this.type = type;
  }
}
