package com.vivo.seckeysdk.utils;

/**
 * Contract for the key SDK's cipher operations. Encrypt and decrypt come in pairs by key source:
 * dynamic key, fixed key, random key, or an explicit token or key version. Data sealed by one
 * family is expected back through its matching decrypt.
 */
public interface ISecurityKeyCipher {
    /**
     * aes 解密，使用动态密钥加密
     *
     * @param reqData 加密后的数据
     * @return 原始数据
     * @exception SecurityKeyException 安全异常
     */
    byte[] aesDecrypt(byte[] reqData) throws SecurityKeyException;

    /**
     * aes 解密，使用固定密钥加密
     *
     * @param reqData  加密后的数据
     * @return 原始数据
     * @exception SecurityKeyException 安全异常
     */
    byte[] aesDecryptByFixed(byte[] reqData) throws SecurityKeyException;

    /**
     *  加密数据，使用动态密钥
     *
     * @param reqData 原始数据
     * @return 加密后的数据
     * @exception SecurityKeyException 安全异常
     */
    byte[] aesEncrypt(byte[] reqData) throws SecurityKeyException;

    /**
     * 使用指定的密钥加密数据
     *
     * @param reqData 原始数据
     * @param token token
     * @return 加密后的数据
     * @exception SecurityKeyException 安全异常
     */
    byte[] aesEncrypt(byte[] reqData, String token) throws SecurityKeyException;

    /**
     * 使用指定的密钥加密数据
     *
     * @param reqData    原始数据
     * @param keyVersion 密钥版本
     * @return 加密后的数据
     * @exception SecurityKeyException 安全异常
     */
    byte[] aesEncrypt(byte[] reqData, int keyVersion) throws SecurityKeyException;

    /**
     * 利用固定密钥组件加密数据
     *
     * @param reqData  原始数据
     * @return 加密后的数据
     * @exception SecurityKeyException 安全异常
     */
    byte[] aesEncryptByFixed(byte[] reqData) throws SecurityKeyException;

    /**
     * 解密前后台交互协议数据
     *
     * @param reqData 加密后的数据
     * @return 原始数据
     * @exception SecurityKeyException 安全异常
     */
    byte[] aesRandomKeyDecrypt(byte[] reqData) throws SecurityKeyException;

    /**
     * 加密前后台交互协议字符串
     *
     * @param reqData  原始数据
     * @return 加密后的数据
     * @exception SecurityKeyException 安全异常
     */
    byte[] aesRandomKeyEncrypt(byte[] reqData) throws SecurityKeyException;

    /**
     * 获取当前可用的所有公钥证书信息
     *
     * @param cipherMode TEE密钥or漏洞密钥
     * @return byte[] 公钥证书信息
     */
    byte[] exportKey(int cipherMode) throws SecurityKeyException;

    /**
     * 获取当前的加解密模式
     * @return 加解密模式
     */
    int getCurCipherMode();

    /**
     * 传入TEE密钥 or 漏洞密钥,返回支持的最新密钥版本
     * @param type 加密模式
     * @return int 密钥版本
     */
    int getKeyVersion(int type);

    /**
     * 生成加密数据头部，业务接入方向拼接header和获取的body
     * @param keyType 安全密钥
     * @return byte[] 安全协议头部
     */
    byte[] getProtocolHeader(int keyType) throws SecurityKeyException;

    /**
     * 传入漏洞密钥,返回支持的最新密钥版本
     * @param mode 加密模式
     * @return int 密钥版本
     */
    int getSoftKeyVersion(int mode);

    /**
     * 传入TEE密钥,返回支持的最新密钥版本
     * @param mode 加密模式
     * @return int 密钥版本
     */
    int getTEEKeyVersion(int mode);

    /**
     * 获取当前token 不同token表示不同的key
     * @return String token
     */
    String getToken();

    /**
     * 获取设备唯一id（唯一id与uid唯一绑定）
     * @return String 设备id
     */
    String getUniqueId();

    /**
     * 获取请求TEE密钥更新token
     * @return String 请求token
     */
    String getUpdateKeyString() throws SecurityKeyException;

