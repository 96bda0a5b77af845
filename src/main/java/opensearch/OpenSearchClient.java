/*
 * Connects an app to a remote global-search service through a bound Android service and relays
 * calls and results. init checks the package name and starts binding. Once onServiceConnected
 * wraps the binder and registers the callback and the package, the add, delete and search methods
 * forward to the service with the stored packageName. Results come back through the callback stub,
 * which drops any result whose trigger package is not this app and passes the rest to the
 * SearchListener. On disconnect, rebinds are scheduled on a main-looper handler under a rate
 * limit; closeSearch undoes registration and binding and clears the shared state.
 */
package opensearch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;

import searchdata.SearchData;
import searchdata.SearchDataCodec;
import log2.Logger;
import searchutil.PackageUtils;
import searchutil.TaskExecutor;

public class OpenSearchClient
{
      /**
       * Shared instance, created on the first getInstance call.
       */
      public static OpenSearchClient sInstance;
      
      /**
       * Set in onServiceConnected and cleared on disconnect or closeSearch. Each forwarding method
       * checks it and returns false or reports an error while it is null, and bindService3 binds
       * only while it is null.
       */
      public OpenSearchService service = null;
      
      public Context context;
      
      public String packageName;
      
      public ServiceStateListener stateListener;
      
      public SearchListener searchListener = null;
      
      /**
       * elapsedRealtime of the previous tryReBindService call, and 0 before the first one;
       * tryReBindService compares against it to tell a burst of disconnects from an isolated one.
       */
      public long lastRebindTime = 0L;
      
      /**
       * Disconnects counted in the current burst. The count resets to 0 when it reaches 10, or
       * when a call comes more than 20 minutes after the previous one.
       */
      public int rebindAttempts = 0;
      
      /**
       * Runs on the main looper and acts only on message 1001, which calls bindService3. Both
       * tryReBindService and closeSearch remove pending 1001 messages first, so at most one rebind
       * is queued.
       */
      public Handler rebindHandler = new Handler(Looper.getMainLooper())
      {
            @Override
            public void handleMessage(Message message)
            {
                  super.handleMessage(message);
                  if (message.what == 1001) {
                        OpenSearchClient.this.bindService3();
                  }
            }
      };
      
