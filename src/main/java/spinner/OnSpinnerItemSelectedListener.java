package spinner;

import android.view.View;

import com.torviria.widget.spinner.VSpinner;

/**
 * 一个监听器接口，spinner中item被选中时的回调
 *
 */
public interface OnSpinnerItemSelectedListener {
    /**
     * spinner的item被选中时调用
     * position表示item的原始Index
     * @param parent spinner
     * @param view item的视图
     * @param position item的原始Index
     * @param id item id
     */
    void onItemSelected(VSpinner parent, View view, int position, long id);
}
