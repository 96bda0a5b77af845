/*
 * Keeps one shared list of ScaleEvents (time, position, type) and turns them into a velocity for
 * one type. getVelocity takes the newest event of that type as the reference. The provider copies
 * every remaining same-type event into its 20-slot ring buffer and then adds the reference last.
 * It fits a quadratic in time over samples no more than 100 ms older than the reference, and the
 * linear term, scaled by 1000, is the result. The ring buffer lives in the provider and keeps its
 * samples across getVelocity calls; clear() on the detector empties only the event list.
 */
package com.android.quickstep.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 收集缩放事件的位置和时间，提交给最小二乘速度计算器计算速度。
 */
public class VivoMotionVelocityDetector {

    /**
     * volatile plus the second null check inside the lock means only one instance is created and
     * other threads see it fully built.
     */
    private volatile static VivoMotionVelocityDetector sInstance;

    private List<ScaleEvent> mScaleEventList = new ArrayList<ScaleEvent>();
    private LSqVelocityProvider mVelocityProvider = new LSqVelocityProvider();


    private VivoMotionVelocityDetector() {
    }


    public static VivoMotionVelocityDetector getInstance() {
        if (null == sInstance) {
            synchronized (VivoMotionVelocityDetector.class) {
                if (null == sInstance) {
                    sInstance = new VivoMotionVelocityDetector();
                }
            }
        }
        return sInstance;
    }

	/**
	 * Null events are dropped, so every list entry can be dereferenced by getVelocity and the
	 * provider.
	 */
	public void addScaleEvent(ScaleEvent scaleEvent){
        if (scaleEvent != null){
            mScaleEventList.add(scaleEvent);
        }
	}

    public void clear(){
        if (mScaleEventList != null){
            mScaleEventList.clear();
        }
    }

    public List<ScaleEvent> getScaleEventList(){
        return mScaleEventList;
    }

    /**
     * Pops the newest event of the given type as the reference sample and fits it against the
     * rest. The provider appends it back at the end, so the list size is unchanged afterwards. With
     * no event of that type the reference is time 0, position 0, and that sample is appended.
     */
    public float getVelocity(ScaleEvent.Type type){
        long eventTime = 0;
        float eventPosition = 0;
        int last = mScaleEventList.size() - 1;
        while (last >= 0 && mScaleEventList.get(last).getType() != type) {
            last--;
        }
        if (last >= 0){
            ScaleEvent scaleEvent = mScaleEventList.get(last);
            eventTime = scaleEvent.eventTime;
            eventPosition = scaleEvent.eventPosition;
            mScaleEventList.remove(last);
        }
        return mVelocityProvider.addScaleEvent(eventTime, eventPosition, mScaleEventList, type) * 1000;
    }

    //----------------------------------------------------------
    // 最小二乘法速度计算器。
    //----------------------------------------------------------
    public static class LSqVelocityProvider {

        // 最小二乘法计算速度需要使用历史数据，并且历史数据的个数定在某个固定的
        // 数目范围内，不能少（数据不足），也不能太多（计算复杂度太大）。
        private static final int HISTORY_SIZE = 20;

        // 历史有效数据范围定为100ms内的数据。
        private static final long HORIZON_MS = 100;

        // 历史事件时间
        private final long[] mHistoricTimes;

        private final float[] mHistoricPos;

        //"mHistoryCount"是当前一共已经保存了多少个数据。
        private int mHistoryCount;

        private int mHistoryStart; //当前存放新数据的位置

        // 无参数构造函数
        private LSqVelocityProvider() {
            mHistoricTimes = new long[HISTORY_SIZE];
            mHistoricPos = new float[HISTORY_SIZE];
            mHistoryCount = mHistoryStart = 0;
        }

        /**
         * Writes at mHistoryStart, then advances it with wrap-around; the count saturates at 20.
         * For example, after 22 adds mHistoryStart is 2, the count is 20, and slots 0 and 1 hold
         * the 21st and 22nd samples.
         */
        private void addPositionAndTime(long eventTime, float position) {
            mHistoricTimes[mHistoryStart] = eventTime;
            mHistoricPos[mHistoryStart] = position;

            if (++mHistoryStart >= HISTORY_SIZE) {
                mHistoryStart = 0;
            }
            mHistoryCount = Math.min(mHistoryCount + 1,HISTORY_SIZE);
        }

