/*
 * Wraps an activity's title bar. bindTitleView finds it in the activity by id and makes its left
 * button finish the activity, and the text setters then forward to it.
 */
package device;

import android.app.Activity;
import android.view.View;

import com.vivo.common.BbkTitleView;
import com.vivo.vivotitleview.R;

public final class TitleBarHelper
{
    public BbkTitleView titleView;
    public Activity activity;

    public TitleBarHelper(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * Call this after the activity's layout is set, because until the view is found the setters do
     * nothing.
     */
    public void bindTitleView(View view)
    {
        titleView = activity.findViewById(R.id.bbk_titleview);
        if(titleView != null)
        {
            titleView.setLeftButtonClickListener(leftClickListener);
        }
    }
    public void setCenterText(CharSequence text)
    {
        if(titleView != null)
        {
            titleView.setCenterText(text);
        }
    }
    public void setCenterTitle(CharSequence text)
    {
        if(titleView != null)
        {
            titleView.setCenterText(text);
        }
    }

    /**
     * This is created together with the helper, so it is ready when bindTitleView attaches it.
     */
    public View.OnClickListener leftClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(activity != null)
                activity.finish();
        }
    };
}
