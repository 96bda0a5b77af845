/*
 * Asks the task manager, through ActivityTaskManagerCompat, to pause a listed app's task early
 * while audio is playing, and later withdraws that request. setPauseAdvance filters on task info,
 * method support, multi-window mode and a fixed package list. On the background handler it then
 * checks that music is active, records the task id, makes the request and schedules
 * unSetPauseAdvance on the main thread 800 ms later. unSetPauseAdvance undoes the request only if
 * one was made, clearing the recorded id and flag. INSTANCE supplies the shared object whose flag
 * and single-slot task id array both paths read and write.
 */
package com.android.quickstep.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.android.launcher3.util.LogUtils;
import com.android.launcher3.util.MainThreadInitializedObject;
import com.android.launcher3.util.UiThreadHelper;
import com.android.quickstep.SystemUiProxy;
import com.android.quickstep.compat.ActivityTaskManagerCompat;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.evmerel.launcher2.Launcher;

import java.util.Arrays;
import java.util.List;

import app.util3.LauncherUtilities;

/**
 * Asks the system to pause listed apps early while they are playing audio.
 */
public class EarlyPauseAppUtils {
    private static final String TAG = "EarlyPauseAppUtils";

    /**
     * Milliseconds after a successful request before unSetPauseAdvance runs on its own, so a
     * request does not stay in place when nothing else clears it.
     */
    private static final long UNSET_PAUSE_ADVANCE_TIMEOUT = 800;
    public static final MainThreadInitializedObject<EarlyPauseAppUtils> INSTANCE = new MainThreadInitializedObject<>(EarlyPauseAppUtils::new);
    /**
     * Volatile because the background handler writes it while other threads read it; true only
     * between a request being made and being undone.
     */
    private volatile boolean mCallSetPauseAdvance = false;
    private AudioManager mAudioManage;
    private Handler mBgHandler;
    private Handler mUiHandler;
    /**
     * Kept as one Runnable object so the same instance can be posted with postDelayed and later
     * removed with removeCallbacks.
     */
    private Runnable mUnsetPauseAdvanceRunnable = this::unSetPauseAdvance;
    /**
     * Single-slot array passed to ActivityTaskManagerCompat.setPauseAdvance; -1 means no task is
     * recorded, and unSetPauseAdvance acts only when the slot holds another value.
     */
    private int mTaskIdArray[] = new int[]{-1};

