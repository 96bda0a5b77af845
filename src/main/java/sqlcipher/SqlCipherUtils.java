/*
 * Supplies the database password and the open calls for the encrypted event databases. initialize
 * loads the SQLCipher native library once and derives the key. initKey keeps a 256-bit AES key in
 * the Android keystore and stores that key, GCM-encrypted with itself, and its IV in AccountData.
 * It caches the decrypted key as Base64 text. The open methods pass that text as the password.
 * Unexpected open failures are counted per database name, and from the third on the database is
 * deleted.
 */
package sqlcipher;

import android.content.Context;
import android.security.keystore.KeyProperties;
import android.security.keystore.KeyProtection;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.wcdb.database.SQLiteCipherSpec;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.support.Log;
import com.vivo.vcode.tests.TestUtil;
import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.SystemUtil;
import com.vivo.vcodecommon.logcat.LogUtil;
import com.vivo.vcodeimpl.db.sqlcipher.interf.BaseSqlcipherDbHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidParameterSpecException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import net.sqlcipher.database.SQLiteOpenHelper;

import hc.AccountData;
import app.cache.util.FileCacheUtil;

/**
 * sqlCipher 工具类
 */
public class SqlCipherUtils {

    private static final String TAG = RuleUtil.genTag(SqlCipherUtils.class);
    /**
     * Failed key loads. initKey retries itself only while this is below 3, and returns at once
     * when it reaches 10. Nothing in this class resets it.
     */
    private static final AtomicInteger keyLoadFailures = new AtomicInteger(0);

    /**
     * Per-database failure counters, shared by recordOpenFailure and recordFailureAndDelete, so
     * failures from both paths add up. Nothing here resets them, so the third failure and every
     * later one deletes the database.
     */
    private static final AtomicInteger singleEventErrors = new AtomicInteger();
    private static final AtomicInteger traceEventErrors = new AtomicInteger();
    private static final AtomicInteger fileEventErrors = new AtomicInteger();

    /**
     * Set by the first initialize call. The SQLCipher open methods return null until then;
     * openEncryptedDatabase does not check it.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Base64 form of the decrypted AES key; null until initKey succeeds.
     */
    private static String cipherKey = null;



    /**
     * 打开加密数据库，使用wcdb 的 openOrCreateDatabase接口
     *
     * @param context            context
     * @param sqLiteDatabasePath sqLiteDatabasePath
     * @param dbName             dbname
     * @return SQLiteDatabase
     */
    public static SQLiteDatabase openEncryptedDatabase(Context context, File sqLiteDatabasePath,
                                                       String dbName) {
        if (context == null) {
            return null;
        }
        SQLiteDatabase sqLiteDatabase = null;
        // A null key means initKey failed, so no open is attempted.
        String cipherKey = getCipherKey(context);
        if (cipherKey == null) {
            return null;
        }
        try {
            // Page size 1024 and SQLCipher version 3 must match the settings the file was created
            // with, or the open fails. The key is ASCII Base64 text, so getBytes() gives the same
            // bytes under any default charset.
            sqLiteDatabase = SQLiteDatabase
                    .openOrCreateDatabase(sqLiteDatabasePath, cipherKey.getBytes(),
                            new SQLiteCipherSpec().setPageSize(1024).setSQLCipherVersion(3),
                            null,
                            null);
            if (!TestUtil.isInnerTestMode()) {
                Log.setLogger(0);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, " get database error", e);
            // After three such failures for this name, the file is deleted so a later call can
            // create a fresh database.
            recordFailureAndDelete(sqLiteDatabasePath, dbName);
        }

        return sqLiteDatabase;

    }


    /**
     * 获取cipher的算法参数，并比对是否为AES/GCM/NoPadding 及 GCM 算法
     *
     * @param cipher         cipher
     * @param transformation transformation
     * @return 算法参数
     */
    private static AlgorithmParameters getGcmParameters(Cipher cipher, String transformation)
            throws NoSuchAlgorithmException, InvalidParameterSpecException {
        if (cipher == null) {
            return null;
        }
        // When the cipher was initialised for encryption without an IV, these parameters carry the
        // IV the provider generated.
        AlgorithmParameters parameters = cipher.getParameters();
        if ("AES/GCM/NoPadding".equalsIgnoreCase(transformation) && ("GCM".equalsIgnoreCase(
                parameters.getAlgorithm()))) {
        }

        return parameters;
    }


