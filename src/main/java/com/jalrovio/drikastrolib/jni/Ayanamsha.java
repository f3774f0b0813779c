/*
 * Enumerates five ayanamsha choices, each holding a private integer code from 0 to 4.
 */
package com.jalrovio.drikastrolib.jni;

public enum Ayanamsha {
  kAyanamshaNone(0),
  kAyanamshaChitraPaksha(1),
  kAyanamshaBVRamana(2),
  kAyanamshaKrishnamurtiPaddhati(3),
  kAyanamshaTropical(4);

  @SuppressWarnings("unused")
  private int value;
  Ayanamsha(int value) {
    this.value = value;
  }
}
