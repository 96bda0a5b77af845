/*
 * Exposes the transfer SDK's service under this package's class name, with all behaviour
 * inherited.
 */
package com.evmerel.launcher2.sdk.easytransfer;

import com.vivo.easytransfer.service.EasyTransferService;

public class LauncherBackupService extends EasyTransferService {
}
