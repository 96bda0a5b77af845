package com.vivo.vcodeimpl.event.quality.bean;

import androidx.annotation.Keep;

/**
 * Counts of module-list requests by result, with the same codes as ConfigFailureInfo: 0 success,
 * 1 server 500, 2 server 400, 3 server data error, 4 data parse, 5 connect fail, 6 others, 7
 * server 501.
 */
@Keep
public class ModuleFailureInfo extends RequestFailureInfo {
}
