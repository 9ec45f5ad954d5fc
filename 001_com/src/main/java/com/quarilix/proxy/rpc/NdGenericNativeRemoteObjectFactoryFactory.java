/*
 * Builds a native remote-object factory by reflection, with an RMI implementation class name as
 * the default. The three optional remoting settings (configuration file, port and protocol) are
 * gathered into one Hashtable. Any name/value pairs already held as the base's method arguments
 * are added to the same table, which becomes the only construction argument. The previous
 * arguments are restored afterwards, and the settings must be set before
 * newNativeRemoteObjectFactory to take effect.
 */
package com.quarilix.proxy.rpc;

import com.quarilix.dynobj.NdFactoryBase;

import java.util.Hashtable;

public class NdGenericNativeRemoteObjectFactoryFactory extends NdFactoryBase {
    private String remotingConfigurationFile;
    private String remotingPort;
    private String remotingProtocol;

    public NdGenericNativeRemoteObjectFactoryFactory() {
        this("com.quarilix.proxy.rpc.rmi.NdRmiRemoteObjectFactory");
    }

    public NdGenericNativeRemoteObjectFactoryFactory(String nativeFactoryClass) {
        super(nativeFactoryClass);
    }

    public String getRemotingPort() {
        return remotingPort;
    }

    public void setRemotingPort(String port) {
        remotingPort = port;
    }

    public String getRemotingProtocol() {
        return remotingProtocol;
    }

    public void setRemotingProtocol(String protocol) {
        remotingProtocol = protocol;
    }

    public String getRemotingConfigurationFile() {
        return remotingConfigurationFile;
    }

    public void setRemotingConfigurationFile(String file) {
        remotingConfigurationFile = file;
    }

    public NdNativeRemoteObjectFactory newNativeRemoteObjectFactory() throws NdRemoteException {
        NdNativeRemoteObjectFactory newFactory;
        Hashtable params = new Hashtable();
        // A null setting is left out entirely; Hashtable rejects null values, so putting one would
        // throw.
        if (remotingConfigurationFile != null) {
            params.put("com.quarilix.proxy.rpc.remoting_config_file", remotingConfigurationFile);
        }
        if (remotingPort != null) {
            params.put("com.quarilix.proxy.rpc.remoting_port", remotingPort);
        }
        if (remotingProtocol != null) {
            params.put("com.quarilix.proxy.rpc.remoting_protocol", remotingProtocol);
        }
        // all the existing params, which are expected to be of the form
        // "<name>", "<value>", "<name>", "<value>", ...
        Object[] existingParams = getJavaMethodArg();
        // Pairs are read in order and an odd trailing element is dropped. For example, length 5
        // gives count 2, which uses indices 0 to 3 and ignores 4. These pairs are put after the
        // three settings, so a matching key overrides them, and later pairs overwrite earlier
        // ones.
        int count = existingParams.length / 2;
        for (int i = 0; i < count; i++) {
            params.put(existingParams[2 * i], existingParams[2 * i + 1]);
        }
        // The base's argument array is swapped out for the moment so that newInstance receives one
        // Hashtable argument.
        setJavaMethodArg(new Object[]{params});
        try {
            newFactory = (NdNativeRemoteObjectFactory) newInstance();
        }
        catch (RuntimeException rte) {
            // Runtime failures from newInstance are rethrown as NdRemoteException, so callers deal
            // with one checked type.
            throw new NdRemoteException(rte);
        } finally {
            // Restoring in finally puts the original pair list back for the next call, even when
            // construction fails.
            setJavaMethodArg(existingParams);
        }
        return newFactory;
    }
}
