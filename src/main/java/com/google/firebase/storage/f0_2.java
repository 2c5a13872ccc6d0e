/*
 * Hands a state and an exception straight to the b0_2 constructor.
 */
package com.google.firebase.storage;

public final class f0_2 extends b0_2 {
  public f0_2(c0_2 state, Exception exception) {
    super(state, exception);
  }
}
