/*
 * Binds a service for a given user by calling Context.bindServiceAsUser through reflection on the
 * ContextImpl behind the supplied context. A single instance is created lazily by the nested
 * holder class and returned by getInstance. Each failure, whether a null ContextImpl, a missing
 * method or an exception thrown by the bind itself, is logged and reported as false.
 */
package com.vivo.aiarch.easyipc.servicecompat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.UserHandle;

import androidx.annotation.NonNull;

import com.vivo.aiarch.easyipc.log.EasyIpcLog;
import com.vivo.aiarch.easyipc.reflect.ContextImplReflector;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 为了兼容api24，所使用的反射bindServiceAsUser
 */
class ServiceConnectCompat24 implements ServiceConnectCompat{

    public static ServiceConnectCompat24 getInstance(){
        return ServiceConnectCompat24.SingletonHolder.getInstance();
    }

    private ServiceConnectCompat24(){}

    @Override
    @SuppressLint("DiscouragedPrivateApi")
    public boolean bindServiceAsUser(@NonNull Context context, @NonNull Intent intent, @NonNull ServiceConnection conn,
                                     int flags, @NonNull Handler handler, @NonNull UserHandle userHandle) {
        try {
            // The hidden method is invoked on the ContextImpl rather than on whatever wrapper
            // context the caller passed.
            Context impl = ContextImplReflector.getImpl(context);
            if (impl == null) {
                EasyIpcLog.error("ServiceConnectCompat24 bindServiceAsUser, but got contextImpl null");
                return false;
            }
            // Looked up on Context by the five parameter types of the call; the boolean result of
            // the bind is passed back unchanged.
            Method m = Context.class.getDeclaredMethod("bindServiceAsUser", Intent.class, ServiceConnection.class,
                    int.class, Handler.class,
                    UserHandle.class);
            m.setAccessible(true);
            return (boolean) m.invoke(impl, intent, conn, flags, handler, userHandle);
        }catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e){
            EasyIpcLog.error(e);
            return false;
        }
    }

    public static class SingletonHolder{
        /**
         * Created when SingletonHolder is first initialised, and class initialisation guarantees
         * that this happens only once.
         */
        private static final ServiceConnectCompat24 INSTANCE = new ServiceConnectCompat24();
        public static ServiceConnectCompat24 getInstance(){
            return INSTANCE;
        }
        private SingletonHolder(){}
    }
}
