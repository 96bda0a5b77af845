/*
 * Adapts the launcher to the transfer SDK's chunk lifecycle. onInit records a mode and prepares
 * the matching state: mode 0 rebuilds the model's item list and loads layouts, mode 4 wraps the
 * helper's JSON in an input stream that onRead drains, and mode 5 opens an in-memory buffer that
 * onWrite fills and onWriteFinish hands to the helper. onClose closes the stream for the recorded
 * mode. onBackup and onRestore pass a progress callback to EasyTransferManager. setInfo and
 * getInfo store and compare device-compatibility info through SpProxy.
 */
package com.evmerel.launcher2.sdk.easytransfer;

import android.content.Context;
import android.text.TextUtils;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.vivo.easytransfer.chunk.DataBackupRestore;
import com.vivo.easytransfer.chunk.ProgressCallBack;

import log2.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import launcher.easytransfer.EasyTransferManager;

import org.json.JSONException;
import org.json.JSONObject;

import app.compat.CompatResult;
import app.compat.DeviceCompatInfo;

import app.launcher.LauncherModel;

import app.collection.VersionedSparseArray;

import app.util3.SpProxy;

/**
 * easyTransfer 备份还原数据处理
 */
public class BackupRestoreDataChunk extends DataBackupRestore {

    /**
     * Set only in mode 4. A null value makes onRead report end of data at once.
     */
    public InputStream inputStream = null;
    /**
     * Set only in mode 5. A null value makes onWrite drop its bytes.
     */
    public OutputStream outputStream = null;
    public Context context;
    /**
     * Set in onInit. Methods that run before onInit skip helper work through their null checks.
     */
    public EasyTransferManager backupHelper = null;
    /**
     * Remembered so onClose knows which stream to close.
     */
    public int mode;
    public int readLength;

