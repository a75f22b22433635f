/*
 * Stand-in for the Adtech SDK's ad configuration (the Adtech SDK, an ad service, is not served
 * here): it keeps what the app sets.
 */
package com.adtech.mobilesdk.publisher.configuration;

import java.util.HashMap;
import java.util.Map;

public class AdtechAdConfiguration {

    /**
     * How the ad's close button looks.
     */
    public static class CloseButtonConfiguration {
        private int backgroundResource;

        public void setCloseButtonBackgroundResource(int resource) {
            backgroundResource = resource;
        }

        public int getCloseButtonBackgroundResource() {
            return backgroundResource;
        }
    }

    private final String appName;
    private final CloseButtonConfiguration closeButtonConfiguration = new CloseButtonConfiguration();
    private final Map<String, String> keyValues = new HashMap<>();
    private String domain;
    private int networkId;
    private int subnetworkId;
    private String alias;

    public AdtechAdConfiguration(String appName) {
        this.appName = appName;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    public void setSubnetworkId(int subnetworkId) {
        this.subnetworkId = subnetworkId;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }

    public CloseButtonConfiguration getCloseButtonConfiguration() {
        return closeButtonConfiguration;
    }

    public void addKeyValueParameter(String key, String value) {
        keyValues.put(key, value);
    }

    public Map<String, String> getKeyValueParameters() {
        return keyValues;
    }
}