    /**
     * 获取加密的可读数据库
     *
     * @param context          context
     * @param sqLiteOpenHelper sqLiteOpenHelper
     * @return SQLiteDatabase
     */
    public static net.sqlcipher.database.SQLiteDatabase openReadableDatabase(Context context,
                                                                             BaseSqlcipherDbHelper sqLiteOpenHelper) {
        // initialize must run first, so that the native library is loaded.
        if (!initialized.get()) {
            return null;
        }
        net.sqlcipher.database.SQLiteDatabase sqLiteDatabase = null;
        String cipherKey = getCipherKey(context);
        if (cipherKey == null) {
            return null;
        }

        try {
            // The helper must also be a SQLCipher SQLiteOpenHelper. A ClassCastException is caught
            // by the generic handler below and counted as an open failure.
            sqLiteDatabase = ((SQLiteOpenHelper) sqLiteOpenHelper).getReadableDatabase(cipherKey);
        } catch (IllegalStateException e) {
            LogUtil.e(TAG, "getReadableDatabase error  ", e);
        } catch (Exception e) {
            LogUtil.e(TAG, "getReadableDatabase Unexpected error  ", e);
            recordOpenFailure(sqLiteOpenHelper);
        }
        return sqLiteDatabase;
    }


    /**
     * 清空数据库目录下的文件
     */
    private static void clearDbDirectory() {
        String modulePath = FileCacheUtil.getModuleDir();
        File dir = new File(modulePath);
        if (!dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }

        // Only direct children are removed. File.delete returns false for a non-empty
        // subdirectory, and that result is ignored.
        for (File f : files) {
            f.delete();
        }
    }


    /**
     * Deletes the three event databases under their plain names, then under the names that
     * SystemUtil.getProcessDBName derives for this context.
     */
    private static void deleteMismatchedDatabases(Context context) {
        LogUtil.i(TAG, "sqlCipher key not match delete db");
        File singleEventDatabases = context.getDatabasePath("VCodeSingleEvent.db");
        File traceEventDatabases = context.getDatabasePath("VCodeTraceEvent.db");
        File fileEventDatabases = context.getDatabasePath("VCodeFileEvent.db");

        try {
            singleEventDatabases.delete();
            traceEventDatabases.delete();
            fileEventDatabases.delete();
        } catch (Exception e) {
            LogUtil.i(TAG, "delete db error" + e);
        }
        singleEventDatabases =
                context.getDatabasePath(SystemUtil.getProcessDBName(context, "VCodeSingleEvent.db"));
        traceEventDatabases =
                context.getDatabasePath(SystemUtil.getProcessDBName(context, "VCodeTraceEvent.db"));
        fileEventDatabases =
                context.getDatabasePath(SystemUtil.getProcessDBName(context, "VCodeFileEvent.db"));
        try {
            singleEventDatabases.delete();
            traceEventDatabases.delete();
            fileEventDatabases.delete();
        } catch (Exception e) {
            LogUtil.i(TAG, "delete db error" + e);
        }
    }

    /**
     * 记录获取数据库失败
     *
     * @param sqLiteOpenHelper 哪个数据库打开失败
     */
    private static void recordOpenFailure(BaseSqlcipherDbHelper sqLiteOpenHelper) {
        // Switching on a null name throws NullPointerException, so the helper must report a name.
        String name = sqLiteOpenHelper.getDBName();
        switch (name) {
            case "VCodeTraceEvent.db": {
                // Example: the first and second failures only increment the counter to 1 and 2;
                // the third reaches 3 and deletes the database, and so does every later failure.
                int max = traceEventErrors.incrementAndGet();
                if (max >= 3) {
                    LogUtil.i(TAG, "getWritableDatabase Unexpected error count is max , delete db");
                    //超过最大错误次数，删除
                    sqLiteOpenHelper.deleteDatabase();

                }
                break;
            }
            case "VCodeSingleEvent.db": {
                int max = singleEventErrors.incrementAndGet();
                if (max >= 3) {
                    LogUtil.i(TAG, "getWritableDatabase Unexpected error count is max , delete db");
                    //超过最大错误次数，删除
                    sqLiteOpenHelper.deleteDatabase();

                }
            }
            break;

            case "VCodeFileEvent.db":{

                int max = fileEventErrors.incrementAndGet();
                if (max >= 3) {
                    LogUtil.i(TAG, "getWritableDatabase Unexpected error count is max , delete db");
                    //超过最大错误次数，删除
                    sqLiteOpenHelper.deleteDatabase();

                }
                break;

            }
            // Any other database name is neither counted nor deleted.
            default:
                break;
        }
    }

