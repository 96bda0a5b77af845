/*
 * Declares the callback through which a BridgeResponse is delivered to a client, passed as an
 * @CallBack argument to the bridge servers.
 */
package com.vivo.aiengine.abilityhub;

import androidx.annotation.Keep;

import com.vivo.aiarch.easyipc.annotation.EasyInterface;
import com.vivo.aiarch.easyipc.exception.EasyIpcException;

@EasyInterface
@Keep
public interface IBridgeClient {
  void onCallback(BridgeResponse response) throws EasyIpcException;
}
