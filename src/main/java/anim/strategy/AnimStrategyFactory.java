/*
 * Picks an animation strategy from bit flags and from static switches that are both seeded from
 * one feature constant when the class loads. A masked flag value of 1 maps to the remote surface
 * strategy, 16 maps to the async one, and anything else maps to direct execution.
 */
package anim.strategy;

import com.android.quickstep.Constants;

/**
 * 动画效果工厂
 */
public class AnimStrategyFactory {
    public static boolean asyncBoostEnabled = false;
    public static boolean asyncBoostFeature = false;
    public static int strategyFlags = 0;

    static {
        asyncBoostEnabled = asyncBoostFeature = Constants.FEATURE_ASYNC_ANIM_BOOST_ENABLE;
        strategyFlags = 0;
    }

    public AnimStrategyFactory() {
    }

    //根据flag来调用不同的策略实现方案
    public static AnimStrategy chooseStrategy(int flags, int currentFlags) {
        switch(flags & currentFlags) {
            case 1:
                return new SFAnimStrategy();
            case 16:
                return new AsyncAnimStrategy();
            default:
                return new DirectAnimStrategy();
        }
    }

    public static AnimStrategy currentStrategy() {
        // With boost enabled the flags are 17, and 16 & 17 = 16 selects the async strategy;
        // disabled gives 0 and the direct strategy, so this path never yields the surface
        // strategy.
        strategyFlags = asyncBoostEnabled ? 17 : 0;
        return chooseStrategy(16, strategyFlags);
    }

    public static SFAnimStrategy createSfStrategy() {
        return new SFAnimStrategy();
    }

    public static AnimStrategy defaultStrategy() {
        if (asyncBoostFeature) {
            return new SFAnimStrategy();
        } else {
            return (AnimStrategy)(asyncBoostEnabled ? new AsyncAnimStrategy() : new DirectAnimStrategy());
        }
    }

    public static boolean isAsyncBoost() {
        return asyncBoostFeature;
    }
}
