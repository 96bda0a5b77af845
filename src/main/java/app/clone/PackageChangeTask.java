/*
 * Carries one package change (its type, package name, user and animation flag) through
 * AppChangedHandleQueue. The queue's request type is the priority, fixed at 1 by the constructor,
 * not the add or remove type. tryMerge always answers false, so queued tasks are never folded
 * together.
 */
package app.clone;

import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;

import app.launcher.changed.AppChangedHandleQueue;

import java.util.ArrayList;

public class PackageChangeTask implements AppChangedHandleQueue.ChangedRequest {
    public String packageName;
    public UserHandleCompat user;

    public int type;
    public int priority;
    /**
     * Starts true; only onPackageRemoved sets it, so adds stay animated.
     */
    public boolean animated = true;

    public PackageChangeTask(int type) {
        this.type = type;
        this.priority = 1;
    }

    @Override
    public int getRequestType() {
        return this.priority;
    }

    public int getType() {
        return type;
    }

    public String getPackageName() {
        return packageName;
    }

    public UserHandleCompat getUser(){
        return user;
    }

    public boolean isAnimated() {
        return animated;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public void setUser(UserHandleCompat user){
        this.user = user;
    }

    @Override
    public boolean tryMerge(ArrayList<AppChangedHandleQueue.ChangedRequest> mQueue) {
        return false;
    }
}