      public ServiceConnection serviceConnection = new ServiceConnection()
      {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder)
            {
                  Logger.debug("OpenSearch.VivoSearch", "onServiceConnected");
                  // asInterface returns the in-process implementation when the binder is local and
                  // a proxy otherwise; a null binder gives null.
                  OpenSearchClient.this.service = OpenSearchService.OpenSearchServiceStub.asInterface(binder);
                  // The state listener hears about the connection before callback and package
                  // registration are attempted.
                  if (OpenSearchClient.this.stateListener != null) {
                        OpenSearchClient.this.stateListener.onServiceStateChanged(true);
                  }
                  // Callback and package are registered in separate try blocks, so a failure in
                  // one still lets the other run; failures are only logged.
                  try
                  {
                        OpenSearchClient.this.service.registerCallback(OpenSearchClient.this.callback);
                  }
                  catch (Exception exception)
                  {
                        Logger.error("OpenSearch.VivoSearch", "onServiceConnected: register listener!", exception);
                  }
                  try
                  {
                        OpenSearchClient.this.service.registerPackage(OpenSearchClient.this.packageName);
                  }
                  catch (Exception exception)
                  {
                        Logger.error("OpenSearch.VivoSearch", "onServiceConnected: register listener!", exception);
                  }
            }
            
            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                  Logger.debug("OpenSearch.VivoSearch", "onServiceDisConnected");
                  // Clearing service makes the forwarding methods fail fast, and it lets
                  // bindService3 bind again when the scheduled rebind fires.
                  OpenSearchClient.this.service = null;
                  if (OpenSearchClient.this.stateListener != null) {
                        OpenSearchClient.this.stateListener.onServiceStateChanged(false);
                  }
                  OpenSearchClient.this.tryReBindService();
            }
      };
      
      /**
       * Receives results from the remote service. Each reporting method checks that
       * triggerPackageName equals this client's packageName and that a SearchListener is set, so
       * results started by other apps, or arriving after closeSearch cleared the listener, are
       * dropped.
       */
      public OpenSearchCallback callback = new OpenSearchCallback.OpenSearchCallbackStub()
      {
            @Override
            public void onSearchServerComplete(boolean success, String keyword, String triggerPackageName, String resType, String result, int errorCode)
                    throws RemoteException
            {
                  Logger.debug("OpenSearch.VivoSearch", "onSearchServerComplete: Success = " + success + " keyword = " + keyword + ", triggerPackageName = " + triggerPackageName + ", resType = " + resType + "\n result = " + result);
                  if ((triggerPackageName == null) || (!triggerPackageName.equals(OpenSearchClient.this.packageName)) || (OpenSearchClient.this.searchListener == null)) {
                        return;
                  }
                  // Server results hand the raw result string and resType to the listener without
                  // decoding.
                  if (success) {
                    OpenSearchClient.this.searchListener.onSearchResult(keyword, resType, result);
                  } else {
                    OpenSearchClient.this.searchListener.onSearchFailed(keyword, resType, errorCode);
                  }
              }
            @Override
            public void onSearchComplete(boolean success, String keyword, String triggerPackageName, String targetPackage, String result, int errorCode)
                    throws RemoteException
            {
                  Logger.debug("OpenSearch.VivoSearch", "onSearchComplete: Success = " + success + " keyword = " + keyword + ", triggerPackageName = " + triggerPackageName + ", targetPackage = " + targetPackage + "\n result = " + result);
                  if ((triggerPackageName == null) || (!triggerPackageName.equals(OpenSearchClient.this.packageName)) || (OpenSearchClient.this.searchListener == null)) {
                        return;
                  }
                    // On success the result is decoded with SearchDataCodec. moduleType is
                    // reported as -1 because this callback carries no module type, while
                    // targetPackage is passed through.
                    if (success) {
                      SearchData searchData = SearchDataCodec.decode(result);
                      OpenSearchClient.this.searchListener.onSearchSucceeded(keyword, -1, targetPackage, searchData);
                  } else {
                      OpenSearchClient.this.searchListener.onSearchError(keyword, -1, targetPackage, errorCode);
                  }
              }
            // Package and module results are accepted but ignored; no listener method is called
            // for them.
            @Override
            public void onPackageSearchResult(boolean success, String keyword, String triggerPackageName, String result, int errorCode)
                    throws RemoteException
            {
              }
            @Override
              public void onModuleSearchResult(boolean success, String keyword, int moduleType, String result, int errorCode)
                    throws RemoteException
            {
              }
            @Override
            public void onSearchCompleteByType(boolean success, String keyword, String triggerPackageName, int moduleType, String result, int errorCode)
                    throws RemoteException
            {
                  Logger.debug("OpenSearch.VivoSearch", "onSearchCompleteByType: Success = " + success + " keyword = " + keyword + ", triggerPackageName = " + triggerPackageName + ", moduleType = " + moduleType + "\n result = " + result);
                  if ((triggerPackageName == null) || (!triggerPackageName.equals(OpenSearchClient.this.packageName)) || (OpenSearchClient.this.searchListener == null)) {
                        return;
                  }
                    // Mirrors onSearchComplete, but passes the real moduleType and a null target
                    // package.
                    if (success) {
                      SearchData searchData = SearchDataCodec.decode(result);
                      OpenSearchClient.this.searchListener.onSearchSucceeded(keyword, moduleType, null, searchData);
                  } else {
                      OpenSearchClient.this.searchListener.onSearchError(keyword, moduleType, null, errorCode);
                  }
              }
          };
      
      /**
       * Binds only when no service is connected, so a rebind message that arrives after a
       * reconnect does nothing. The V2 action is used when PackageUtils.hasService reports it and
       * the V1 action otherwise, and setPackage limits the intent to the global search package.
       * The bind runs as a TaskExecutor task, and context is checked again inside the task because
       * closeSearch may clear it before the task runs.
       */
      public final void bindService3()
      {
            Logger.debug("OpenSearch.VivoSearch", "bindService: mService is null ? " + (this.service == null));
            if (this.service == null)
            {
                  Intent i = new Intent();
                  if (PackageUtils.hasService(this.context, "com.vivo.globalsearch.OpenSearchServiceV2"))
                  {
                        Logger.debug("OpenSearch.VivoSearch", "bindService V2");
                        i.setAction("com.vivo.globalsearch.OpenSearchServiceV2");
                  }
                  else
                  {
                        Logger.debug("OpenSearch.VivoSearch", "bindService V1");
                        i.setAction("com.vivo.globalsearch.OpenSearchService");
                  }
                  i.setPackage("com.vivo.globalsearch");
                  TaskExecutor.getInstance().execute(new Runnable()
                  {
                        @Override
                        public void run()
                        {
                              if (OpenSearchClient.this.context != null) {
                                    OpenSearchClient.this.context.bindService(i, OpenSearchClient.this.serviceConnection, 33);
                              }
                        }
                  });
            }
      }
      
      /**
       * Double-checked creation under the class lock, so concurrent first calls build a single
       * instance.
       */
      public static OpenSearchClient getInstance()
      {
            if (sInstance == null) {
                  synchronized (OpenSearchClient.class)
                  {
                        if (sInstance == null) {
                              sInstance = new OpenSearchClient();
                        }
                  }
            }
            return sInstance;
      }
      
      /**
       * 添加数据
       * @param searchData data模型
       */
      public boolean addSearchData(SearchData searchData)
      {
            Logger.debug("OpenSearch.VivoSearch", "addSearchData: mService is null ? " + (this.service == null));
            boolean ret = false;
            // Throws when the data names another package. searchData must be non-null, since
            // getPackageName is called on it before any other check. Returns false when the
            // service is not connected or when the remote call throws.
            if (!TextUtils.equals(this.packageName, searchData.getPackageName())) {
                throw new RuntimeException("No permissin to modify the data, please make sure you are modifying you own package's data");
            }
            if (this.service != null) {
                  try
                  {
                        // type 1000 goes to the global search data
                        if (searchData.getType() == 1000) {
                              ret = service.addGlobalSearchData(this.packageName, SearchDataCodec.encode(searchData));
                        } else {
                              // Other types go to addSearchData along with the type; in both
                              // branches the data travels as the string that
                              // SearchDataCodec.encode produces.
                              ret = service.addSearchData(this.packageName, searchData.getType(), SearchDataCodec.encode(searchData));
                        }
                  }
                  catch (Exception exception)
                  {
                        Logger.error("OpenSearch.VivoSearch", "", exception);
                  }
            }
            return ret;
      }
      
      /**
       * Order matters here. The listener is cleared first so callbacks arriving during teardown
       * are dropped, and the package and callback are unregistered while service is still set.
       * Only then is the connection unbound and any pending rebind removed. Each step has its own
       * try, so one failure does not stop the rest. Afterwards context is null, so the bind task
       * in bindService3 skips binding until init runs again.
       */
      public void closeSearch()
      {
            Logger.debug("OpenSearch.VivoSearch", "closeSearch");
            this.searchListener = null;
            if (this.service != null)
            {
                  try
                  {
                        this.service.unregisterPackage(this.packageName);
                  }
                  catch (Exception unregisterPackageException)
                  {
                    Logger.error("OpenSearch.VivoSearch","",unregisterPackageException);
                  }
                  try
                  {
                        this.service.unregisterCallback(this.callback);
                  }
                  catch (Exception unregisterCallbackException)
                  {
                    Logger.error("OpenSearch.VivoSearch","",unregisterCallbackException);
                  }
            }
            try
            {
                  if (this.context != null) {
                        this.context.unbindService(this.serviceConnection);
                  }
            }
            catch (Exception unbindException)
            {
              Logger.error("OpenSearch.VivoSearch","",unbindException);
            }
            if (this.rebindHandler != null) {
                  // Removing message 1001 keeps a queued rebind from running after close.
                  this.rebindHandler.removeMessages(1001);
            }
            this.service = null;
            this.context = null;
      }
      
      /**
       * Returns the service's own answer, or false when the service is not connected or the call
       * throws.
       */
      public boolean deleteAllSearchData(int searchType)
      {
            Logger.debug("OpenSearch.VivoSearch", "deleteAllSearchData: mService is null ? " + (this.service == null));
            if (this.service != null) {
                  try
                  {
                        return this.service.deleteAllSearchData(this.packageName, searchType);
                  }
                  catch (Exception exception)
                  {
                        Logger.error("OpenSearch.VivoSearch", "", exception);
                        return false;
                  }
            }
            return false;
      }
      
      /**
       * A null keyword returns false; any other keyword is wrapped in a one-element list and sent
       * through addSearchKeywords.
       */
      public boolean addSearchKeyword(int type, String keyword)
      {
            if (keyword == null) {
                  return false;
            }
            ArrayList<String> keywordList = new ArrayList<>();
            keywordList.add(keyword);
            return addSearchKeywords(type, keywordList);
      }
      
      public boolean addSearchKeywords(int type, ArrayList<String> keywordList)
      {
            // Null or empty lists return false without contacting the service.
            if ((keywordList == null) || (keywordList.size() == 0)) {
                  return false;
            }
            if (this.service != null) {
                  try
                  {
                        return this.service.addSearchList(this.packageName, type, keywordList);
                  }
                  catch (Exception keywords)
                  {
                        Logger.error("OpenSearch.VivoSearch", "", keywords);
                        return false;
                  }
            }
            return false;
      }
      
      /**
       * context must be non-null and packageName must equal the context's own package name, and an
       * empty name also throws. bindService3 then starts the connection, and the
       * ServiceStateListener is later told when it connects or drops.
       */
      public void init(Context context, String packageName, ServiceStateListener listener)
      {
            Logger.debug("OpenSearch.VivoSearch", "init");
            if (context == null) {
                  throw new NullPointerException("context is null");
            }
            if (!TextUtils.equals(packageName, context.getPackageName())) {
                  throw new RuntimeException("The package name you've passed is not your own app package");
            }
            this.context = context;
            this.packageName = packageName;
            if (TextUtils.isEmpty(packageName)) {
                  throw new RuntimeException("packageName is empty!");
            }
            this.stateListener = listener;
            bindService3();
      }



      public void setSearchListener(SearchListener listener)
      {
            this.searchListener = listener;
      }
      
      /**
       * Needs a SearchListener; without one the call is only logged. Failures found before
       * contacting the service go to onSearchError with a null target package: 101 when
       * packageName is unset, 102 when not connected, and 103 for type 1000, the type
       * addSearchData routes to global data. Remote exceptions are only logged, so the listener
       * hears nothing in that case.
       */
      public void startSearch(int searchType, String keyword, String[] sysApp, String[] userApp)
      {
            if (this.searchListener == null)
            {
                  Logger.debug("OpenSearch.VivoSearch", "mSearchListener is null");
                  return;
            }
            if (this.packageName == null)
            {
                  this.searchListener.onSearchError(keyword, searchType,null,101);
                  return;
            }
            if (this.service == null)
            {
                  this.searchListener.onSearchError(keyword, searchType,null,102);
                  return;
            }
            if (searchType == 1000)
            {
                  this.searchListener.onSearchError(keyword, searchType,null,103);
                  return;
            }
            try
            {
                  // The last argument reaches the proxy as fromType and is null for every call
                  // made from here.
                  this.service.startSearch(this.packageName, keyword, searchType, sysApp, userApp, null);
            }
            catch (Exception exception)
            {
                  Logger.error("OpenSearch.VivoSearch", "", exception);
            }
      }
      
      /**
       * Limits rebinds after disconnects, using 20 * 60000 ms, a 20 minute window measured from
       * the previous call. Inside the window each call counts an attempt and schedules
       * bindService3 after 1 s, until the count reaches 10; it then resets and waits the full 20
       * minutes. Outside the window the count resets and the rebind comes after 1 s. For example,
       * disconnects a few seconds apart give 1 s rebinds for attempts 1 to 9, while the tenth
       * waits 1,200,000 ms. Because lastRebindTime starts at 0, a first call within 20 minutes of
       * boot already counts.
       */
      public final void tryReBindService()
      {
            long curTime = SystemClock.elapsedRealtime();
            if (curTime - this.lastRebindTime < 20 * 60000) {
                  Logger.debug("OpenSearch.VivoSearch", "tryReBindService: time try  " + this.rebindAttempts);
                  this.rebindAttempts = (1 + this.rebindAttempts);
                  if (this.rebindAttempts < 10)
                  {
                        if (this.rebindHandler != null)
                        {
                              this.rebindHandler.removeMessages(1001);
                              this.rebindHandler.sendEmptyMessageDelayed(1001, 1000L);
                        }
                  }
                  else
                  {
                        this.rebindAttempts = 0;
                        if (this.rebindHandler != null)
                        {
                              this.rebindHandler.removeMessages(1001);
                              this.rebindHandler.sendEmptyMessageDelayed(1001, 20 * 60000);
                        }
                  }
            }
            else
            {
                  Logger.debug("OpenSearch.VivoSearch", "tryReBindService: restart now");
                  this.rebindAttempts = 0;
                  if (this.rebindHandler != null)
                  {
                        this.rebindHandler.removeMessages(1001);
                        this.rebindHandler.sendEmptyMessageDelayed(1001, 1000L);
                  }
            }
            // Stamped on every call, so the window restarts from the latest disconnect rather than
            // the first one of the burst.
            this.lastRebindTime = SystemClock.elapsedRealtime();
      }
      
      public void removeSearchListener(SearchListener listener)
      {
            this.searchListener = null;
      }
      
      /**
       * onSearchSucceeded and onSearchError come from onSearchComplete, onSearchCompleteByType and
       * the early checks in startSearch; onSearchResult and onSearchFailed come from
       * onSearchServerComplete, with raw strings.
       */
      public static abstract interface SearchListener
      {
            public abstract void onSearchError(String keyword, int moduleType, String targetPackage, int errorCode);

            public abstract void onSearchSucceeded(String keyword, int moduleType, String targetPackage, SearchData searchData);
            
            public abstract void onSearchFailed(String keyword, String resType, int errorCode);
            
            public abstract void onSearchResult(String keyword, String resType, String result);
      }
      
      public static abstract interface ServiceStateListener
      {
            /**
             * Receives true when the service connects and false when it disconnects.
             */
            public abstract void onServiceStateChanged(boolean isAlive);
      }
}
