/*
 * Exposes the transfer service with all behaviour inherited from EasyTransferService.
 */
package com.android.quickstep.easytransfer;

import com.vivo.easytransfer.service.EasyTransferService;

public class BlurBackupService extends EasyTransferService {
}
