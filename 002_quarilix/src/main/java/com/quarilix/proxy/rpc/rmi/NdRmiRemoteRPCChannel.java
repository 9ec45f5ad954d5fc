/*
 * Joins the RPC channel methods with java.rmi.Remote so RMI can export them.
 */
package com.quarilix.proxy.rpc.rmi;

import com.quarilix.proxy.rpc.NdRemoteRPCChannel;

import java.rmi.Remote;

public interface NdRmiRemoteRPCChannel extends NdRemoteRPCChannel, Remote {
}
