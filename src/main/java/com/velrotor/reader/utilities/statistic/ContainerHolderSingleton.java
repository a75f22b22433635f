/*
 * Keeps the loaded Tag Manager container holder in one static field; getContainer returns null
 * until setContainer runs.
 */
package com.velrotor.reader.utilities.statistic;

import com.google.android.gms.tagmanager.ContainerHolder;

public class ContainerHolderSingleton {
  private static ContainerHolder container;
  public static ContainerHolder getContainer() {
    return container;
  }
  public static void setContainer(ContainerHolder c) {
    container = c;
  }
}
