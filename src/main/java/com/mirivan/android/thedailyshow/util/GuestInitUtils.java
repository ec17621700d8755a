/*
 * Hands out a single guest detail builder, creating the default implementation on the first call
 * and returning that same instance afterwards.
 */
package com.mirivan.android.thedailyshow.util;

import com.mirivan.android.thedailyshow.builder.DefaultGuestDetailBuilder;
import com.mirivan.android.thedailyshow.builder.IGuestDetailBuilder;

public class GuestInitUtils {
  private static IGuestDetailBuilder builder;

  public static IGuestDetailBuilder getGuestDetailBuilder() {
    if (builder == null) {
      builder = new DefaultGuestDetailBuilder();
    }

    return builder;
  }
}
