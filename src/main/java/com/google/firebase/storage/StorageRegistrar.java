package com.google.firebase.storage;

import java.util.concurrent.Executor;

import app.executor.FirebaseAppInstance;
import auth.TokenProvider;
import components.QualifiedKey;
import registry.ComponentContainer;

/**
 * Registers the storage component: builds it from its app, its two token providers (sign-in and
 * app check) and its blocking and UI executors, each found in the container by its key.
 */
public final class StorageRegistrar {
    public final QualifiedKey authProvider;
    public final QualifiedKey appCheckProvider;
    public final QualifiedKey blockingExecutor;
    public final QualifiedKey uiExecutor;

    public StorageRegistrar(QualifiedKey authProvider, QualifiedKey appCheckProvider, QualifiedKey blockingExecutor, QualifiedKey uiExecutor) {
        this.authProvider = authProvider;
        this.appCheckProvider = appCheckProvider;
        this.blockingExecutor = blockingExecutor;
        this.uiExecutor = uiExecutor;
    }

    public static h_2 a(StorageRegistrar registrar, ComponentContainer container) {
        return new h_2((FirebaseAppInstance) container.get(FirebaseAppInstance.class),
            (TokenProvider) container.getQualified(registrar.authProvider),
            (TokenProvider) container.getQualified(registrar.appCheckProvider),
            (Executor) container.getQualified(registrar.blockingExecutor),
            (Executor) container.getQualified(registrar.uiExecutor));
    }
}
