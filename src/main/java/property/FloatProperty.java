package property;

/**
 * 浮点数属性
 * @param <T>   属性持有的类型
 */
public abstract class FloatProperty<T> {

    public final String name;

    /**
     * The name is fixed at construction and can't be reassigned afterwards.
     */
    public FloatProperty(String name){
        this.name = name;
    }

    /**
     * 获取属性值
     * @param object    获取的目标对象
     * @return  属性值
     */
    public abstract float getValue(T object);

    /**
     * 设置属性值
     * @param object    设置的目标对象
     * @param value     设置的值
     */
    public abstract void setValue(T object, float value);
}
