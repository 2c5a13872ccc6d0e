/*
 * Defines four named API features, created once at class load, each pairing a feature string with
 * the number given.
 */
package app.auth;

import feature.ApiFeature;

public abstract class Features {
    public static final ApiFeature accountCapabilityApi;
    public static final ApiFeature workAccountClientIsWhitelisted;
    public static final ApiFeature googleAuthServiceToken;
    public static final ApiFeature googleAuthServiceAccounts;

    static {
        accountCapabilityApi = new ApiFeature("account_capability_api", 1L); workAccountClientIsWhitelisted = new ApiFeature("work_account_client_is_whitelisted", 1L); googleAuthServiceToken = new ApiFeature("google_auth_service_token", 3L); googleAuthServiceAccounts = new ApiFeature("google_auth_service_accounts", 2L);
    }
}
