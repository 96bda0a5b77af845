/*
 * Declares the server side of a bridge: a client hands over an IBridgeClient callback with its
 * package name and pid, registers or unregisters batches of BridgeRequest, and sends requests
 * either synchronously for a BridgeResponse or asynchronously with no return value. Most calls
 * return an int status, and each one may throw EasyIpcException.
 */
package com.vivo.aiengine.abilityhub;

import androidx.annotation.Keep;

import com.vivo.aiarch.easyipc.annotation.CallBack;
import com.vivo.aiarch.easyipc.annotation.EasyInterface;
import com.vivo.aiarch.easyipc.exception.EasyIpcException;

import java.util.ArrayList;

@EasyInterface
@Keep
public interface IBridgeServer {
  int createBridgeClient(@CallBack IBridgeClient client, String pkgName, int pid) throws EasyIpcException;
  
  int destroyBridgeClient(String pkgName, int pid) throws EasyIpcException;
  
  int register(ArrayList<BridgeRequest> requests) throws EasyIpcException;
  
  void requestAsync(BridgeRequest request) throws EasyIpcException;
  
  BridgeResponse requestSync(BridgeRequest request) throws EasyIpcException;
  
  int unregister(ArrayList<BridgeRequest> requests) throws EasyIpcException;
  
  int unregisterAll(String pkgName, int pid) throws EasyIpcException;
}
