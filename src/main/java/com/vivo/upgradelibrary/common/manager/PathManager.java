/*
 * Chooses the directory that upgrade packages are downloaded into and does the file work around
 * it: building APK or patch names, checking for and deleting files, cleaning pre-download files,
 * copying, and starting SHA-256 checks. setContext must run first, and ModuleBridge.initialize
 * does this. After that, getPath2 resolves the path lazily and caches it in a field until setPath
 * or resetPath replaces it. Many instance methods branch on whether that cached path lies under
 * the external storage root, and then also require the storage to be mounted.
 */
package com.vivo.upgradelibrary.common.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.vivo.upgradelibrary.common.log.LogUtils;
import com.vivo.upgradelibrary.common.utils.DeviceRegionUtils;
import com.vivo.upgradelibrary.common.utils.Sha256Task;
import com.vivo.upgradelibrary.common.utils.SystemUtils;
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * 路径管理器
 *
 */
public final class PathManager {
  private Context context;
  /**
   * Empty means "not resolved yet". getPath2 treats empty as the signal to compute a path, and
   * isPathUsable treats empty as unusable.
   */
  private String path = "";

  private PathManager() {
  }

  public static PathManager getInstance() {
    return PathManagerHolder.getInstance();
  }

  /**
   * @description 获取默认下载路径.
   */
  public static String getDefaultDownloadDir() {
    // With storage at /storage/emulated/0 this gives /storage/emulated/0/Download/upgrade/. The
    // trailing separator lets buildFileName append a file name directly.
    return getExternalStoragePath() + "/Download/upgrade/";
  }

  /**
   * @description 外部存储挂载是否OK
   */
  public static boolean isExternalStorageMounted() {
    try {
      String status = Environment.getExternalStorageState();
      LogUtils.debug("PathManager", "ExternalStorageState: " + status);
      // Only the read-write mounted state counts. A read-only mount or any thrown exception gives
      // false.
      return Environment.MEDIA_MOUNTED.equals(status);
    } catch (Exception e) {
      LogUtils.error("PathManager", "Exception:" + e, e);
      return false;
    }
  }

  /**
   * @description 可读和可写权限是否满足
   */
  public static boolean isExternalStorageAccessible() {
    File externalDir = new File(getExternalStoragePath());
    // Tests the storage root itself, not the download subdirectory.
    return externalDir.canRead() && externalDir.canWrite();
  }

  /**
   * @description 获取外部SD卡存储路径
   */
  private static String getExternalStoragePath() {
    try {
      return Environment.getExternalStorageDirectory().getPath();
    } catch (Exception ex) {
      LogUtils.error("PathManager", "getExternalStorageDirectoryPath error!!!");
    }
    // Fallback when the platform call throws. This same prefix is then used by isPathExternal and
    // isExternalFilePath.
    return "/storage/emulated/0";
  }

  public final void resetPath() {
    path = getDefaultDownloadDir();
  }

  /**
   * Resolves the path only when it is empty and a context is set; otherwise it returns the cached
   * value, or "" if there is no context. usePrivate true selects the external download directory
   * and false selects the app's files directory. Example: outside the overseas case, a system-UID
   * app without silent-install permission goes external, and every other app goes internal.
   * Overseas, a system-UID app goes external only if storage is mounted and its root is readable
   * and writable. Otherwise the app goes internal.
   */
  public final String getPath2() {
    if (TextUtils.isEmpty(path)) {
      if (context != null) {
        boolean systemUID = SystemUtils.isSystemUid(context);
        boolean hasSilentPermission = DeviceRegionUtils.hasInstallPermission(context);
        // true: download into the external storage directory, false: into the app's files dir
        boolean usePrivate;
        if (!DeviceRegionUtils.isOverseas()) {
          usePrivate = !hasSilentPermission && systemUID;
        } else {
          usePrivate = systemUID;
          if (usePrivate) {
            usePrivate = isExternalStorageMounted();
            if (!usePrivate) {
              LogUtils.info("PathManager", "initpath , isExternalStorageOK is false");
              // Returns the still-empty path without caching anything, so the next call tries
              // again.
              return path;
            }
            usePrivate = isExternalStorageAccessible();
          }
        }
        if (usePrivate) {
          if (isExternalStorageMounted()) {
            path = getDefaultDownloadDir();
          } else {
            LogUtils.info("PathManager", "initpath , isExternalStorageOK is false");
            // Same outcome as above: the path stays empty and is recomputed on the next call.
            return path;
          }
        } else {
          path = getInternalDownloadDir();
        }
        LogUtils.info("PathManager",
            "initpath : "
                + path
                + " , systemUID is "
                + systemUID
                + " , hasSilentPermission is "
                + hasSilentPermission);
      }
    }
    return path;
  }

  public final String getInternalDownloadDir() {
    // Needs setContext to have run first, because it calls getFilesDir on the stored context.
    return context.getFilesDir() + "/Download/upgrade/";
  }

