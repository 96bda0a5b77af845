package com.vivo.aiarch.easyipc.core.method;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Names the remote interface, the object behind it and, for a call, the method. Type 0 asks the
 * remote side for the object (the check getService makes), type 1 calls a method on it. The id is
 * given once per getService and names the remote object for every later call of its proxy.
 */
public class MethodInfo implements Parcelable {

    public static final int TYPE_GET_INSTANCE = 0;
    public static final int TYPE_INVOKE = 1;

    /**
     * Starts at 1 and only ever increments; the atomic counter gives concurrent getService calls
     * distinct ids. Ids are unique within this process only.
     */
    private static final AtomicLong sNextId = new AtomicLong(1);

    public static final Creator<MethodInfo> CREATOR = new Creator<MethodInfo>() {
        @Override
        public MethodInfo createFromParcel(Parcel in) {
            return new MethodInfo(in);
        }

        @Override
        public MethodInfo[] newArray(int size) {
            return new MethodInfo[size];
        }
    };

    /**
     * Not final and never parcelled: on the receiving side it stays null until getInterfaceClass
     * looks it up by name.
     */
    private Class<?> mInterfaceClass;
    private final String mInterfaceName;
    private final String mPkgName;
    private final int mType;
    private final long mId;
    private int mState;
    private String mMethodName;
    private String[] mParameterTypes;
    /**
     * Not parcelled either; the receiving side finds it again from mMethodName and
     * mParameterTypes.
     */
    private Method mMethod;

    public MethodInfo(@NonNull Class<?> interfaceClass, String pkgName, int type) {
        // Each public construction takes a fresh id. Only forMethod reuses an existing one.
        this(interfaceClass, pkgName, type, sNextId.getAndIncrement());
    }

    private MethodInfo(Class<?> interfaceClass, String pkgName, int type, long id) {
        mInterfaceClass = interfaceClass;
        mInterfaceName = interfaceClass.getName();
        mPkgName = pkgName;
        mType = type;
        mId = id;
    }

    /**
     * Reads must follow the exact order of writeToParcel, or every later field is misread.
     */
    private MethodInfo(Parcel in) {
        mInterfaceName = in.readString();
        mPkgName = in.readString();
        mType = in.readInt();
        mId = in.readLong();
        mState = in.readInt();
        mMethodName = in.readString();
        mParameterTypes = in.createStringArray();
    }

    /**
     * The call of one method on the object this info names: same interface, package, id and
     * state, type 1.
     */
    public MethodInfo forMethod(@NonNull Method method) {
        // Keeps mId so that the call reaches the same remote object its proxy was created for. The
        // interface class must be loadable here, because the constructor calls getName on it.
        MethodInfo info = new MethodInfo(getInterfaceClass(), mPkgName, TYPE_INVOKE, mId);
        info.mState = mState;
        info.mMethod = method;
        info.mMethodName = method.getName();
        Class<?>[] types = method.getParameterTypes();
        // Class.getName names, such as "int" or "java.lang.String", or "[I" for int[]. getMethod
        // compares against these same names, so both processes must see the same class names.
        info.mParameterTypes = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            info.mParameterTypes[i] = types[i].getName();
        }
        return info;
    }

    /**
     * On the receiving side the class is looked up by name in this process's class loader.
     */
    public Class<?> getInterfaceClass() {
        if (mInterfaceClass == null) {
            try {
                // Loads without running static initialisers. A failure is not cached, so a later
                // call tries again.
                mInterfaceClass = Class.forName(mInterfaceName, false, MethodInfo.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                return null;
            }
        }
        return mInterfaceClass;
    }

    public String getInterfaceName() {
        return mInterfaceName;
    }

    public String getPkgName() {
        return mPkgName;
    }

    public int getType() {
        return mType;
    }

    public long getId() {
        return mId;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    public String getMethodName() {
        return mMethodName;
    }

    /**
     * The method of a type 1 call, found by name and parameter types in the interface; null for
     * type 0 or when the interface has no such method.
     */
    public Method getMethod() {
        // A type 0 info has no method name, so it skips the lookup and returns null. A found
        // method is cached.
        if (mMethod == null && mMethodName != null) {
            Class<?> clazz = getInterfaceClass();
            if (clazz == null) {
                return null;
            }
            // getMethods includes public methods inherited from super-interfaces. The first one
            // with the same name and the exact parameter type names wins.
            for (Method m : clazz.getMethods()) {
                if (!m.getName().equals(mMethodName)) {
                    continue;
                }
                Class<?>[] types = m.getParameterTypes();
                if (types.length != mParameterTypes.length) {
                    continue;
                }
                boolean same = true;
                for (int i = 0; i < types.length; i++) {
                    if (!types[i].getName().equals(mParameterTypes[i])) {
                        same = false;
                        break;
                    }
                }
                if (same) {
                    mMethod = m;
                    break;
                }
            }
        }
        return mMethod;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the read order of the Parcel constructor; change both together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mInterfaceName);
        dest.writeString(mPkgName);
        dest.writeInt(mType);
        dest.writeLong(mId);
        dest.writeInt(mState);
        dest.writeString(mMethodName);
        dest.writeStringArray(mParameterTypes);
    }

    @Override
    public String toString() {
        return "MethodInfo{" + mInterfaceName + (mMethodName == null ? "" : "#" + mMethodName)
                + ", pkg=" + mPkgName + ", type=" + mType + ", id=" + mId + ", state=" + mState + "}";
    }
}