    @Override
    public boolean onInit(Context context, int i) {
        Logger.debug("BackupRestoreDataChunk", "onInit() called with: mode = [" + i + "]");
        backupHelper = EasyTransferManager.getInstance();
        backupHelper.setShortcutRestoringFlag(false);
        mode = i;
        this.context = context;
        switch (i) {
            case 0:
                // When restore is not being skipped, the model's item list is cleared and refilled
                // from the item cache in index order. An item that throws is logged and skipped,
                // and the rest are still added.
                if (!EasyTransferManager.getInstance().isSkipRestore()) {
                    EasyTransferManager.getInstance().setSkipRestore(false);
                    VersionedSparseArray<ItemInfo2> tempLauncherItems =
                            LauncherModel.getInstance(LauncherApplication.getInstance()).getItemCache();
                    LauncherModel.getInstance(LauncherApplication.getInstance()).getItemsList().clear();

                    Logger.debug("BackupRestoreDataChunk", "EasyTransferManager.getEasyTransferManager().getLoadApp(): "
                            + EasyTransferManager.getInstance().isSkipRestore());

                    for (int j = 0; j < tempLauncherItems.size(); j++) {
                        try {
                            ItemInfo2 item = tempLauncherItems.valueAt(j);
                            Logger.debug("BackupRestoreDataChunk", "onInit. item: " + item.toString());
                            LauncherModel.getInstance(LauncherApplication.getInstance()).getItemsList().add(item);
                        } catch (Exception e) {
                            Logger.warnWithThrowable("BackupRestoreDataChunk", "onInit exception: ", e);
                        }
                    }
                }
                if (backupHelper != null) {
                    // Layouts are loaded from the database in mode 0 whether or not restore was
                    // skipped.
                    backupHelper.loadLayoutsFromDb();
                }
                break;
            case 1:
            case 2:
            case 3:
                break;
            case 4:
                // The JSON is encoded with the platform default charset. If there is no JSON, no
                // stream is created and the first onRead returns -1.
                JSONObject object = backupHelper.getJsonObject();
                if (object != null) {
                    inputStream = new ByteArrayInputStream(object.toString().getBytes());
                }
                break;
            case 5:
                outputStream = new ByteArrayOutputStream();
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public int onRead(byte[] buffer) {
        if (inputStream == null) {
            return -1;
        }
        try {
            readLength = inputStream.read(buffer);
        } catch (IOException e) {
            Logger.e("BackupRestoreDataChunk", "", e);
            return -1;
        }
        Logger.debug("BackupRestoreDataChunk", "onRead: mLength = " + readLength);
        return readLength;
    }

    @Override
    public void onReadFinish(int code) {
        super.onReadFinish(code);
        Logger.debug("BackupRestoreDataChunk", "onReadFinish() called with: code = [" + code + "]");
    }

    @Override
    public boolean onBackup(ProgressCallBack progressCallBack) {
        Logger.debug("BackupRestoreDataChunk", "onBackup() called with: progressCallBack = [" + progressCallBack + "]");
        if (progressCallBack != null && backupHelper != null) {
            progressCallBack.onStart(0);
            backupHelper.loadLauncherSettings(progressCallBack);
        }
        return true;
    }

    @Override
    public boolean onRestore(ProgressCallBack progressCallBack) {
        Logger.debug("BackupRestoreDataChunk", "onRestore() called with: progressCallBack = [" + progressCallBack + "]");

        // The widget list is cleared even if no restore follows. The component count map and
        // new-layout flag are reset only when a restore actually starts.
        EasyTransferManager.getInstance().getWidgetList().clear();
        if (progressCallBack != null && backupHelper != null) {
            progressCallBack.onStart(0);
            EasyTransferManager.getInstance().getComponentCountMap().clear();
            EasyTransferManager.getInstance().setHasNewLayout(true);
            backupHelper.restoreLauncherSettings(progressCallBack);
        }
        return true;
    }

    @Override
    public void onClose() {
        super.onClose();
        try {
            if (mode == 4) {
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
            } else if (mode == 5) {
                if (outputStream != null) {
                    outputStream.close();
                    outputStream = null;
                }
            }
        } catch (IOException e) {
            Logger.e("BackupRestoreDataChunk", "", e);
        }
    }

    @Override
    public boolean setInfo(int infoType, String info) {
        try {
            JSONObject json = new JSONObject(info);
            Logger.debug("BackupRestoreDataChunk", "setInfo. var1: " + infoType + " var2: " + info);
            // 8192 stores the raw string in the true slot and 4096 in the false slot. getInfo
            // later reads the true slot under bit 0x1000 and the false slot under bit 0x2000.
            if (infoType == 4096 || infoType == 8192) {
                // 保存旧机信息
                SpProxy.setDeviceInfo(infoType == 8192, info);
                return true;
            }
            // A missing key throws JSONException, which is caught, and bit 0x800 is then not
            // checked. Both bits can be set in one call, and 0x100 is handled first.
            if ((infoType & 0x100) != 0) {
                boolean useNewPhoneLayout = json.getBoolean("useNewPhoneLayout");
                Logger.debug("BackupRestoreDataChunk", "setInfo. useNewPhoneLayout: " + useNewPhoneLayout);
                if (backupHelper != null) {
                    backupHelper.setNewPhoneLayoutFlag(useNewPhoneLayout);
                }
            }
            if ((infoType & 0x800) != 0) {
                boolean transferLayout = json.getBoolean("isTransferLayout");
                Logger.debug("BackupRestoreDataChunk", "setInfo. isTransferLayout: " + transferLayout);
                // The workspace is refreshed only when the peer reports that the layout is not
                // being transferred.
                if (!transferLayout && backupHelper != null) {
                    backupHelper.refreshLauncherWorkspace();
                }
            }
        } catch (Exception e) {
            Logger.warnWithThrowable("BackupRestoreDataChunk", "setInfo exception: ", e);
        }
        return false;
    }

    @Override
    public void onWrite(byte[] bytes, int off, int len) {
        Logger.debug("BackupRestoreDataChunk", "onWrite() called with: bytes = [" + bytes + "], off = [" + off
                + "], len = [" + len + "]");
        if (outputStream == null) {
            return;
        }
        try {
            outputStream.write(bytes, off, len);
            outputStream.flush();
        } catch (IOException e) {
            Logger.e("BackupRestoreDataChunk", "", e);
        }
    }

    @Override
    public void onWriteFinish(int code) {
        super.onWriteFinish(code);
        Logger.debug("BackupRestoreDataChunk", "onWriteFinish() called with: code = [" + code + "]");
        if (backupHelper != null) {
            if (outputStream != null) {
                backupHelper.saveJsonData(outputStream.toString());
            }
        }
    }

    @Override
    public String getInfo(int needInfoFlag) {
        if (needInfoFlag == 1048576) {
            JSONObject object = new JSONObject();
            try {
                object.put("support", "1");
            } catch (JSONException e) {
                Logger.di("BackupRestoreDataChunk", "getInfo json exception");
            }
            return object.toString();
        } else if (needInfoFlag == 16384) {
            CompatResult result = new CompatResult();
            result.setSupport(1);
            return result.toJson();
        } else if (needInfoFlag == 4096) {
            return new DeviceCompatInfo().toJson();
        } else if (needInfoFlag == 8192) {
            return new DeviceCompatInfo().toJson();
        } else if ((needInfoFlag & 0x8000) == 0x8000) {
            if ((needInfoFlag & 0x1000) == 0x1000) {
                // The stored info is cleared straight after it is read, so the comparison happens
                // once. Later queries find nothing stored and get the compatible result at the
                // end.
                String deviceInfo = SpProxy.getDeviceInfo(true);
                if (!TextUtils.isEmpty(deviceInfo)) {
                    DeviceCompatInfo newPhoneDevInf = new DeviceCompatInfo(deviceInfo);
                    DeviceCompatInfo oldPhoneDevInf = new DeviceCompatInfo();

                    // 清楚掉旧手机信息
                    SpProxy.setDeviceInfo(true, "");

                    // Type 10 counts as 0 for the difference test only; the result codes use the
                    // raw type.
                    int oldType = oldPhoneDevInf.deviceType;
                    if (oldType == 10) {
                        oldType = 0;
                    }
                    Logger.error("BackupRestoreDataChunk", "oldDeviceCompatInfo.deviceType = " + oldPhoneDevInf.deviceType + "; newDeviceCompatInfo.deviceType = "
                            + newPhoneDevInf.deviceType + "; oldDeviceType = " + oldType);

                    // 低版本升级至135及以上版本
                    boolean noNeedRestore = (newPhoneDevInf.launcherVersion > 0 &&
                            newPhoneDevInf.launcherVersion < 135000000 &&
                            oldPhoneDevInf.launcherVersion >= 135000000);

                    boolean updateTo14 = (newPhoneDevInf.launcherVersion > 0 &&
                            newPhoneDevInf.launcherVersion < 140000000 &&
                            oldPhoneDevInf.launcherVersion >= 140000000);

                    // If only one side has type 11, the comparison goes to the -32 branch.
                    boolean newIsHome = newPhoneDevInf.deviceType == 11;
                    boolean oldIsHome = oldPhoneDevInf.deviceType == 11;
                    if (!noNeedRestore && !updateTo14 && newIsHome == oldIsHome) {
                        // For example, stored type 2 and current type 0 differ by 2, and because
                        // the current type is 0 the code is -16. A stored type of 0 gives -32, and
                        // other mismatches give 0. Support is never set on these mismatch results.
                        if (Math.abs(newPhoneDevInf.deviceType - oldType) > 1) {
                            CompatResult result = new CompatResult();
                            result.setCode(oldPhoneDevInf.deviceType == 0 ? -16
                                    : (newPhoneDevInf.deviceType == 0 ? -32 : 0));
                            return result.toJson();
                        }
                        // Compatible result: support 1, code 1, data 1 and no permissions.
                        CompatResult result = new CompatResult();
                        result.setSupport(1);
                        result.setCode(1);
                        result.setData(1);
                        result.setPermissions(new String[0]);
                        return result.toJson();
                    } else {
                        CompatResult result = new CompatResult();
                        result.setSupport(1);
                        result.setCode(-32);
                        result.setData(0);
                        result.setPermissions(new String[0]);
                        return result.toJson();
                    }
                }
                // With no stored info, the result is reported as compatible.
                CompatResult result = new CompatResult();
                result.setSupport(1);
                result.setCode(1);
                result.setData(1);
                result.setPermissions(new String[0]);
                return result.toJson();
            }
            if ((needInfoFlag & 0x2000) == 0x2000) {
                // Here the stored info is the old side and the current device is the new side.
                // Type 10 is not remapped in the comparison.
                String deviceInfo = SpProxy.getDeviceInfo(false);
                if (!TextUtils.isEmpty(deviceInfo)) {
                    DeviceCompatInfo oldPhoneDevInf = new DeviceCompatInfo(deviceInfo);
                    DeviceCompatInfo newPhoneDevInf = new DeviceCompatInfo();
                    boolean oldIsHome = oldPhoneDevInf.deviceType == 11;
                    boolean newIsHome = newPhoneDevInf.deviceType == 11;

                    // 清楚掉旧手机信息
                    SpProxy.setDeviceInfo(false, "");
                    // Used only for logging.
                    int newType = newPhoneDevInf.deviceType == 10 ? 0 : oldPhoneDevInf.deviceType;
                    Logger.error("BackupRestoreDataChunk", "newDeviceCompatInfo.deviceType = " + newPhoneDevInf.deviceType + "; oldDeviceCompatInfo.deviceType = "
                            + oldPhoneDevInf.deviceType + "; newDeviceType = " + newType);
                    // For example, stored type 0 and current type 2 give -16. Stored 3 and current
                    // 0 give -32, as does any home-type mismatch whose stored type is not 0.
                    if (Math.abs(oldPhoneDevInf.deviceType - newPhoneDevInf.deviceType) > 1 || newIsHome != oldIsHome) {
                        CompatResult result = new CompatResult();
                        result.setCode(oldPhoneDevInf.deviceType == 0 ? -16
                                : ((newPhoneDevInf.deviceType == 0 || newIsHome != oldIsHome) ? -32 : 0));
                        return result.toJson();
                    }
                    CompatResult result = new CompatResult();
                    result.setSupport(1);
                    result.setCode(1);
                    result.setData(1);
                    result.setPermissions(new String[0]);
                    return result.toJson();
                }
                CompatResult result = new CompatResult();
                result.setSupport(1);
                result.setCode(1);
                result.setData(1);
                result.setPermissions(new String[0]);
                return result.toJson();
            }
        }
        // Any flag not matched above is answered by the superclass.
        return super.getInfo(needInfoFlag);
    }
}
