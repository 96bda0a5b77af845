package app.widget;

/**
 * @desc 点
 *
 */
public class Point2 {
    /**
     * X 坐标
     */
    public int x;
    /**
     * Y 坐标
     */
    public int y;
}
