/*
 * Moves installed APKs and each app's private data between devices through the DataBackupRestore
 * callbacks, acting as sender or receiver depending on the onInit mode. On the sending side onRead
 * walks the APK list from PackageDataManager and, for each entry, streams the APK file, a
 * component-data marker, the app's data stream and a next-app marker. On the receiving side
 * onWrite splits the incoming bytes on those same markers into one APK file and one data file per
 * app under the cache restore folder, and records them as TranslateFileInfo entries. onRestore
 * then installs each APK through a PackageInstaller session, blocks on a latch that the
 * install-result and package broadcast receivers release, and feeds the data file to the app's
 * bound service. The stage, index, packageName and stream fields carry this state across
 * callbacks, so each side's calls must follow the marker order.
 */
package com.evmerel.launcher2.sdk.easytransfer;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.sdk.easytransfer.bean.TranslateApkBean;
import com.evmerel.launcher2.sdk.easytransfer.bean.TranslateCommand;
import com.evmerel.launcher2.sdk.easytransfer.bean.TranslateDataBean;
import com.evmerel.launcher2.sdk.easytransfer.bean.TranslateDataSizeInfo;
import com.evmerel.launcher2.sdk.easytransfer.bean.TranslateFileInfo;
import com.evmerel.launcher2.sdk.easytransfer.bean.WidgetInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vivo.easytransfer.chunk.DataBackupRestore;
import com.vivo.easytransfer.chunk.ProgressCallBack;

import log2.Logger;

import compat.FlagMutableWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import launcher.easytransfer.PackageDataManager;

import app.uninstall2.AppExecutors;

import app.util3.LauncherUtilities;

public class ComponentApkBackupRestoreDataChunkFile extends DataBackupRestore {
    private static final String TAG = "Launcher_ComponentApkBackupRestoreDataChunk";
    /**
     * Set on every onInit call and used later for the package manager, the cache directory and
     * receiver registration, so onInit must run before onWrite, onRestore, installApk or setInfo.
     */
    public Context context;
    /**
     * Sending side only: APK entries from PackageDataManager, filled only by onInit mode 4; while
     * it is null onRead returns -1 at once.
     */
    public List<TranslateApkBean> packageSourceDirs;
    /**
     * Position in the app sequence. The sender uses it as the current packageSourceDirs entry and
     * advances it after each app's data stream; the receiver uses it to name the APK file
     * base<index>.apk and advances it on each next-app marker. onInit never resets it.
     */
    public int index = 0;
    /**
     * Sender's open stream, either the current APK file or the app's data stream; null means the
     * next onRead must open one.
     */
    public InputStream inputStream = null;
    /**
     * Receiver's open file for the current APK or data section; it is closed and nulled at each
     * marker, so the next bytes open a new file.
     */
    public FileOutputStream outputStream = null;
    /**
     * Service binding for the package being restored in onRestore; reset to null per entry so a
     * failed bind cannot reuse the previous app's service.
     */
    public TranslateDataBean dataBean = null;
    /**
     * Package name parsed from the received APK, set in onWrite and again per entry in onRestore.
     * It names the data file in stage 3 and is what both broadcast receivers compare against. When
     * parsing fails it keeps its previous value.
     */
    public String packageName = null;
    /**
     * Info of the app currently being received; created at the component-data marker and given its
     * data path at the next-app marker.
     */
    public TranslateFileInfo fileInfo = null;
    /**
     * Latch with count 1 per install in onRestore; any failure path, or the pair of success
     * broadcasts, counts it down.
     */
    public CountDownLatch installLatch = null;
    /**
     * Set by apkChangedReceiver when a package added, changed or replaced broadcast names
     * packageName; cleared per entry in onRestore.
     */
    public boolean apkChanged = false;
    /**
     * Sender: 1 means the next open is an APK or a data stream is being read, 0 means an APK is
     * being read. Receiver: 2 means incoming bytes are APK content, 3 means they are app data.
     * onInit mode 4 sets 1, mode 5 sets 2.
     */
    public int stage = 0;

    /**
     * Receives the install result broadcast sent by commitSession's PendingIntent; registered by
     * onInit mode 3 and unregistered at the end of onRestore.
     */
    public BroadcastReceiver installReceiver = null;
    /**
     * Receives package added, changed and replaced broadcasts; it has the same lifetime as
     * installReceiver.
     */
    public BroadcastReceiver apkChangedReceiver = null;