    /**
     * 是否打开自动更新密钥
     * @return boolean 返回关闭/开启状态
     */
    boolean isAutoUpdateKey();

    /**
     * 是否支持SDK端支持TEE解密
     * @return boolean 返回是否支持SDK端支持TEE解密
     */
    boolean isSupportTEE();

    /**
     * rsa解密，使用动态密钥加密
     * @param bytes 加密后的数据
     * @return 原始数据
     * @exception SecurityKeyException 安全异常
     */
    byte[] rsaDecrypt(byte[] bytes) throws SecurityKeyException;

    /**
     * 加密数据，使用动态密钥
     * @param bytes 原始数据
     * @return 加密后的数据
     * @exception SecurityKeyException 安全异常
     */
    byte[] rsaEncrypt(byte[] bytes) throws SecurityKeyException;

    /***
     * 加密数据
     *
     * @param bytes 原始数据
     * @param token 令牌
     * @return 加密后的数据
     * @exception SecurityKeyException 安全异常
     */
    byte[] rsaEncrypt(byte[] bytes, String token) throws SecurityKeyException;

    /***
     * 加密数据
     *
     * @param bytes 原始数据
     * @param keyVersion 密钥版本
     * @return 加密后的数据
     * @exception SecurityKeyException 安全异常
     */
    byte[] rsaEncrypt(byte[] bytes, int keyVersion) throws SecurityKeyException;

    /***
     * 设置是否开启自动更新密钥
     * @param autoUpdateKey 是否自动更新密钥
     * @return 返回是否开启自动更新密钥
     */
    boolean setAutoUpdateKey(boolean autoUpdateKey);

    /***
     * 设置加密模式
     * @param cipherMode 加密模式
     * @return boolean 返回是否设置合法
     */
    boolean setCipherMode(int cipherMode) throws SecurityKeyException;

    /***
     * 签名数据
     * @param signData 需要签名的数据
     * @return 签名后的数据
     * @exception SecurityKeyException 安全异常
     */
    byte[] sign(byte[] signData) throws SecurityKeyException;

    /***
     * 签名数据
     * @param signData 需要签名的数据
     * @param keyVersion 密钥版本
     * @return 签名后的数据
     * @exception SecurityKeyException 安全异常
     */
    byte[] sign(byte[] signData, int keyVersion) throws SecurityKeyException;

    /***
     * 签名数据
     * @param signData 需要签名的数据
     * @param token 安全标志
     * @return 签名后的数据
     * @exception SecurityKeyException 安全异常
     */
    byte[] sign(byte[] signData, String token) throws SecurityKeyException;

    /***
     * 利用预置签名密钥组件签名
     * @param signData 需要签名的数据
     * @return 返回签名后的数据
     * @exception SecurityKeyException 安全异常
     */
    byte[] signFast(byte[] signData) throws SecurityKeyException;

    /***
     * 签名验证
     * @param checkData 需要验证签名的数据
     * @param sign 签名
     * @return 是否验证成功
     * @exception SecurityKeyException 安全异常
     */
    boolean signatureVerify(byte[] checkData, byte[] sign) throws SecurityKeyException;

    /***
     * 利用预置签名密钥组件验证签名
     * @param checkData 需要验证签名的数据
     * @param sign 签名
     * @return 是否验证成功
     * @exception SecurityKeyException 安全异常
     */
    boolean signatureVerifyFast(byte[] checkData, byte[] sign) throws SecurityKeyException;

    /***
     * 存储秘钥到服务端
     * @param reqDataStr 请求存储秘钥的数据
     * @return 是否存储成功
     * @exception SecurityKeyException 安全异常
     */
    boolean storeKey(String reqDataStr) throws SecurityKeyException;

    /***
     * 更新TEE秘钥
     * @return 是否更新成功
     * @exception SecurityKeyException 安全异常
     */
    boolean updateKey() throws SecurityKeyException;

    /***
     * 从服务端更新TEE秘钥
     * @param respData 从服务端返回的秘钥数据
     * @return 是否更新成功
     * @exception SecurityKeyException 安全异常
     */
    boolean updateKeyFromBusinessServer(String respData) throws SecurityKeyException;
}
