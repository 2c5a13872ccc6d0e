/*
 * Instance factory for a component container that builds one of two services from the app instance
 * and three executors. The executors are looked up by qualified keys and passed positionally, so
 * the order of the keys in the constructor decides which executor fills which parameter. Kind 0
 * builds a VerificationService, which also gets a provider for ComponentDependency; any other kind
 * builds an AttestationClient.
 */
package app.factory;

import app.attestation.AttestationClient;
import app.executor.FirebaseAppInstance;

import verification.VerificationService;

import java.util.concurrent.Executor;

import registry.ComponentContainer;

import components.InstanceFactory;
import components.QualifiedKey;

public final class ComponentFactory implements InstanceFactory {
    public final int kind;
    public final QualifiedKey firstExecutor;
    public final QualifiedKey secondExecutor;
    public final QualifiedKey thirdExecutor;

    public ComponentFactory(QualifiedKey firstExecutor, QualifiedKey secondExecutor, QualifiedKey thirdExecutor, int kind) {
        this.kind = kind;
        this.firstExecutor = firstExecutor;
        this.secondExecutor = secondExecutor;
        this.thirdExecutor = thirdExecutor;
    }

    @Override
    public final Object create(ComponentContainer container) {
        switch (this.kind) {
            case 0:
                return new VerificationService((FirebaseAppInstance) container.get(FirebaseAppInstance.class), container.getProvider(ComponentDependency.class), (Executor) container.getQualified(this.firstExecutor), (Executor) container.getQualified(this.secondExecutor), (Executor) container.getQualified(this.thirdExecutor));
            default:
                return new AttestationClient((FirebaseAppInstance) container.get(FirebaseAppInstance.class), (Executor) container.getQualified(this.firstExecutor), (Executor) container.getQualified(this.secondExecutor), (Executor) container.getQualified(this.thirdExecutor));
        }
    }
}
