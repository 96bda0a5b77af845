/*
 * Holds one set of spring values for the drawer slide, which configure fills from a fixed preset
 * per animation type. startTranslateSpring in AbstractShowOrHide reads them through the getters.
 * Before configure is called, every field is 0.
 */
package app.drawer;

/**
 * <p>
 * 全部应用的弹簧参数封装，支持不同动画类型配置。
 * </p>
 *
 * <ul>
 *   <li>提供不同动画场景下的预设参数</li>
 * </ul>
 */
public class AllAppSpringParams {

    public enum AllAppAnimType{
        All_APP,
        MENU_ALL_APP_OPEN,
        MENU_ALL_APP_CLOSE,
        MENU_ALL_APP_MAX_PULL_UP,
        MENU_ALL_APP_NORMAL_UP
    }

    public float stiffness;           // 弹簧生效参数
    public float closeStiffness;      // 关闭时弹簧参数
    public float dampingRatio;        // 阻尼
    public float speedFactor;         // 速度系数
    public float startVelocity;       // 初始速度

    public float getCloseStiffness() {
        return closeStiffness;
    }

    public float getDampingRatio() {
        return dampingRatio;
    }

    public float getSpeedFactor() {
        return speedFactor;
    }

    public float getStartVelocity() {
        return startVelocity;
    }

    public float getStiffness() {
        return stiffness;
    }

    /**
     * [配置] 根据动画类型设置不同的参数
     * @param allAppAnimType 动画类型
     */
    public void configure(AllAppAnimType allAppAnimType) {
        // Presets in setParams order: All_APP is 200, 500, 0.95, 0.45, 0, and full menu open is
        // 300 with damping 0.8 and start velocity 20000. Close and normal pull-up share 400 with
        // damping 1, and max pull-up uses 500 with damping 1. A null type makes the switch throw
        // NullPointerException.
        switch (allAppAnimType) {
            case All_APP:
                setParams(200f, 500f, 0.95f, 0.45f, 0f);
                break;
            case MENU_ALL_APP_OPEN:
                configureSpring(300f, 0.8f, 20000f);
                break;
            case MENU_ALL_APP_CLOSE:
            case MENU_ALL_APP_NORMAL_UP:
                configureSpring(400f, 1f, 0f);
                break;
            case MENU_ALL_APP_MAX_PULL_UP:
                configureSpring(500f, 1f, 0f);
                break;
            default:
                break;
        }
    }

    /**
     * [辅助方法] 配置弹簧：弹簧刚度、阻尼系数、初始速度，关闭刚度默认为0、速度系数默认为0
     * @param stiffness       弹簧刚度
     * @param dampingRatio    阻尼系数
     * @param startVelocity   表示弹簧动画开始时的初始速度
     */
    public final void configureSpring(float stiffness, float dampingRatio, float startVelocity) {
        // Every field is overwritten, and closeStiffness and speedFactor become 0, so nothing from
        // an earlier preset remains.
        setParams(stiffness, 0f, dampingRatio, 0f, startVelocity);
    }

    /**
     * [通用设置方法] 设置全部参数
     * @param stiffness       弹簧刚度
     * @param closeStiffness  关闭刚度
     * @param dampingRatio    阻尼系数
     * @param speedFactor     速度系数
     * @param startVelocity   表示弹簧动画开始时的初始速度
     */
    public final void setParams(float stiffness, float closeStiffness, float dampingRatio, float speedFactor, float startVelocity) {
        this.stiffness = stiffness;
        this.closeStiffness = closeStiffness;
        this.dampingRatio = dampingRatio;
        this.speedFactor = speedFactor;
        this.startVelocity = startVelocity;
    }
}