  public final boolean isPathUsable() {
    if (isPathExternal()) {
      // An external path also needs mounted storage. An internal path only needs to be non-empty.
      return isExternalStorageMounted() && !TextUtils.isEmpty(getPath2());
    } else {
      return !TextUtils.isEmpty(getPath2());
    }
  }

  public final boolean isPathExternal() {
    // An empty path counts as internal. The test is a plain string prefix against the storage
    // root.
    return !TextUtils.isEmpty(getPath2()) && getPath2().startsWith(getExternalStoragePath());
  }

  public final void setContext(Context ctx) {
    // Prefers the application context so the singleton does not hold a shorter-lived context. It
    // keeps the given one only when there is no application context.
    if (ctx.getApplicationContext() == null) {
      context = ctx;
    } else {
      context = ctx.getApplicationContext();
    }
  }

  /**
   * @description 获取预下载文件
   */
  public final File getPreDownloadFile(String url) {
    if (context == null || TextUtils.isEmpty(url)) {
      return null;
    }
    File parentDir = new File(context.getFilesDir(), "downloadopt");
    // The same URL always maps to the same file. For example, a hash of -123 gives "uppre-123".
    // For Integer.MIN_VALUE, Math.abs returns it unchanged, so the name keeps a minus sign. The
    // "uppre-" prefix is what cleanPurgeableFiles looks for.
    return new File(parentDir, "uppre-" + Math.abs(url.hashCode()));
  }

  /**
   * @param path 文件路径
   */
  public final boolean isFileExists(String path) {
    if (TextUtils.isEmpty(path)) {
      return false;
    }
    File file = new File(path);
    // Whether mounting is checked depends on where the cached download path lies, not on the path
    // passed in.
    if (isPathExternal()) {
      if (isExternalStorageMounted() && file.isFile() && file.exists()) {
        return true;
      }
    } else {
      if (file.isFile() && file.exists()) {
        return true;
      }
    }
    return false;
  }

  /**
   * @param path 要删除的文件路径
   */
  public final void deleteFile(String path) {
    // Does nothing when the file is absent. For an external download path, isFileExists repeats
    // the mounted check.
    if (isPathExternal()) {
      if (isExternalStorageMounted() && isFileExists(path)) {
        new File(path).delete();
        LogUtils.debug("PathManager", "deleteFile: " + path);
      }
    } else {
      if (isFileExists(path)) {
        new File(path).delete();
        LogUtils.debug("PathManager", "deleteFile: " + path);
      }
    }
  }

  /**
   * @param delDirectory 要删除文件夹的路径
   */
  public final boolean deleteDirectory(String delDirectory) {
    if (TextUtils.isEmpty(delDirectory)) {
      return false;
    }
    //使用给定的路径创建一个File对象
    if (!delDirectory.endsWith(File.separator)) {
      delDirectory = delDirectory + File.separator;
    }

    File dirFile = new File(delDirectory);
    //如果不存在，或者不是目录。也就是说不存在该目录
    if (!dirFile.exists() || !dirFile.isDirectory()) {
      return false;
    }

    // Files are removed through deleteFile and subdirectories by recursion. The return value
    // covers only the top directory, and File.delete fails if any child is still there.
    File[] files = dirFile.listFiles();
    if (files != null && files.length > 0) {
      //删除该目录下文件
      for (int i = 0; i < files.length; i++) {
        if (files[i].isFile()) {
          deleteFile(files[i].getAbsolutePath());
        } else {
          //删除子目录
          deleteDirectory(files[i].getAbsolutePath());
        }
      }
    }
    //删除当前空目录
    return dirFile.delete();
  }

  public static boolean isExternalFilePath(String path) {
    return !TextUtils.isEmpty(path) && path.startsWith(getExternalStoragePath());
  }

  /**
   * @param file
   * @throws IOException
   */
  public static void createFileIfMissing(File file) throws IOException {
    // Does nothing for null or an existing file. If the parent directories cannot be made,
    // createNewFile throws IOException to the caller.
    if (file == null || file.exists()) {
      return;
    }

    if (file.getParentFile() != null) {
      file.getParentFile().mkdirs();
    }
    file.createNewFile();
  }

  public final void setPath(String path) {
    LogUtils.debug("PathManager", "=============setDownloadPath :" + path + "=============");
    // Stored as given and not checked. getPath2 recomputes it only if it is empty, so passing ""
    // forces a fresh resolution on the next call.
    this.path = path;
  }

  /**
   * @param version
   * @return boolean 是否已下载
   */
  public final boolean isFileDownloaded(String version) {
    // Always checks the full .apk name, never the patch name.
    final String path = buildFileName(version, false);
    return isFileExists(path);
  }

