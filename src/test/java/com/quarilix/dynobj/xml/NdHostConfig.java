/*
 * Bean holding a host name and a port through getter and setter pairs, which the XML loader test
 * fills and then writes back.
 */
package com.quarilix.dynobj.xml;

/**
 * Configuration bean of NdXmlConfigurationLoaderTest.
 */
public class NdHostConfig extends NdXmlConfiguration {
    private String host;
    private int port;

    public String getHost() { return host; }
    public void setHost(String host) { this.host = host; }
    public int getPort() { return port; }
    public void setPort(int port) { this.port = port; }
}
