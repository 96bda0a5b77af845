package com.vivo.easytransfer.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.vivo.easytransfer.binder.EasyTransferBinder;

import vivo.util.VLog;

/**
 * The service the transfer app binds to move a module's data between phones. Each bind gets an
 * EasyTransferBinder, which checks the caller's signature and loads the module's
 * DataBackupRestore named in the service's meta-data "easyshare_transfer_key".
 */
public class EasyTransferService extends Service {
    private static final String TAG = "EasyTransferService";

    @Override
    public IBinder onBind(Intent intent) {
        VLog.i(TAG, "onBind: " + intent);
        // Each onBind call makes a fresh binder, so no state is shared through it. setService
        // hands the binder this service.
        EasyTransferBinder binder = new EasyTransferBinder();
        binder.setService(this);
        return binder;
    }
}