  public final String buildFileName(String ver, boolean isPatch) {
    final StringBuilder buffer = new StringBuilder(60);
    buffer.append(getPath2());
    // Example: for package com.example.app and ver "2.1" the name is
    // <path>com.example.app_2.1.apk. If ver equals the package name, it is
    // <path>com.example.app.apk. isPatch swaps the extension for .patch.
    if (PackageInfoManager.PackageInfoHolder.getInstance().getPackageName().equals(ver)) {
      buffer.append(PackageInfoManager.PackageInfoHolder.getInstance().getPackageName());
    } else {
      buffer.append(PackageInfoManager.PackageInfoHolder.getInstance().getPackageName());
      buffer.append("_");
      buffer.append(ver);
    }
    if (isPatch) {
      buffer.append(".patch");
    } else {
      buffer.append(".apk");
    }

    return buffer.toString();
  }

  public final File getFileByName(String fName) {
    return new File(getPath2() + fName);
  }

  public static String computeFileSha256(AppUpdateInfo info, String filePath) {
    if (info == null || TextUtils.isEmpty(filePath)) {
      return null;
    }

    new Sha256Task(Sha256Task.Mode.CHECK_MD5);
    // Runs the check synchronously, using the expected SHA-256 from info and the installed app's
    // source directory. Null info or an empty path returns null without checking.
    final String token =
        Sha256Task.checkAndGetApkPath(filePath, info.getSha256(), null,
            PackageInfoManager.PackageInfoHolder.getInstance().getSourceDir());
    return token;
  }

  /**
   * @param selectedFile
   * @description 清理其他无用文件
   */
  public final void cleanPurgeableFiles(File selectedFile) {
    if (context == null || selectedFile == null) {
      return;
    }
    File dir = new File(context.getFilesDir(), "downloadopt");
    // Deletes every "uppre-" file in downloadopt except the one whose name matches the selected
    // file. Files are matched by name only, and files without the prefix are kept.
    if (dir.exists() && dir.isDirectory() && dir.listFiles() != null) {
      for (File file : dir.listFiles()) {
        if (file != null) {
          String filename = file.getName();
          String selectedFilename = selectedFile.getName();
          if (filename.startsWith("uppre-") && !filename.equals(selectedFilename)) {
            file.delete();
            LogUtils.debug("PathManager", "cleanPurgeableFiles " + filename);
          }
        }
      }
    }
  }

  private static void closeChannel(FileChannel fileChannel) {
    if (fileChannel != null) {
      try {
        fileChannel.close();
      } catch (IOException e) {
        LogUtils.error("PathManager", "Exception:" + e, e);
      }
    }
  }

  /**
   * @description 强制切换为全量包地址
   */
  public static void convertPatchToApk(AppUpdateInfo info) {
    if (info != null) {
      // Clears the patch field and replaces only the trailing ".patch". For example, "app_2.patch"
      // becomes "app_2.apk". The endsWith test guarantees that lastIndexOf finds that final
      // suffix.
      info.patch = "";
      if (info.filename != null && info.filename.endsWith(".patch")) {
        final StringBuilder builder = new StringBuilder(info.filename);
        final int index = builder.lastIndexOf(".patch");
        builder.replace(index, builder.length(), ".apk");
        info.filename = builder.toString();
      }
    }
  }

  /**
   * @description 获取校验完成的文件
   */
  public static void checkDownloadedFile(String version, AppUpdateInfo info,
      Sha256Task.OnResultListener listener) {

    // Always checks the full-package name. With null info nothing starts and the listener is never
    // called.
    String path = PathManagerHolder.getInstance().buildFileName(version, false);
    LogUtils.debug("PathManager", "checkDownload file");

    if (null != info) {
      if (TextUtils.isEmpty(path)) {
        path = PathManagerHolder.getInstance().buildFileName(version, false);
      }
      final Sha256Task task = new Sha256Task(Sha256Task.Mode.CHECK_MD5);
      task.setOnResultListener(listener);
      // The check runs on the shared thread pool, so the listener receives the result later, not
      // before this method returns.
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path, info.getSha256(), null,
          PackageInfoManager.PackageInfoHolder.getInstance().getSourceDir());
    }
  }

  public static void copyFile(File srcFile, File dstFile) {
    FileChannel srcChannel = null;
    FileChannel dstChannel = null;

    try {
      PathManagerHolder.getInstance();
      PathManager.createFileIfMissing(dstFile);

      // Copies the whole source from position 0. Exceptions are only logged, so callers get no
      // failure signal. The finally block closes both channels, which also closes their streams.
      srcChannel = new FileInputStream(srcFile).getChannel();
      dstChannel = new FileOutputStream(dstFile).getChannel();
      srcChannel.transferTo(0, srcChannel.size(), dstChannel);
    } catch (Exception e) {
      LogUtils.error("PathManager", "Exception:" + e);
    } finally {
      PathManager.closeChannel(srcChannel);
      PathManager.closeChannel(dstChannel);
    }
  }

  public static final class PathManagerHolder {
    /**
     * Created eagerly when the holder class loads, so every caller shares this one instance.
     */
    private static PathManager instance = new PathManager();

    public static PathManager getInstance() {
      return instance;
    }
  }
}