    /**
     * Same counting as recordOpenFailure, but deletes the given file directly because no helper
     * exists on the WCDB path.
     */
    private static void recordFailureAndDelete(File file, String dbname) {

        switch (dbname) {

            case "VCodeTraceEvent.db": {
                int max = traceEventErrors.incrementAndGet();
                if (max >= 3) {
                    LogUtil.i(TAG, "getWritableDatabase Unexpected error count is max , delete db");
                    if (file != null) {
                        try {
                            if (file.exists()) {
                                file.delete();
                            }
                        } catch (Exception e) {
                            // 删除失败时忽略
                        }
                    }
                }
                break;
            }
            case "VCodeSingleEvent.db": {
                int max = singleEventErrors.incrementAndGet();
                if (max >= 3) {
                    LogUtil.i(TAG, "getWritableDatabase Unexpected error count is max , delete db");
                    if (file != null) {
                        try {
                            if (file.exists()) {
                                file.delete();
                            }
                        } catch (Exception e) {
                            // 删除失败时忽略
                        }
                    }
                }
            }
            break;

            case "VCodeFileEvent.db":{
                int max = fileEventErrors.incrementAndGet();
                if (max >= 3) {
                    LogUtil.i(TAG, "getWritableDatabase Unexpected error count is max , delete db");
                    if (file != null) {
                        try {
                            if (file.exists()) {
                                file.delete();
                            }
                        } catch (Exception e) {
                            // 删除失败时忽略
                        }
                    }
                }
                break;

            }
            default:
                break;
        }
    }

    /**
     * 获取sqlCipher open db
     *
     * @param context context
     */
    public static net.sqlcipher.database.SQLiteDatabase openWritableDatabase(Context context,
                                                                             BaseSqlcipherDbHelper sqLiteOpenHelper) {
        // Same gating and failure handling as openReadableDatabase, but for write access.
        if (!initialized.get()) {
            return null;
        }
        net.sqlcipher.database.SQLiteDatabase writableDatabase = null;
        String cipherKey = getCipherKey(context);
        if (cipherKey == null) {
            return null;
        }
        try {
            writableDatabase = ((SQLiteOpenHelper) sqLiteOpenHelper).getWritableDatabase(cipherKey);
        } catch (IllegalStateException e) {
            LogUtil.e(TAG, "getWritableDatabase error  ", e);
        } catch (Exception e) {
            LogUtil.e(TAG, "getWritableDatabase Unexpected error  ", e);
            recordOpenFailure(sqLiteOpenHelper);
        }
        return writableDatabase;
    }

    /**
     * Database files go first, then the module cache directory, so no data encrypted under the old
     * key remains.
     */
    private static void resetDatabases(Context context) {
        deleteMismatchedDatabases(context);
        clearDbDirectory();
    }


    /**
     * 透出sqlcipher key
     */
    public static String getCipherKey(Context context) {
        // Lazily retries key setup when earlier attempts failed, so the result can still be null.
        if (cipherKey == null) {
            //等于空的话尝试重新初始化
            initKey(context);
        }
        return cipherKey;
    }


    /**
     * 加载so并初始化Key
     */
    public static synchronized void initialize(Context context) {
        // getAndSet makes later calls return at once, even if the first call's library load
        // failed.
        if (initialized.getAndSet(true)) {
            return;
        }
        loadSqlCipherLibs(context);
        // 获取key
        initKey(context);
        LogUtil.d(TAG, "SqlCipherUtils init");
    }


