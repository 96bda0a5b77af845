/*
 * A second service entry point that inherits everything from the transfer SDK service.
 */
package com.evmerel.launcher2.sdk.easytransfer;

import com.vivo.easytransfer.service.EasyTransferService;

public class LauncherComponentApkBackupService extends EasyTransferService {
}
