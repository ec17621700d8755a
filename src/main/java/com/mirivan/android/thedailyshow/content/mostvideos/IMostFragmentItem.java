/*
 * Lets list items supply a display date string and a type number.
 */
package com.mirivan.android.thedailyshow.content.mostvideos;

public interface IMostFragmentItem {
  public String  getDateAsString();
  public int     getFragmentType();
}
