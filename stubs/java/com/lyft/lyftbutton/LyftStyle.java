/*
 * Stand-in for the Lyft Android SDK, which no registry serves: the look of the Lyft button.
 */
package com.lyft.lyftbutton;

public enum LyftStyle {
  MULBERRY_DARK
}
