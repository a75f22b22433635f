package com.velrotor.reader.utilities.statistic;

import com.google.android.gms.e.b_2;

/**
 * Static holder shared process-wide. It stays null until the first load callback in
 * GoogleTagManagerTracker stores a result.
 */
public class ContainerHolderSingleton {
  private static b_2 container;
  /**
   * Returns null before that callback has run.
   */
  public static b_2 getContainer() {
    return container;
  }
  public static void setContainer(b_2 c) {
    container = c;
  }
}
