/*
 * Stores the app instance and two token providers given by the caller. As a side effect,
 * construction points the static executor slots of CommandTable at wrappers around the given
 * executors.
 */
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.concurrent.Executor;

import auth.TokenProvider;
import app.executor.FirebaseAppInstance;
import scheduling.CommandTable;

/**
 * Holds the app and its token providers and installs the shared task executors.
 */
public final class h_2 {
  public final HashMap a = new HashMap();

  public final FirebaseAppInstance b;

  public final TokenProvider c;
  public final TokenProvider d;

  public h_2(
      FirebaseAppInstance auth,
      TokenProvider last,
      TokenProvider appCheckProvider,
      Executor blockingExecutor,
      Executor nonBlockingExecutor) {
    b = auth;
    c = last;
    d = appCheckProvider;

    // The three limited executors and the serial executor all wrap the same blockingExecutor.
    // Because the CommandTable fields are static, each new h_2 replaces the executors that any
    // earlier instance installed.
    CommandTable.commandExecutor = new concurrency.LimitedExecutor(blockingExecutor, 5);
    CommandTable.downloadExecutor = new concurrency.LimitedExecutor(blockingExecutor, 3);
    CommandTable.uploadExecutor = new concurrency.LimitedExecutor(blockingExecutor, 2);
    CommandTable.callbackExecutor = new concurrency.SerialExecutor(blockingExecutor);
    CommandTable.mainExecutor = nonBlockingExecutor;
  }
}
