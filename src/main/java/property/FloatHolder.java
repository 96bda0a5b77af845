/*
 * Mutable holder for one float value, initialized through the same setter later updates use.
 */
package property;

/**
 * 属性值的持有类
 */
public final class FloatHolder {

    public float value = 0;

    public FloatHolder(float value) {
        setValue(value);
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

}