    private EarlyPauseAppUtils(Context context) {
        // Uses the application context, so the shared instance does not hold on to the context it
        // was given.
        mAudioManage = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Audio checks and system calls run on the background looper; the timeout is posted to the
        // main looper.
        mBgHandler = new Handler(UiThreadHelper.getBackgroundLooper());
        mUiHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Packages eligible for early pause, matched exactly against the top activity's package name,
     * so any difference in case or suffix is not a match.
     */
    private static final List<String> NEED_PAUSE_APP_LIST = Arrays.asList(
            "com.ss.android.ugc.aweme", "com.kuaishou.nebula", "com.smile.gifmaker",
            "com.ss.android.ugc.aweme.lite", "tv.danmaku.bili", "com.tencent.qqlive",
            "com.ss.android.article.video", "com.youku.phone", "com.baidu.haokan",
            "com.qiyi.video.lite", "com.sohu.sohuvideo", "com.tencent.weishi",

            "com.hunantv.imgo.activity", "com.kaixinkan.ugc.video", "com.cmcc.cmvideo",
            "com.xunmeng.pinduoduo",

            "com.tencent.tmgp.sgame", "com.tencent.tmgp.pubgmhd", "com.happyelements.AndroidAnimal",
            "com.netease.mc.vivo", "com.outfit7.talkingtomgoldrun.vivo", "com.bairimeng.dmmdzz.vivo",
            "com.wepie.snake.vivo", "com.qqgame.hlddz",

            "com.tencent.mf.uam", "com.baidu.searchbox", "com.ss.android.article.news",
            "com.UCMobile", "com.tencent.mtt", "com.vivo.browser",

            "com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo",

            "com.xingin.xhs", "com.zhihu.android", "com.immomo.momo",

            "com.tencent.gamehelper.smoba", "com.baidu.tieba", "cn.soulapp.android",
            "com.p1.mobile.putong", "com.qzone",

            "com.tencent.gamehelper.pg", "com.mihoyo.hyperion", "com.tencent.qt.qtl",

            "com.lofter.android", "com.zenmen.palmchat", "com.ss.android.article.search",

            "com.lanjingren.ivwen", "com.lemon.lv",

            "com.mt.mtxx.mtxx", "com.kwai.videoeditor", "com.meitu.meiyancamera",
            "com.kwai.m2u", "com.xt.retouch",

            "com.qiyi.video", "com.ss.android.ugc.live", "com.le123.ysdq", "com.duowan.kiwi",

            "air.tv.douyu.android", "com.duowan.mobile", "tv.pps.mobile", "com.babycloud.hanju",
            "com.bokecc.dance", "com.tudou.android", "com.letv.android.client",

            "com.cctv.yangshipin.app.androidp", "com.baidu.video", "com.wondertek.miguaikan",
            "com.meitu.meipaimv", "com.kwai.livepartner", "com.storm.smart", "com.pplive.androidphone",
            "cn.cntv", "com.dz.hmjc",

            "com.wali.live", "com.meelive.ingkee", "com.kugou.fanxing", "com.mxtech.videoplayer.ad",
            "tv.yixia.bobo", "com.tencent.now", "com.video.lizhi", "com.huajiao", "tv.acfundanmaku.video",
            "tv.xiaoka.live", "com.app.moontv",

            "com.smart.app.jijia.new.LookWorldShortVideo", "com.inphase.itv", "android.zhibo8",
            "com.fanqie.lizhi",

            "cn.wlantv.kznk", "com.kwai.thanos", "com.bestv.app", "com.m1905.mobilefree",
            "com.baidu.hkvideo", "com.telecom.video", "com.hisense.ms.fly2tv", "com.yixia.videoeditor",
            "com.netease.cc", "dopool.player", "com.duoduo.opera", "com.qiyi.video.pad",
            "com.lokinfo.android.gamemarket.mmshow", "com.cctv4g.cctvmobiletv", "com.melot.meshow",
            "com.funshion.video.mobile", "com.gzlok.gamemarket.yueai.show", "com.zbx.ct.tvzhibo",
            "cn.colorv", "com.renren.mobile.android", "com.huizheng.app.mineshow.siusiu",
            "com.quliang.video", "com.butterfly.jonson.live.miyue", "com.nice.live",
            "com.anjvision.aicamera", "com.showself.ui", "com.follow.video",
            "com.smart.app.jijia.xin.RewardShortVideo", "com.smithereens.android.kan.huaxiu",
            "com.duowan.live", "tv.tvguo.androidphone", "com.haixiu.ui",
            "com.smart.app.jijia.xin.light.lookWorldShortVideo", "com.tvseries.lxdj.cn",
            "com.youku.crazytogether", "com.wandoujia.eyepetizer", "org.fungo.a8sport",
            "com.rumtel.mobiletv", "com.netease.play", "com.m4399.youpai", "com.tiange.wanfenglive",
            "cn.xiaoniangao.xngapp", "com.dewu.akdj", "net.zzlc.tracking", "com.bilibili.bilibililive",
            "gmcc.g5", "com.zbhuanleba.app", "com.tuhao.laosiji", "com.hongren.ui", "com.leba.strlive",
            "com.qukan.qkvideo",

            "com.baidu.searchbox.lite", "com.quark.browser", "com.android.chrome", "sogou.mobile.explorer",
            "com.cat.readall", "com.qihoo.browser", "com.ucmobile.lite", "com.baidu.browser.apps",

            "com.taobao.taobao", "com.jingdong.app.mall", "com.sankuai.meituan", "com.achievo.vipshop",
            "com.taobao.litetao", "com.shizhuang.duapp", "com.taobao.idlefish", "com.dianping.v1",
            "com.tmall.wireless", "com.alibaba.wireless", "com.wuba.zhuanzhuan", "com.taobao.live",

            "com.jd.jdlite", "com.jm.android.jumei", "com.suning.mobile.ebuy", "com.sankuai.youxuan",
            "com.hupu.shihuo", "com.mogujie", "com.xiaomi.shop", "com.wm.dmall",

            "com.vivo.gallery", "com.vivo.defaultPlayer", "com.kaixinkan.ugc.video.atom",
            "com.netease.party.vivo", "com.minitech.miniworld.vivo", "com.kiloo.subwaysurf",
            "com.tencent.jkchess", "com.tencent.tmgp.cf", "com.tencent.tmgp.speedmobile",
            "com.qileyx.ddz.vivo", "com.tencent.lolm", "com.miHoYo.Yuanshen",

            "cn.jj", "com.tencent.KiHan", "com.qqgame.happymj", "com.tencent.tmgp.cod",

            "com.ss.android.article.lite", "com.zhiyin.qingdan.dashixiong"
    );

    /**
     * True only for an exact list match; each miss is logged under the setPauseAdvance message.
     */
    private boolean checkPackageInWhiteList(String packageName) {
        if (!NEED_PAUSE_APP_LIST.contains(packageName)) {
            LogUtils.d(TAG, "setPauseAdvance packageName = " + packageName);
            return false;
        }
        return true;
    }

    public void setPauseAdvance(ActivityManager.RunningTaskInfo taskInfo) {
        LogUtils.d(TAG, "setPauseAdvance");
        // Without a top activity there is no package to check, so nothing is requested.
        if (taskInfo == null || taskInfo.topActivity == null) {
            LogUtils.d(TAG, "setPauseAdvance taskInfo = " + taskInfo);
            return;
        }
        // Any one of these stops the call: the compat layer lacking the method, an existing
        // launcher in multi-window mode, or an unlisted package.
        if (!ActivityTaskManagerCompat.hasSetPauseAdvanceMethod()
                || Launcher.getInstance() != null && Launcher.getInstance().isInMultiWindowMode() // 分屏状态不处理
                || !checkPackageInWhiteList(taskInfo.topActivity.getPackageName())) {
            LogUtils.d(TAG, "setPauseAdvance return."
                    + " isInMultiWindowMode " + (Launcher.getInstance() != null && Launcher.getInstance().isInMultiWindowMode())
                    + ", hasSetPauseAdvanceMethod " + ActivityTaskManagerCompat.hasSetPauseAdvanceMethod());
            return;
        }
        // Cleared before posting, so an unSetPauseAdvance call in between sees no request until
        // the background task actually makes one.
        mCallSetPauseAdvance = false;
        mBgHandler.post(() -> {
            // Checked when the background task runs, so an app that stopped playing between the
            // post and now gets no request.
            if (mAudioManage.isMusicActive()) {
                // Stored in the shared slot before the system call, which receives this same array
                // object.
                mTaskIdArray[0] = taskInfo.taskId;
                // On Android 14 or later the picture-in-picture animation is switched to alpha
                // before the pause request, with Launcher.getInstance() as the context.
                if (LauncherUtilities.FeatureSupport.isAndroid14OrLater()) {
                    SystemUiProxy.INSTANCE.get(Launcher.getInstance()).setPipAnimationTypeToAlpha();
                }
                ActivityTaskManagerCompat.setPauseAdvance(mTaskIdArray);
                // Set only after the request is made; unSetPauseAdvance checks this flag.
                mCallSetPauseAdvance = true;
                // Fallback: 800 ms later the main thread calls unSetPauseAdvance, which posts the
                // undo back to the background handler.
                mUiHandler.postDelayed(mUnsetPauseAdvanceRunnable, UNSET_PAUSE_ADVANCE_TIMEOUT);
                ActivityManagerWrapper.getInstance().finishNoDisplayActivity();
            } else {
                LogUtils.d(TAG, "setPauseAdvance AudioManage.isMusicActive() false");
            }
        });
    }

    /**
     * Only logs unless a request is recorded; e.g. when the music check failed, the flag stays
     * false and the slot stays -1.
     */
    public void unSetPauseAdvance() {
        if (mCallSetPauseAdvance && mTaskIdArray[0] != -1) {
            // The undo queues behind any setPauseAdvance work already posted to the background
            // handler, and first removes the pending timeout so it cannot run again.
            mBgHandler.post(() -> {
                mUiHandler.removeCallbacks(mUnsetPauseAdvanceRunnable);
                ActivityTaskManagerCompat.unSetPauseAdvance();
                // Resetting both fields turns a second call, including the timeout, into a logged
                // no-op.
                mTaskIdArray[0] = -1;
                mCallSetPauseAdvance = false;
            });
        } else {
            LogUtils.d(TAG, "unSetPauseAdvance sCallSetPauseAdvance " + mCallSetPauseAdvance + ", mTaskIdArray[0]" + mTaskIdArray[0]);
        }
    }
}
