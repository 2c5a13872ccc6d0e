/*
 * Runnable that, when run, casts field f of the stored k0_2 to j0_2 and passes it the stored
 * result and b0_2; the int flag does not change the call.
 */
package com.google.firebase.storage;

public final class h0_2 implements Runnable {
  public final int a;
  public final k0_2 b;
  public final Object c;
  public final b0_2 d;


  public h0_2(
      k0_2 task, Object result, b0_2 exception, int flags) {
    this.a = flags;
    b = task;
    c = result;
    d = exception;
  }

  @Override
  public void run() {
    switch(a){
      case 0:
        ((j0_2) b.f).a(c, d);
        break;
      default:
        ((j0_2) b.f).a(c, d);
        break;
    }

  }
}
