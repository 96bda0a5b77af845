/*
 * OkHttp Dns that first asks the HttpDns service for the addresses of a host. It falls back to the
 * system resolver when the service returns nothing or its entries cannot be resolved. One shared
 * instance is held in InstanceHolder and returned by getInstance.
 */
package net.zalrorix;

import com.vivo.httpdns.HttpDnsService;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import log2.Logger;

import okhttp3.Dns;

/**
 * 定制HttpDns与本地DNS优先级处理
 * OkHttp 请求时 先尝试使用HttpDns 解析，失败后使用 SystemDns解析
 *
 */
public class HttpDnsLookup implements Dns {


    public HttpDnsLookup() {
    }

    public static final class InstanceHolder {
        /**
         * Created when InstanceHolder is initialised, on first use.
         */
        public static final HttpDnsLookup INSTANCE = new HttpDnsLookup();

        public static HttpDnsLookup getInstance() {
            return INSTANCE;
        }
    }

    public static HttpDnsLookup getInstance() {
        return InstanceHolder.getInstance();
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        String[] ips = null;
        //优先 进行HttpDns解析
        ips = HttpDnsService.getIpsByHostSync(hostname);
        // A null or empty result from HttpDns skips straight to the system lookup.
        if (null != ips && ips.length > 0) {
            try {
                List<InetAddress> ipList = new ArrayList<InetAddress>();
                for (String hostName : ips) {
                    // Each returned string goes through InetAddress.getAllByName, which parses a
                    // literal address without a query.
                    ipList.addAll(Arrays.asList(InetAddress.getAllByName(hostName)));
                }
                if (!ipList.isEmpty()) {
                    return ipList;
                }
            } catch (UnknownHostException e) {
                Logger.error("OkHttpDns", "OkHttpDns  UnknownHostException:" + e.getMessage());
            }
        }
        // 使用系统解析
        return Dns.SYSTEM.lookup(hostname);
    }
}
