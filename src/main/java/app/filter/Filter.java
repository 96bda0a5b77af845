package app.filter;

import android.content.Context;

import com.vivo.assistant.baseapp.entity.BaseDTO;

/**
 *  description：拦截器
 */
public interface Filter {
    /**
     * @return false：通过 true:拦截
     */
    boolean isFiltered(Context context, BaseDTO entity);
}
