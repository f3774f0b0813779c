/*
 * Lists three gender options, each holding a private integer code from 0 to 2.
 */
package com.jalrovio.drikastrolib.jni;

public enum Gender {
  kNone(0),
  kMale(1),
  kFemale(2);

  @SuppressWarnings("unused")
  private int value;
  Gender(int value) {
    this.value = value;
  }
}