        // 核心算法：对 a + b·t + c·(t×t) 做最小二乘拟合，结果为 b
        private Float solveUnweightedLeastSquaresDeg2(int position) {

            // Every x is the sample time minus this reference time, so x is 0 for the reference
            // and negative for older samples. The fitted b is the slope at the reference moment.
            long _time = mHistoricTimes[position]; // 以最新的传入EventTime作为基准点"_time"
            float _result = 0.0f;

            // 最小二乘拟合所需的各项累加和。
            float sum_x = 0, sum_xx = 0, sum_xy = 0, sum_xxy = 0, sum_y = 0;
            float sum_xxx = 0, sum_xxxx = 0;
            int count = 0;

            // Walks backwards from the reference slot with wrap-around. For example, position 1
            // and i 3 give idx -2 + 20 = 18. The walk stops at the first sample older than 100 ms,
            // even if later slots would be closer.
            for (int i = 0; i < mHistoryCount; i++) {
                int idx = position - i;
                if (idx < 0) {
                    idx += HISTORY_SIZE;
                }
                long period = _time - mHistoricTimes[idx]; // 计算时间差

                if (period > HORIZON_MS) {
                    break;
                }

                ++count;
                final float x = -period;
                final float y = mHistoricPos[idx];
                final float xx = x * x;
                final float xxx = xx * x;
                sum_x += x;
                sum_xx += xx;
                sum_xy += x * y;
                sum_xxy += xx * y;
                sum_y += y;
                sum_xxx += xxx;
                sum_xxxx += xxx * x;
            }

            // Zero or one sample gives 0, since no slope exists.
            switch (count) {
                case 0:
                    _result = 0.0f;
                    break;
                case 1:
                    _result = 0.0f;
                    break;
                // This case reads the slot just before the reference directly. For example,
                // position 10 at time 100 and 4 at time 94 give (10 - 4) / 6 = 1 per ms, which
                // getVelocity returns as 1000. Equal timestamps give 0 instead of dividing by
                // zero.
                case 2: // 计算两个点的情况，此情形下速度等于直线斜率
                    int idx = position - 1;
                    if (idx < 0) {
                        idx += HISTORY_SIZE;
                    }

                    long time = _time - mHistoricTimes[idx];
                    if (time == 0) {
                        _result = 0.0f;
                    } else {
                        _result = (mHistoricPos[position] - mHistoricPos[idx]) / time;
                    }

                    break;
                default: // 计算三个及以上点的情况

                    // 方差、协方差
                    float temp_xx = sum_xx - sum_x * sum_x / count;
                    float temp_xy = sum_xy - sum_x * sum_y / count;
                    float temp_xxx = sum_xxx - sum_x * sum_xx / count;
                    float temp_xxy = sum_xxy - sum_y * sum_xx / count;
                    float temp_xxxx = sum_xxxx - sum_xx * sum_xx / count;
                    //solve（求解）
                    float det = temp_xx * temp_xxxx - temp_xxx * temp_xxx;

                    if (det != 0) {// 如果行列式不为0，则可以计算
                        _result = (temp_xy * temp_xxxx - temp_xxy * temp_xxx) / det;
                    }
                    break;

            }
            return _result;
        }

        public Float addScaleEvent(long eventTime, float position, List<ScaleEvent> scaleEventList, ScaleEvent.Type type) {
            // 取出所有的计算数据
        	for(int i = 0; i < scaleEventList.size(); i ++){
        		if(scaleEventList.get(i).getType() == type){
                    addPositionAndTime(scaleEventList.get(i).getEventTime(), scaleEventList.get(i).getEventPosition());
			    }
        	}

            // Captured before the reference is added, so it is the slot the reference lands in and
            // the point the backward walk starts from.
            int index = mHistoryStart;

            // 加入新数据
            addPositionAndTime(eventTime, position);

            // Puts the reference back into the caller's list, which getVelocity had removed it
            // from before the copy loop, so the reference enters the ring only once per call.
            scaleEventList.add(new ScaleEvent(eventTime, position, type));

            // 计算结果
            return solveUnweightedLeastSquaresDeg2(index);
        }

        public void clear(){
            // Only the indices reset; the arrays keep their old values, but they are overwritten
            // before being counted again.
            mHistoryStart = mHistoryCount = 0;
        }
    }

    /**
     * Only eventTime, eventPosition and type feed the velocity fit. An event built with the x/y
     * constructor has eventPosition 0, and the fit uses that 0.
     */
    public static class ScaleEvent{
        private long eventTime;
        private float eventPosition;
        private float x;
        private float y;
        private Type type;

        public enum Type{
            WIDTH("width"),
            HEIGHT("height");

            public final String name;

            Type(String name){
                this.name = name;
            }
        }

        public ScaleEvent(long eventtime, float eventPosition, Type type){
           this.eventTime = eventtime;
           this.eventPosition = eventPosition;
           this.type = type;
        }

        public ScaleEvent(long eventtime, float x, float y, Type type){
            this.eventTime = eventtime;
            this.x = x;
            this.y = y;
            this.type = type;
        }

        public float getEventPosition() {
            return eventPosition;
        }

        public long getEventTime() {
            return eventTime;
        }

        public Type getType() {
            return type;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public void setEventPosition(float eventPosition) {
            this.eventPosition = eventPosition;
        }

        public void setEventTime(long eventTime) {
            this.eventTime = eventTime;
        }

        public void setType(Type type) {
            this.type = type;
        }

        public void setX(float x) {
            this.x = x;
        }

        public void setY(float y) {
            this.y = y;
        }
    }
}
