/*
 * Declares bridge operations like those of IBridgeServer under other names, but every call except
 * queryAsync answers with a BridgeResponse instead of an int. createBridge takes an IBridgeClient
 * callback with a package name and pid, while queries and subscriptions take BridgeRequest
 * objects.
 */
package com.vivo.aiengine.abilityhub;

import androidx.annotation.Keep;

import com.vivo.aiarch.easyipc.annotation.CallBack;
import com.vivo.aiarch.easyipc.annotation.EasyInterface;
import com.vivo.aiarch.easyipc.exception.EasyIpcException;

import java.util.ArrayList;

@EasyInterface
@Keep
public interface IMixBridgeServer {
  BridgeResponse createBridge(@CallBack IBridgeClient client, String pkgName, int pid) throws EasyIpcException;
  
  BridgeResponse destroyBridge(String pkgName, int pid) throws EasyIpcException;
  
  void queryAsync(BridgeRequest request) throws EasyIpcException;
  
  BridgeResponse querySync(BridgeRequest request) throws EasyIpcException;
  
  BridgeResponse subscribe(ArrayList<BridgeRequest> requests) throws EasyIpcException;
  
  BridgeResponse unsubscribe(ArrayList<BridgeRequest> requests) throws EasyIpcException;
  
  BridgeResponse unsubscribeAll(String pkgName, int pid) throws EasyIpcException;
}