    /**
     * 获取 key
     */
    private static synchronized void initKey(Context context) {
        String keyAlias;
        SecretKey key;
        Cipher cipher;
        if (keyLoadFailures.get() >= 10) {
            return;
        }
        // The alias is "sqlCipher-" plus the upper-cased package name, so each app has its own
        // keystore entry.
        keyAlias = "sqlCipher" + "-" +
                context.getPackageName().toUpperCase();
        String keyD;
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The Android keystore must be loaded with a null parameter before any entry can be
            // read.
            keyStore.load(null);
            key = (SecretKey) keyStore.getKey(keyAlias, null);
            cipher = Cipher.getInstance("AES/GCM/NoPadding");
            //读取本地保存的加密key和iv
            String localKeyD = AccountData.KeyInfo.getEncryptedKey();
            String localIv = AccountData.KeyInfo.getIv();
            boolean prepareKey = key != null;

            //keystore中的key与本地保存的数据不一致时，删除数据库并重新创建key
            boolean mismatchedKey = key != null ^
                    (!TextUtils.isEmpty(localKeyD) && !TextUtils.isEmpty(localIv));

            if (mismatchedKey) {
                // Databases encrypted with a key that can no longer be recovered are unreadable,
                // so they are removed before the new key is made.
                resetDatabases(context);
                prepareKey = false;
            }
            if (prepareKey) {
                //有key，解密
                cipher.init(Cipher.DECRYPT_MODE, key,
                        new GCMParameterSpec(128, Base64.decode(localIv, Base64.DEFAULT)));
            } else {
                //创建
                LogUtil.d(TAG, "create key");
                // The key is generated in software so its raw bytes are available to encrypt, then
                // imported into the keystore for later runs.
                KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
                keyGenerator.init(256);
                key = keyGenerator.generateKey();

                keyStore.setEntry(keyAlias,
                        new KeyStore.SecretKeyEntry(key),
                        new KeyProtection.Builder(KeyProperties.PURPOSE_ENCRYPT |
                                KeyProperties.PURPOSE_DECRYPT)
                                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE).
                                build());

                //加密key后再切换为解密
                cipher.init(Cipher.ENCRYPT_MODE, key);
                AlgorithmParameters parameters = getGcmParameters(cipher,
                        "AES/GCM/NoPadding");
                if (parameters == null) {
                    return;
                }

                GCMParameterSpec spec =
                        parameters.getParameterSpec(GCMParameterSpec.class);
                byte[] iv = spec.getIV();
                //保存base64编码的iv
                localIv = Base64.encodeToString(iv, Base64.DEFAULT);
                byte[] encodedKey = key.getEncoded();
                //加密key
                encodedKey = cipher.doFinal(encodedKey);
                //base64 编码后保存加密的key
                localKeyD = Base64.encodeToString(encodedKey, Base64.DEFAULT);
                AccountData.KeyInfo.setEncryptedKey(localKeyD);
                AccountData.KeyInfo.setIv(localIv);
                // Switching to decryption with the same parameters lets both branches share the
                // decode step below.
                cipher.init(Cipher.DECRYPT_MODE, key, cipher.getParameters());
            }
            // Decrypting yields the 32 raw key bytes. Base64.DEFAULT turns them into 44 characters
            // plus a trailing newline, and the newline is stripped before caching.
            byte[] decode = Base64.decode(localKeyD, Base64.DEFAULT);
            //解密了才能得到真实的Key
            decode = cipher.doFinal(decode);
            //Key 转base64
            decode = Base64.encode(decode, Base64.DEFAULT);
            keyD = new String(decode, StandardCharsets.UTF_8);
            keyD = keyD.replaceAll("\n", "");
            keyD = keyD.trim();
            cipherKey = keyD;
        } catch (Exception e) {
            LogUtil.e(TAG, "initKey error ", e);
            //异常时清空本地保存的数据，并有限次数重试
            AccountData.KeyInfo.setIv("");
            AccountData.KeyInfo.setEncryptedKey("");
            // Recursive retries are capped: after the counter reaches 3, a failure only logs and
            // leaves cipherKey unchanged.
            if (keyLoadFailures.get() < 3) {
                keyLoadFailures.getAndIncrement();
                initKey(context);
            }

        }
    }


    /**
     * 动态加载SQLCIPHER 的SO库
     *
     * @param context context
     * @return 是否加载成功
     */
    private static boolean loadSqlCipherLibs(Context context) {
        //加载sqlCipher so
        try {
            LogUtil.i(TAG, "load sqlCipher so ");
            net.sqlcipher.database.SQLiteDatabase.loadLibs(context);
            return true;
        } catch (UnsatisfiedLinkError e) {
            // An error saying the library is already opened by a ClassLoader means it is already
            // loaded in this process, so it counts as success.
            if ((!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("already opened by ClassLoader"))) {
                LogUtil.i(TAG, "load sqlCipher so already loaded", e);
                return true;
            } else {
                LogUtil.e(TAG, "load sqlCipher so error", e);
                return false;
            }
        }
    }
}
