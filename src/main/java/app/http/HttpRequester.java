/*
 * A process-wide registry that starts requests and keeps them by url so they can be cancelled
 * later. get and post build an HttpDownloader, execute it, then store it under its buildUrl(false)
 * value. cancelTask looks the task up, cancels its Call and removes it from the map.
 */
package app.http;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import okhttp3.Call;

public final class HttpRequester {
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built object.
     */
    public static volatile HttpRequester sInstance;

    public ConcurrentMap<String, HttpDownloader> tasks = new ConcurrentHashMap<>();

    public enum HttpMethod {
        Get, Post
    }

    public HttpRequester() {
    }

    public static HttpRequester getInstance() {
        if (sInstance == null) {
            synchronized (HttpRequester.class) {
                if (sInstance == null) {
                    sInstance = new HttpRequester();
                }
            }
        }
        return sInstance;
    }

    public void addTask(String uid, HttpDownloader task) {
        if (task == null || TextUtils.isEmpty(uid)) {
            return;
        }
        // A later task with the same key replaces the earlier one, which can then no longer be
        // cancelled from here.
        tasks.put(uid, task);
    }

    public void removeTask(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        tasks.remove(uid);
    }

    public void cancelTask(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        HttpDownloader task = tasks.get(uid);
        if (task != null) {
            Call c = task.onStart();
            if (c != null) c.cancel();
        }

        removeTask(uid);
    }

    public void cancelAll() {
        if (tasks.size() > 0) {
            // ConcurrentHashMap iterators are weakly consistent, so cancelTask removing entries
            // during this loop does not throw.
            Iterator<String> it = tasks.keySet().iterator();
            while (it.hasNext()) {
                cancelTask(it.next());
            }
        }
    }

    public void get(String url, HttpDownloader.HttpCallback callback) {
        if (url == null || TextUtils.isEmpty(url)) {
            return;
        }
        // Null params give only the default headers and no pairs, so the task key is the plain
        // url.
        HttpDownloader ins = new HttpDownloader(url, null, HttpMethod.Get, callback);
        ins.execute();
        // Registration comes after execute, so the key is the url that execute cached, which for
        // GET is the encoded one.
        addTask(ins.buildUrl(false), ins);
    }

    public void post(String url, RequestParams param, HttpDownloader.HttpCallback callback) {
        if (url == null || TextUtils.isEmpty(url)) {
            return;
        }
        HttpDownloader ins = new HttpDownloader(url, param, HttpMethod.Post, callback);
        ins.execute();
        addTask(ins.buildUrl(false), ins);
    }
}
