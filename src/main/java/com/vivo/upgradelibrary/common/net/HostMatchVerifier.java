/*
 * Checks the server certificate against a fixed host name, so connections made to an IP address
 * still match the certificate of the original host.
 */
package com.vivo.upgradelibrary.common.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class HostMatchVerifier implements HostnameVerifier
{
  final String host;

  public HostMatchVerifier(String host)
  {
    this.host = host;
  }

  public final boolean verify(String hostname, SSLSession session)
  {
    HostnameVerifier localHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    return localHostnameVerifier.verify(host, session);
  }
}
