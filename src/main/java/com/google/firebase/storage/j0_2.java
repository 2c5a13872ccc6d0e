/*
 * Callback taking a result and an exception; h0_2.run calls it through field f of k0_2.
 */
package com.google.firebase.storage;

public interface j0_2 {
  void a(Object result, Object exception);
}
