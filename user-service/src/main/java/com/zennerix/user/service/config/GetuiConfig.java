/*
 * Spring binds the getui settings onto four string fields, which are read back through plain
 * getters and setters. The equals, hashCode and toString methods read every field through its
 * getter. Two instances therefore compare equal and hash alike exactly when all four values match,
 * with null matching only null. toString prints all four values, including the auth code.
 */
package com.zennerix.user.service.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Holds the credentials and endpoints used for Getui tag lookups. Every field starts with a
 * default, so a fresh instance returns non-null values until a setter is passed null. The getui.*
 * settings are bound onto it.
 */
@Configuration
@ConfigurationProperties(prefix = "getui")
public class GetuiConfig {

    /**
     * Spring's relaxed binding fills this from getui.userCode or a form such as getui.user-code,
     * overriding the initializer.
     */
    private String userCode = "YOUR_USER_CODE";

    /**
     * Filled from getui.authCode under the same relaxed binding.
     */
    private String authCode = "YOUR_AUTH_CODE";

    /**
     * Filled from getui.authUrl under the same relaxed binding.
     */
    private String authUrl = "http://dmp-hz.abeacon.com/accesser/auth";

    /**
     * Filled from getui.fetchTagUrl under the same relaxed binding.
     */
    private String fetchTagUrl = "http://dmp-hz.abeacon.com/tags/user";

    public String getUserCode() {
        return userCode;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public String getFetchTagUrl() {
        return fetchTagUrl;
    }

    public void setUserCode(final String userCode) {
        this.userCode = userCode;
    }

    public void setAuthCode(final String authCode) {
        this.authCode = authCode;
    }

    public void setAuthUrl(final String authUrl) {
        this.authUrl = authUrl;
    }

    public void setFetchTagUrl(final String fetchTagUrl) {
        this.fetchTagUrl = fetchTagUrl;
    }

    /**
     * The fields are compared in declaration order and the method stops at the first mismatch.
     * Calling canEqual on the other object lets a subclass that overrides it refuse equality in
     * both directions, which keeps equals symmetric.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof GetuiConfig)) return false;
        final GetuiConfig other = (GetuiConfig) o;
        if (!other.canEqual(this)) return false;
        final Object this$userCode = this.getUserCode();
        final Object other$userCode = other.getUserCode();
        if (this$userCode == null ? other$userCode != null : !this$userCode.equals(other$userCode)) return false;
        final Object this$authCode = this.getAuthCode();
        final Object other$authCode = other.getAuthCode();
        if (this$authCode == null ? other$authCode != null : !this$authCode.equals(other$authCode)) return false;
        final Object this$authUrl = this.getAuthUrl();
        final Object other$authUrl = other.getAuthUrl();
        if (this$authUrl == null ? other$authUrl != null : !this$authUrl.equals(other$authUrl)) return false;
        final Object this$fetchTagUrl = this.getFetchTagUrl();
        final Object other$fetchTagUrl = other.getFetchTagUrl();
        if (this$fetchTagUrl == null ? other$fetchTagUrl != null : !this$fetchTagUrl.equals(other$fetchTagUrl))
            return false;
        return true;
    }

    /**
     * A subclass that adds state should override this to accept only its own type, so that base
     * instances never equal it.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof GetuiConfig;
    }

    /**
     * The hash starts at 1, then for each field multiplies by 59 and adds that field's hash, or 43
     * when the field is null. With all four fields null this gives 102, 6061, 357642, then
     * 21100921. Int overflow wraps silently.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $userCode = this.getUserCode();
        result = result * PRIME + ($userCode == null ? 43 : $userCode.hashCode());
        final Object $authCode = this.getAuthCode();
        result = result * PRIME + ($authCode == null ? 43 : $authCode.hashCode());
        final Object $authUrl = this.getAuthUrl();
        result = result * PRIME + ($authUrl == null ? 43 : $authUrl.hashCode());
        final Object $fetchTagUrl = this.getFetchTagUrl();
        result = result * PRIME + ($fetchTagUrl == null ? 43 : $fetchTagUrl.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "GetuiConfig(userCode=" + this.getUserCode() + ", authCode=" + this.getAuthCode() + ", authUrl=" + this.getAuthUrl() + ", fetchTagUrl=" + this.getFetchTagUrl() + ")";
    }
}
