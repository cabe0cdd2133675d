/*
 * Declares binding id 0, which the mapper's BR lookup names "_all".
 */
package com.selvinia.resortapp;

public class BR {
  public static final int _all = 0;
}