    /**
     * Sub-folder of the cache directory where onWrite stores the received APK and data files.
     */
    public final String restoreFolder = "restore_folder";

    /**
     * Refreshes the APK list when a Launcher instance exists, then does the work chosen by the
     * backup stage that setInfo type 524288 sets: stage 0 collects data sizes, stage 1 backs up
     * package data, any other value does neither. Always returns true.
     */
    @Override
    public boolean onBackup(ProgressCallBack callBack) {
        Logger.d(TAG, "onBackup " + this + " backupStage " + PackageDataManager.getInstance().getBackupStage());
        if (Launcher.getInstance() != null) {
            PackageDataManager.getInstance().loadApkList(Launcher.getInstance(), callBack);
        }
        int backupStage = PackageDataManager.getInstance().getBackupStage();
        if (backupStage == 0) {
            PackageDataManager.getInstance().collectDataSizes(callBack);
        } else if (backupStage == 1) {
            PackageDataManager.getInstance().backupPackageData(callBack);
        }
        return true;
    }

    /**
     * Prepares one role or phase per mode and returns false only for a mode outside 0 to 5. Mode 4
     * loads the APK list for sending, mode 5 clears file infos for receiving, mode 3 registers the
     * install receivers, mode 0 binds package services when PackageDataManager holds no data
     * beans, mode 1 resets progress and mode 2 does nothing.
     */
    @Override
    public boolean onInit(Context context, int mode) {
        Logger.d(TAG, "onInit() called with: mode = [" + mode + "]");
        this.context = context;
        switch (mode) {
            case 2:
                break;
            case 4:
                packageSourceDirs = PackageDataManager.getInstance().getApkList();
                // The sender starts at 1 so the first onRead opens the first entry's APK file.
                stage = 1;
                break;
            case 5:

                // The receiver starts at 2 so the first bytes written go into an APK file.
                stage = 2;
                PackageDataManager.getInstance().resetFileInfos();
                break;
            case 3:
                isInstallComplete = false;

                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ACTION_INSTALL_COMPLETE);
                IntentFilter intentFilter1 = new IntentFilter();
                intentFilter1.addAction(Intent.ACTION_PACKAGE_CHANGED);
                intentFilter1.addAction(Intent.ACTION_PACKAGE_ADDED);
                intentFilter1.addAction(Intent.ACTION_PACKAGE_REPLACED);
                // Package broadcasts carry a package: data URI, so the filter needs this scheme to
                // match them at all.
                intentFilter1.addDataScheme("package");
                intentFilter1.setPriority(1000);

                // Marks the install complete only when the status is success and the reported
                // package equals packageName. Any other result counts the latch down at once so
                // onRestore stops waiting. A success releases the latch only once the package
                // broadcast has also set apkChanged.
                this.installReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (intent != null) {
                            Logger.d(TAG, "onInit action " + intent.getAction() + " isInstallComplete " + isInstallComplete + " isAPKChanged " + apkChanged);
                            String action = intent.getAction();
                            switch (action) {
                                case ACTION_INSTALL_COMPLETE:
                                    Bundle extras = intent.getExtras();
                                    if (extras != null) {
                                        String statusMessage = extras.getString(
                                                PackageInstaller.EXTRA_STATUS_MESSAGE);
                                        int status = extras.getInt(PackageInstaller.EXTRA_STATUS);
                                        String packageName_temp = extras.getString(
                                                PackageInstaller.EXTRA_PACKAGE_NAME);
                                        Logger.d(TAG, "install statusMessage " + statusMessage + " status " + status + " packageName " + packageName_temp);
                                        if (status == PackageInstaller.STATUS_SUCCESS && packageName_temp != null && packageName_temp.equals(packageName)) {
                                            isInstallComplete = true;
                                        } else {
                                            if (installLatch != null) {
                                                installLatch.countDown();
                                            }
                                        }
                                    }
                                    // Either receiver may see the second of the two events, so
                                    // both check the pair; with count 1 an extra countDown has no
                                    // effect.
                                    if (isInstallComplete && apkChanged) {
                                        if (installLatch != null) {
                                            installLatch.countDown();
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                };
                // Takes the package name from the intent's data URI; a broadcast for any other
                // package is only logged.
                apkChangedReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (intent != null) {
                            Logger.d(TAG, "onInit action " + intent.getAction() + " isAPKChanged " + apkChanged + " isInstallComplete " + isInstallComplete);
                            switch (intent.getAction()) {
                                case Intent.ACTION_PACKAGE_CHANGED:
                                case Intent.ACTION_PACKAGE_ADDED:
                                case Intent.ACTION_PACKAGE_REPLACED:
                                    Bundle extras = intent.getExtras();
                                    if (intent.getData() == null) {
                                        return;
                                    }
                                    String packageName2 = intent.getData().getSchemeSpecificPart();
                                    if (packageName2 == null) {
                                        return;
                                    }
                                    if (packageName2.equals(packageName))
                                        apkChanged = true;

                                    // Releases onRestore when the install result arrived before
                                    // this broadcast.
                                    if (apkChanged && isInstallComplete && installLatch != null) {
                                        installLatch.countDown();
                                    }

                                    Logger.d(TAG, "install packageName " + packageName2);
                                    break;
                            }
                        }

                    }
                };
                // Registration failures are only logged, and onInit still returns true.
                try {
                    context.registerReceiver(apkChangedReceiver, intentFilter1, Context.RECEIVER_EXPORTED);
                } catch (Exception e) {
                    Logger.d(TAG, "onInit: intentFilter1 registerReceiver failed !" + e);
                }
                try {
                    // The install result broadcast is limited by setPackage to one package, so
                    // this receiver is registered as not exported.
                    context.registerReceiver(installReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } catch (Exception e) {
                    Logger.d(TAG, "onInit: intentFilter registerReceiver failed !" + e);
                }

                break;
            case 0:
                if (PackageDataManager.getInstance().getDataBeans().size() == 0) {
                    PackageDataManager.getInstance().bindPackageServices();
                }
                break;
            case 1:
                PackageDataManager.getInstance().resetProgress();

                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Set by installReceiver on a successful install of packageName; cleared per entry in
     * onRestore.
     */
    public boolean isInstallComplete = false;

    /**
     * Runs after all bytes have been received. For each TranslateFileInfo it installs the APK,
     * waits for the install to settle, binds the data service named by the app's
     * package_service_name metadata, streams the data file into it and deletes both files. Null
     * entries are skipped, and the calling thread blocks during each install. It ends by
     * unregistering both receivers and returning the superclass result.
     */
    @Override
    public boolean onRestore(ProgressCallBack listener) {
        List<TranslateFileInfo> sourceDirs = PackageDataManager.getInstance().getFileInfos();
        Logger.d(TAG, "onRestore " + (sourceDirs != null && sourceDirs.size() > 0));
        if (sourceDirs != null && sourceDirs.size() > 0) {
            int size = sourceDirs.size();
            for (int i = 0; i < size; i++) {
                TranslateFileInfo info = sourceDirs.get(i);
                if (info == null)
                    continue;
                // Per-entry reset so the flags and the service of the previous app do not carry
                // over.
                apkChanged = false;
                isInstallComplete = false;
                dataBean = null;
                android.content.pm.PackageInfo packageInfo = null;
                PackageManager packageManager = context.getPackageManager();
                if (null != packageManager) {
                    try {
                        packageInfo = packageManager.getPackageArchiveInfo(info.getApkFilePath(), PackageManager.GET_META_DATA);
                    } catch (Exception e) {
                        Logger.e(TAG, "onRestore path:" + info.getApkFilePath(), e);
                    }
                }
                if (packageInfo != null) {
                    Logger.d(TAG, "onRestore packageInfo package " + packageInfo.packageName);
                    // packageName must be set before installApk so the receivers can match this
                    // app's broadcasts.
                    packageName = packageInfo.packageName;
                }


                // Wait until the install result and the package broadcast have both arrived
                installLatch = new CountDownLatch(1);
                // installApk counts the latch down itself when the session cannot be created,
                // written or committed, so await also returns in those cases.
                installApk(info.getApkFilePath());
                try {
                    // await also returns on interrupt; the entry is then handled as if the install
                    // had finished.
                    installLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                //安包完成 删除安包
                File file = new File(info.getApkFilePath());
                // The received APK is removed whether or not the install succeeded.
                if (file.exists()) {
                    file.delete();
                }
                // Only apps declaring package_service_name metadata get their data restored; that
                // class name together with the package name forms the service component to bind.
                if (packageInfo != null && packageInfo.applicationInfo != null && packageInfo.applicationInfo.metaData != null) {
                    String className = packageInfo.applicationInfo.metaData.getString("package_service_name");
                    if (className != null) {

                        Logger.d(TAG, "className " + className + " packageName " + packageInfo.packageName);
                        dataBean = PackageDataManager.getInstance().bindPackageServiceByComponentName(new ComponentName(packageInfo.packageName, className));
                        Logger.d(TAG, "dataBean " + (dataBean != null && dataBean.getTranslateDataService() != null) + " service " + (dataBean != null ? dataBean.getTranslateDataService() : null));
                        try {
                            // Points the info at the installed APK's sourceDir, so later readers
                            // of getApkFilePath, such as the finish receiver in setInfo, parse the
                            // installed copy.
                            info.setApkFilePath(context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).sourceDir);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                    }
                }

                // The data path was set at the next-app marker in onWrite; if no data bytes
                // arrived the file does not exist, and the FileNotFoundException is only logged.
                File dataFile = new File(info.getDataFilePath());
                Logger.d(TAG, "onWrite " + dataFile.getAbsolutePath() + " is exist " + dataFile.exists());
                FileInputStream mInputStream = null;
                try {
                    mInputStream = new FileInputStream(info.getDataFilePath());

                    if (dataBean != null && dataBean.getTranslateDataService() != null) {
                        Logger.d(TAG, "onWrite restore");
                        // Copies the file in chunks of 40 * 1024 = 40960 bytes; a 100000-byte file
                        // goes out as two full chunks and one of 18080 bytes.
                        byte[] bytes = new byte[40 * 1024];
                        int read = -1;
                        while ((read = mInputStream.read(bytes)) != -1) {
                            dataBean.getTranslateDataService().write(bytes, 0, read);
                        }
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (mInputStream != null) {
                        try {
                            mInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // writeFinish is sent whenever a service is bound, even after a failed open or
                    // read of the data file.
                    if (dataBean != null && dataBean.getTranslateDataService() != null) {
                        try {
                            Logger.d(TAG, "onRestore writeFinish");
                            dataBean.getTranslateDataService().writeFinish();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }

                //文件写完 删除文件
                file = new File(info.getDataFilePath());
                // The data file is removed after it has been streamed or has failed to open.
                if (file.exists()) {
                    file.delete();
                }

            }
        }
        // Receivers are unregistered once, after the whole loop, also when there were no file
        // infos.
        if (this.installReceiver != null) {
            context.unregisterReceiver(this.installReceiver);
            this.installReceiver = null;
        }
        if (this.apkChangedReceiver != null) {
            context.unregisterReceiver(this.apkChangedReceiver);
            this.apkChangedReceiver = null;
        }


        return super.onRestore(listener);
    }

    /**
     * Writes the APK into the session under the name base.apk with its full length declared,
     * reading 64 KiB at a time, and calls fsync so the bytes are persisted before commit. Returns
     * false on any IOException, after which installApk releases the latch instead of committing.
     * The session is closed here; commitSession reopens it by id.
     */
    public final boolean copyInstallFile(PackageInstaller packageInstaller, int sessionId, String filePath) {
        boolean success = true;
        File apkFile = new File(filePath);
        PackageInstaller.Session session = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            session = packageInstaller.openSession(sessionId);
            out = session.openWrite(
                    "base.apk",
                    0,
                    apkFile.length());

            in = new FileInputStream(apkFile);
            byte[] buffer = new byte[65536];
            int c;
            while ((c = in.read(buffer)) != -1) {
                out.write(buffer, 0, c);
            }
            session.fsync(out);
        } catch (IOException e) {
            Logger.d(TAG, "copyInstallFile:" + e.getMessage());
            success = false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
                if (session != null) {
                    session.close();
                }
            } catch (IOException e) {
                Logger.d(TAG, "close:" + e.getMessage());
            }
        }
        Logger.d(TAG, "copyInstallFile success:" + success);
        return success;
    }

    /**
     * Returns the new session id, or -1 when the installer throws IOException; installApk treats
     * -1 as failure.
     */
    public final int createSession(PackageInstaller packageInstaller, PackageInstaller.SessionParams params) {
        int sessionId = -1;
        try {
            sessionId = packageInstaller.createSession(params);

        } catch (IOException e) {
            Logger.d(TAG, "createSession:" + e.getMessage());
        }
        Logger.d(TAG, "sessionId:" + sessionId);
        return sessionId;
    }

    /**
     * Private action shared by the PendingIntent in commitSession and installReceiver's filter, so
     * the two always refer to the same value.
     */
    private static final String ACTION_INSTALL_COMPLETE = "com.vivo.transfer_install_complete";

    /**
     * Runs a full install of the file at apkPath in three steps: create a session, copy the file,
     * commit. A failed create or copy counts installLatch down so onRestore does not wait for
     * broadcasts that will not come; on success the result arrives later through installReceiver.
     */
    public final void installApk(String apkPath) {
        PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(
                PackageInstaller.SessionParams.MODE_FULL_INSTALL);


        int sessionId = createSession(packageInstaller, params);

        if (sessionId != -1 && copyInstallFile(packageInstaller, sessionId, apkPath)) {

            commitSession(packageInstaller, sessionId);
        } else if (installLatch != null) {
            installLatch.countDown();
        }

    }

    /**
     * Commits the session with a broadcast PendingIntent; the installer adds the status extras
     * that installReceiver reads. An IOException while opening or committing releases the latch.
     */
    public final void commitSession(PackageInstaller packageInstaller, int sessionId) {
        try {
            PackageInstaller.Session session = packageInstaller.openSession(sessionId);
            // The flag from FlagMutableWrapper is added only when
            // LauncherUtilities.isFeatureFlagK() is true; a mutable PendingIntent lets the
            // installer add its result extras to the intent.
            int flags = LauncherUtilities.isFeatureFlagK() ?
                    PendingIntent.FLAG_UPDATE_CURRENT | FlagMutableWrapper.getFlagMutable() :
                    PendingIntent.FLAG_UPDATE_CURRENT;
            // The install result is delivered back as an ACTION_INSTALL_COMPLETE broadcast
            Intent intent = new Intent(ACTION_INSTALL_COMPLETE).setPackage("com.evmerel.launcher2");
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every install;
            // onRestore awaits each result before the next commit.
            session.commit(PendingIntent.getBroadcast(context, 0, intent, flags).getIntentSender());
            Logger.d(TAG, "installPackageSilent");
        } catch (IOException e) {
            Logger.w(TAG, "installPackageInternal:" + e.getMessage());
            if (installLatch != null) {
                installLatch.countDown();
            }
        }
    }


    /**
     * Last value onRead returned; -1, initially or after the end, together with a null inputStream
     * makes onRead open the next stream.
     */
    public int mLength = -1;

    /**
     * Fills buffer with the next piece of the outgoing stream and returns its length, or -1 once
     * every entry is sent. Trace for one entry: stage 1 opens the APK and sets stage 0, and reads
     * return bytes until EOF, when the component-data marker is returned. The next call opens the
     * data stream and sets stage 1; at its EOF index goes up and the next-app marker is returned.
     */
    @Override
    public int onRead(byte[] buffer) {
        if (packageSourceDirs != null && index < packageSourceDirs.size())
            Logger.d(TAG, "onRead packageSourceDirs " + packageSourceDirs + " length " + mLength + " i " + index + " current " + packageSourceDirs.get(index) + " mInput Stream == null " + (inputStream == null) + " stage " + stage + " packageSourceDirs size " + packageSourceDirs.size());
        if (packageSourceDirs == null) return -1;
        if (index < packageSourceDirs.size()) {
            // A stream is opened only when none is open; the stage decides which kind.
            if (mLength == -1 || inputStream == null) {
                if (stage == 1) {
                    String sourceDir = packageSourceDirs.get(index).getSourceDir();
                    Logger.d(TAG, "onRead  read apk" + index + " mLength " + mLength + " sourceDir " + sourceDir);
                    // A null sourceDir leaves stage 1 and no stream, so the branch below sends the
                    // next-app marker at once and the entry sends nothing else.
                    if (sourceDir != null) {
                        File apkFile = new File(sourceDir);
                        // stage switches to 0 before the open, so a failed open still sends the
                        // component-data marker next and then moves on to the data stream.
                        stage = 0;
                        try {
                            inputStream = new FileInputStream(apkFile);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    stage = 1;
                    ComponentName componentName = packageSourceDirs.get(index).getComponentName();
                    // A null data stream makes the branch below send the next-app marker at once.
                    inputStream = PackageDataManager.getInstance().getPackageInputStream(componentName);
                    Logger.d(TAG, "onRead  read data apk " + index + " mLength " + mLength + " mInputStream " + inputStream + " componentName " + componentName);

                }
            }
            if (inputStream != null) {
                try {
                    mLength = inputStream.read(buffer);
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.e(TAG, "onRead mInputStream read ", e);
                }
                Logger.d(TAG, "onRead stage " + stage);
                // A read of 0 bytes is treated as the end of the stream, like -1.
                if (mLength == -1 || mLength == 0) {
                    if (stage == 1) {
                        index++;
                        // The marker is copied over the start of buffer and only its byte length
                        // is returned, so the receiver gets a chunk holding just the marker;
                        // buffer must be at least that long.
                        System.arraycopy("vivo_next_app".getBytes(), 0, buffer, 0, "vivo_next_app".getBytes().length);
                        mLength = "vivo_next_app".getBytes().length;
                        Logger.d(TAG, "onRead next app mLength " + mLength);
                    } else if (stage == 0) {
                        System.arraycopy("vivo_component_data".getBytes(), 0, buffer, 0, "vivo_component_data".getBytes().length);
                        mLength = "vivo_component_data".getBytes().length;
                        Logger.d(TAG, "onRead vivo_next_app mlength " + mLength);
                    }
                    try {
                        // Closing and nulling the stream makes the next call open the following
                        // stream.
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    inputStream = null;
                }
            } else {
                Logger.d(TAG, "mInputStream == null  stage " + stage + " index " + index);
                if (stage == 1) {
                    index++;
                    System.arraycopy("vivo_next_app".getBytes(), 0, buffer, 0, "vivo_next_app".getBytes().length);
                    mLength = "vivo_next_app".getBytes().length;
                    Logger.d(TAG, "onRead next app mLength " + mLength);
                } else if (stage == 0) {
                    System.arraycopy("vivo_component_data".getBytes(), 0, buffer, 0, "vivo_component_data".getBytes().length);
                    mLength = "vivo_component_data".getBytes().length;
                    Logger.d(TAG, "onRead vivo_next_app mlength " + mLength);
                }
            }

        } else {
            // All entries have been sent: any leftover stream is released and -1 reports the end.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                inputStream = null;
            }
            mLength = -1;
        }
        return mLength;
    }

    /**
     * After the superclass handles the end of reading, package services are unbound, but only
     * while a Launcher instance with an application context exists.
     */
    @Override
    public void onReadFinish(int state) {
        Logger.d(TAG, "onReadFinish");

        super.onReadFinish(state);
        if (Launcher.getInstance() == null || Launcher.getInstance().getApplicationContext() == null)
            return;
        PackageDataManager.getInstance().unbindPackageServices();
    }

    /**
     * Answers three query types and passes the rest to the superclass: 16 returns
     * PackageDataManager's data size info as JSON, 65536 returns the constant 1, and 131072
     * returns the widget infos as a JSON array, for example [] for an empty list.
     */
    @Override
    public String getInfo(int i) {
        Logger.d(TAG, "getInfo i " + i);
        switch (i) {
            case 16:
                TranslateDataSizeInfo info = PackageDataManager.getInstance().getDataSizeInfo();
                Logger.d(TAG, "getInfo TYPE_TOTAL_DATA_SIZE " + info.getData_total_size());
                Gson gson = new Gson();
                return gson.toJson(info);
            case 65536:
                return "1";
            case 131072:
                Gson gson2 = new Gson();
                List<WidgetInfo> list = PackageDataManager.getInstance().getWidgetInfos();
                // The TypeToken keeps the List<WidgetInfo> element type so Gson serializes each
                // item as a WidgetInfo.
                String s = gson2.toJson(list, new TypeToken<List<WidgetInfo>>() {
                }.getType());
                Logger.d(TAG, "widget list " + s);
                return s;
        }

        return super.getInfo(i);
    }

    /**
     * Handles three types and then passes i and s to the superclass, returning its result. 524288
     * maps a command to a backup stage, 196608 parses and logs a widget selection, and 262144
     * unbinds services and waits for a layout-loading-finish broadcast before notifying each
     * restored app.
     */
    @Override
    public boolean setInfo(int i, String s) {
        Logger.d(TAG, "setInfo i " + i + " s " + s);
        switch (i) {
            case 524288:
                Gson gson3 = new Gson();
                TranslateCommand translateCommand = gson3.fromJson(s, TranslateCommand.class);

                Logger.d(TAG, "setInfo i " + i + " s " + s + " command " + translateCommand.getCommand());
                // Command 1 selects stage 0 (collect sizes) and command 2 selects stage 1 (back up
                // data) for the next onBackup; any other command leaves the stage unchanged.
                if (translateCommand.getCommand() == 1)
                    PackageDataManager.getInstance().setBackupStage(0);
                else if (translateCommand.getCommand() == 2)
                    PackageDataManager.getInstance().setBackupStage(1);
                break;
            case 196608:
                Gson gson = new Gson();
                List<WidgetInfo> newList = gson.fromJson(s, new TypeToken<List<WidgetInfo>>() {
                }.getType());
                Logger.d(TAG, "select widget list " + newList);
                break;
            case 262144:
                // Services bound during onRestore are unbound here; the receiver below binds each
                // one again before notifying it.
                PackageDataManager.getInstance().unbindPackageServices();

                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.vivo.layout_loading_finish");
                try {
                    // One-shot receiver: on the first broadcast it schedules the notifications on
                    // a background executor and unregisters itself.
                    context.registerReceiver(new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // File infos are read when the broadcast arrives, so they include any
                            // APK paths onRestore replaced with installed sourceDirs.
                            List<TranslateFileInfo> infos = PackageDataManager.getInstance().getFileInfos();
                            // Service binding and file IO run off the broadcast thread through
                            // AppExecutors.
                            AppExecutors.execute(new Runnable() {
                                @Override
                                public void run() {

                                    Logger.d(TAG, "setInfo  TYPE_NOTIFY_FINISH ");
                                    int size = infos.size();
                                    Logger.d(TAG, "setInfo  TYPE_NOTIFY_FINISH " + size);
                                    for (int i = 0; i < size; i++) {
                                        TranslateFileInfo apkBean = infos.get(i);
                                        Logger.d(TAG, "setInfo apk file " + apkBean.getApkFilePath());
                                        PackageInfo p = null;
                                        try {
                                            p = ComponentApkBackupRestoreDataChunkFile.this.context.getPackageManager().getPackageArchiveInfo(apkBean.getApkFilePath(), PackageManager.GET_META_DATA);
                                        } catch (Exception exception) {
                                            Logger.d(TAG, "setInfo: getPackageArchiveInfo failed !" + exception);
                                        }

                                        // Only entries whose APK declares package_service_name are
                                        // notified and have their files deleted; the files of
                                        // other entries stay.
                                        if (p != null && p.applicationInfo != null && p.applicationInfo.metaData != null) {
                                            String className = p.applicationInfo.metaData.getString("package_service_name");
                                            if (className != null) {

                                                Logger.d(TAG, "setInfo className " + className + " packageName " + p.packageName);
                                                TranslateDataBean dataBean = PackageDataManager.getInstance().bindPackageServiceByComponentName(new ComponentName(p.packageName, className));
                                                Logger.d(TAG, "setInfo dataBean " + (dataBean != null && dataBean.getTranslateDataService() != null) + " service " + (dataBean != null ? dataBean.getTranslateDataService() : null));
                                                // notifyFinish is called only on a bound service; a
                                                // RemoteException is logged and deletion of the
                                                // files still follows.
                                                if (dataBean != null && dataBean.getTranslateDataService() != null) {
                                                    try {
                                                        dataBean.getTranslateDataService().notifyFinish();
                                                    } catch (RemoteException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                //安包完成 删除安包
                                                File file = new File(apkBean.getApkFilePath());
                                                // Files at the entry's paths are deleted only if
                                                // they still exist, since onRestore may already have
                                                // removed the received copies.
                                                if (file.exists()) {
                                                    file.delete();
                                                }
                                                File dataFile = new File(apkBean.getDataFilePath());
                                                if (dataFile.exists()) {
                                                    dataFile.delete();
                                                }
                                            }
                                        }


                                    }
                                }
                            });

                            // Unregistered right after scheduling, so later broadcasts of the same
                            // action are not handled.
                            ComponentApkBackupRestoreDataChunkFile.this.context.unregisterReceiver(this);
                        }
                    }, intentFilter, Context.RECEIVER_EXPORTED);
                } catch (Exception e) {
                    Logger.d(TAG, "setInfo: registerReceiver failed !" + e);
                }

                break;
        }


        return super.setInfo(i, s);
    }

    /**
     * Only logs and delegates to the superclass; the received files are kept for onRestore.
     */
    @Override
    public void onWriteFinish(int state) {
        Logger.d(TAG, "onWriteFinish");

        super.onWriteFinish(state);
    }
    /**
     * Receives the stream produced by onRead and splits it on the two markers. In stage 2 bytes go
     * to base<index>.apk; the component-data marker closes that file, registers it as a
     * TranslateFileInfo, reads its package name and moves to stage 3, where bytes go to
     * base<packageName>. The next-app marker closes the data file, stores its path, advances index
     * and returns to stage 2.
     */
    @Override
    public void onWrite(byte[] buffer, int position, int length) {


        Logger.d(TAG, "onWrite offset " + position + " length " + length + " stage " + stage);
        File cacheDir = context.getCacheDir();
        File dataDir = new File(cacheDir, restoreFolder);
        // Created on demand so the first write finds the folder even after the cache was cleared.
        if (!dataDir.exists()) {
            dataDir.mkdirs();
        }
        // Example: with index 2 the APK goes to base2.apk; in stage 3 for package a.b the data
        // goes to basea.b.
        File dataFile = new File(dataDir.getAbsolutePath(), "base" + index + ".apk");
        if (stage == 3) {
            dataFile = new File(dataDir.getAbsolutePath(), "base" + packageName);
        }
        Logger.d(TAG, "onWrite dataFile " + dataFile.getAbsolutePath() + " stage " + stage);
        // A chunk counts as a marker only when its length equals the marker's and its bytes,
        // decoded with the default charset, equal it; this relies on onRead sending each marker as
        // a chunk of its own.
        if (length == "vivo_next_app".getBytes().length && new String(buffer, position, length).equals("vivo_next_app")) {//换一个新应用
            Logger.d(TAG, "onWrite next app");
            try {

                Logger.d(TAG, "onWrite installApkSilent " + dataFile.exists());
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
                outputStream = null;

            } catch (IOException e) {
                e.printStackTrace();
            }
            boolean exists = dataFile.exists();
            // fileInfo is null if no component-data marker has arrived yet, and then no data path
            // is recorded.
            if (fileInfo != null) {
                fileInfo.setDataFilePath(dataFile.getAbsolutePath());
            }


            // index advances here so the next app's APK gets a new file name.
            index++;
            outputStream = null;

            // Back to stage 2: the following bytes are the next app's APK.
            stage = 2;


        } else if (length == "vivo_component_data".getBytes().length && new String(buffer, position, length).equals("vivo_component_data")) {

            // The APK is complete at this point, so it can be parsed for its package name, which
            // names the data file and lets onRestore's receivers match broadcasts.
            PackageInfo packageInfo = null;
            try {

                Logger.d(TAG, "onWrite installApkSilent " + dataFile.exists() + " this " + this + " stage " + stage);
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
                outputStream = null;
                // The info is added before the data arrives; its data path is filled in at the
                // next-app marker.
                fileInfo = new TranslateFileInfo();
                fileInfo.setApkFilePath(dataFile.getAbsolutePath());
                PackageDataManager.getInstance().addFileInfo(fileInfo);
                PackageManager packageManager = context.getPackageManager();
                if (null != packageManager) {
                    try {
                        packageInfo = packageManager.getPackageArchiveInfo(dataFile.getAbsolutePath(), PackageManager.GET_META_DATA);
                    } catch (Exception e) {
                        Logger.e(TAG, "onWrite path:" + dataFile.getAbsolutePath(), e);
                    }
                }

                if (packageInfo != null) {
                    Logger.d(TAG, "onWrite packageInfo package " + packageInfo.packageName);
                    packageName = packageInfo.packageName;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Stage 3 routes the following bytes into the per-package data file.
            stage = 3;

        } else {
            // The file is opened lazily on the first chunk after a marker, so an app that sends no
            // data bytes leaves no data file.
            if (stage == 2) {
                if (outputStream == null) {
                    try {

                        Logger.d(TAG, "onWrite mFileOutputStream new");
                        outputStream = new FileOutputStream(dataFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                if (outputStream != null) {
                    // Zero-length chunks open the file but write nothing.
                    if (length != 0) {
                        try {
                            outputStream.write(buffer, position, length);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // Any stage other than 2 writes the same way into the file chosen above, which in
                // stage 3 is the per-package data file.
                if (outputStream == null) {
                    try {

                        Logger.d(TAG, "onWrite mFileOutputStream new");
                        outputStream = new FileOutputStream(dataFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                if (outputStream != null) {
                    if (length != 0) {
                        try {
                            outputStream.write(buffer, position, length);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }

    }


}
