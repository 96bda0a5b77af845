/*
 * Keeps the styled state and view binding of a preference row. loadVivoStyleRes reads XML
 * attributes into flags for subtitle, badge, divider, icon, arrow and item-click behaviour. Before
 * that, it pulls summaryEx and showDivider from the vendor styleable that the static block found
 * by reflection. onBindVivoHolder later finds the VListContent or VListHeading in a bound row and
 * applies the subtitle and badge. setMarginStartAndEnd only acts once that binding has happened.
 * The remaining members are flags and accessors.
 */
package androidx.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.BaseBundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torviria.core.utils.VLogUtils;
import com.torviria.widget.listitem.VListContent;
import com.torviria.widget.listitem.VListHeading;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class VPreference {
    private static final String TAG = "VPreference";
    /**
     * Filled only by the static block. It stays null when the lookup fails, and then
     * setUpVivoAttrs does nothing.
     */
    private static int[] sAttrPreferenceID;
    /**
     * These are indexes into sAttrPreferenceID. They stay 0 if the reflection failed before
     * reaching them.
     */
    private static int sAttrPreferenceShowDividerID;
    private static int sAttrPreferenceSummaryExID;
    protected int mCustomWidgetLayout;
    protected boolean mDisableReuse;
    protected boolean mHasCustomWidget;
    protected boolean mIsEditTextCache;
    /**
     * Whether the whole row reacts to clicks. It is set from the vIsItemClick attribute, from the
     * application meta-data flag, or by setItemClick.
     */
    protected boolean mIsItemClick;
    protected boolean mIsNeedSelectedBackground;
    protected VListContent mListContent;
    protected VListHeading mListHeading;
    protected Object mMoveButtonWaitListener;
    protected boolean mShowArrow;
    protected boolean mShowBadge;
    protected boolean mShowIcon;
    protected boolean mShowLoading;
    protected boolean mShowWidget;
    protected CharSequence mSubtitle;
    protected TextView mSubtitleView;
    protected CharSequence mSummaryEx;
    protected TextView mTitleView;
    protected ViewListener mViewListener;
    protected View mWidgetView;
    /**
     * True unless the vendor showDivider attribute or vshowDivider says otherwise. When both are
     * given, vshowDivider wins.
     */
    protected boolean mShowDivider = true;
    protected int mItemClickBackground = 0;
    protected boolean isLoadFragment = false;
    protected boolean mAccessClickable = true;
    /**
     * Stays -1 unless vAppIconSize is set.
     */
    protected int mAppIconSize = -1;

    public interface ViewListener {
        void viewInit(View view);
    }

    // Looks up the vendor's internal Preference styleable attributes by reflection.
    static {
        if (sAttrPreferenceID == null || sAttrPreferenceID.length == 0) {
            try {
                Class<?> cls = Class.forName("com.vivo.internal.R$styleable");
                Field declaredField = cls.getDeclaredField("Preference");
                declaredField.setAccessible(true);
                sAttrPreferenceID = (int[]) declaredField.get(null);
                Field declaredField2 = cls.getDeclaredField("Preference_summaryEx");
                declaredField2.setAccessible(true);
                sAttrPreferenceSummaryExID = ((Integer) declaredField2.get(null)).intValue();
                Field declaredField3 = cls.getDeclaredField("Preference_showDivider");
                declaredField3.setAccessible(true);
                sAttrPreferenceShowDividerID = ((Integer) declaredField3.get(null)).intValue();
            } catch (Exception e) {
                // The failure is only logged at debug level. Fields read before the failing step
                // keep their values, and the rest stay unset.
                VLogUtils.d(TAG, "setUpVivoAttrs Exception:" + e);
            }
        }
    }

    /**
     * Returns true at once if the flag is already set. Otherwise it reads the item-click entry
     * from the application's manifest meta-data (flag 128 is GET_META_DATA) and parses it, so
     * "true" in any letter case gives true and anything else gives false. The result is also
     * stored in mIsItemClick. Missing meta-data, a missing key, an empty value or any exception
     * leaves the current value.
     */
    private boolean getIsItemClick(Context context) {
        if (this.mIsItemClick) {
            return this.mIsItemClick;
        }
        try {
            BaseBundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128).metaData;
            if (bundle != null) {
                Object obj = bundle.get("torviria.checkboxPreference.itemClick");
                if (obj != null) {
                    String obj2 = obj.toString();
                    if (!TextUtils.isEmpty(obj2)) {
                        this.mIsItemClick = Boolean.parseBoolean(obj2);
                        VLogUtils.i("getIsItemClick mIsItemClick : " + this.mIsItemClick);
                    }
                }
                return this.mIsItemClick;
            }
            return this.mIsItemClick;
        } catch (Exception e) {
            VLogUtils.e(TAG, "getIsItemClick error = ", e);
            return this.mIsItemClick;
        }
    }

    public boolean getCustomWidget() {
        return this.mHasCustomWidget;
    }

    public View getCustomWidgetView() {
        return this.mWidgetView;
    }

    public VListContent getListContent() {
        return this.mListContent;
    }

    public VListHeading getListHeading() {
        return this.mListHeading;
    }

    public Object getWaitListener() {
        return this.mMoveButtonWaitListener;
    }

    public boolean isAllowNotify() {
        return true;
    }

    public boolean isDisableReuse() {
        return this.mDisableReuse;
    }

    /**
     * Must run before onBindVivoHolder, which applies the subtitle and badge set here.
     * setUpVivoAttrs runs first so that mSummaryEx can serve as the subtitle fallback and so that
     * its divider value can be overridden below.
     */
    public void loadVivoStyleRes(@NonNull Context context, @Nullable AttributeSet attributeSet, int i, int i2) {
        setUpVivoAttrs(context, attributeSet, i, i2);
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.VPreference, i, i2);
        // An explicit vsubtitle takes precedence. Otherwise a non-empty summaryEx is used, and
        // with neither, mSubtitle keeps its previous value.
        if (obtainStyledAttributes.hasValue(R.styleable.VPreference_vsubtitle)) {
            this.mSubtitle = obtainStyledAttributes.getText(R.styleable.VPreference_vsubtitle);
        } else if (!TextUtils.isEmpty(this.mSummaryEx)) {
            this.mSubtitle = this.mSummaryEx;
        }
        this.mShowWidget = obtainStyledAttributes.getBoolean(R.styleable.VPreference_vshowWidget, true);
        this.mShowBadge = obtainStyledAttributes.getBoolean(R.styleable.VPreference_vshowBadge, false);
        // Read only when present, so the divider value from setUpVivoAttrs is kept when
        // vshowDivider is absent.
        if (obtainStyledAttributes.hasValue(R.styleable.VPreference_vshowDivider)) {
            this.mShowDivider = obtainStyledAttributes.getBoolean(R.styleable.VPreference_vshowDivider, true);
        }
        this.mAppIconSize = obtainStyledAttributes.getInt(R.styleable.VPreference_vAppIconSize, -1);
        this.mShowLoading = obtainStyledAttributes.getBoolean(R.styleable.VPreference_vshowLoading, false);
        this.isLoadFragment = obtainStyledAttributes.getBoolean(R.styleable.VPreference_vloadFragment, false);
        this.mShowIcon = obtainStyledAttributes.getBoolean(R.styleable.VPreference_vshowIcon, true);
        this.mShowArrow = obtainStyledAttributes.getBoolean(R.styleable.VPreference_vshowArrow, true);
        this.mIsItemClick = obtainStyledAttributes.getBoolean(R.styleable.VPreference_vIsItemClick, false);
        // OR-ing with the meta-data flag means either source can turn item click on, and neither
        // can turn off the other's true. Because mIsItemClick was just assigned, getIsItemClick
        // only consults meta-data when the attribute is false.
        this.mIsItemClick |= getIsItemClick(context);
        this.mAccessClickable = obtainStyledAttributes.getBoolean(R.styleable.VPreference_vAccessClickable, true);
        VLogUtils.d(TAG, "mIsItemClick=" + this.mIsItemClick);
        this.mIsEditTextCache = obtainStyledAttributes.getBoolean(R.styleable.VPreference_vIsEditTextCache, true);
        this.mIsNeedSelectedBackground = obtainStyledAttributes.getBoolean(R.styleable.VPreference_vIsNeedSelectedBackground, true);
        this.mDisableReuse = obtainStyledAttributes.getBoolean(R.styleable.VPreference_vDisableReuse, false);
        obtainStyledAttributes.recycle();
    }

    /**
     * Binds the row view: remembers the list item it holds (the row itself or a child view),
     * gives it the subtitle and badge read by loadVivoStyleRes, then tells the view listener.
     */
    public void onBindVivoHolder(View view) {
        this.mListContent = findListView(view, VListContent.class);
        this.mListHeading = findListView(view, VListHeading.class);
        if (this.mListContent != null) {
            this.mTitleView = this.mListContent.getTitleView();
            // An empty subtitle is not pushed, so whatever subtitle the list item already shows is
            // left alone.
            if (!TextUtils.isEmpty(this.mSubtitle)) {
                this.mListContent.setSubtitle(this.mSubtitle);
            }
            this.mSubtitleView = this.mListContent.getSubtitleView();
            this.mListContent.setBadgeVisible(this.mShowBadge);
        } else if (this.mListHeading != null) {
            this.mTitleView = this.mListHeading.getTitleView();
        }
        // Called last so the listener sees the resolved title, subtitle and badge.
        if (this.mViewListener != null) {
            this.mViewListener.viewInit(view);
        }
    }

    /**
     * The view itself when it has the given type, else the first such view found depth-first
     * among its children; null when there is none.
     */
    private static <T extends View> T findListView(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findListView(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void setCustomWidget(boolean z) {
        this.mHasCustomWidget = z;
    }

    public void setItemClick(boolean z) {
        this.mIsItemClick = z;
    }

    public void setItemClickBackground(int i) {
        this.mItemClickBackground = i;
    }

    public void setMarginStartAndEnd(int i) {
        // Does nothing until onBindVivoHolder has found a list item.
        if (this.mListContent != null || this.mListHeading != null) {
            try {
                // The method is looked up on VListBase and invoked on each list item found, which
                // needs both item types to be that class or subclasses of it. A missing method or
                // mismatched type throws and is logged below. A failure on the content item skips
                // the heading.
                Method declaredMethod = Class.forName("com.torviria.widget.listitem.VListBase").getDeclaredMethod("setMarginStartAndEnd", Integer.TYPE);
                declaredMethod.setAccessible(true);
                if (this.mListContent != null) {
                    declaredMethod.invoke(this.mListContent, Integer.valueOf(i));
                }
                if (this.mListHeading != null) {
                    declaredMethod.invoke(this.mListHeading, Integer.valueOf(i));
                }
            } catch (Exception e) {
                VLogUtils.e(TAG, "setMarginStartAndEnd :", e);
            }
        }
    }

    public void setNeedSelectedBackground(boolean z) {
        this.mIsNeedSelectedBackground = z;
    }

    public void setUpVivoAttrs(Context context, AttributeSet attributeSet, int i, int i2) {
        try {
            // Skipped when the static lookup found no styleable array, and then mSummaryEx and
            // mShowDivider keep their values. Any exception here is ignored without logging.
            if (sAttrPreferenceID != null && sAttrPreferenceID.length > 0) {
                TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, sAttrPreferenceID, i, i2);
                this.mSummaryEx = obtainStyledAttributes.getText(sAttrPreferenceSummaryExID);
                // The vendor divider attribute defaults to true when absent.
                this.mShowDivider = obtainStyledAttributes.getBoolean(sAttrPreferenceShowDividerID, true);
                obtainStyledAttributes.recycle();
            }
        } catch (Exception e) {
        }
    }

    public void setViewListener(ViewListener viewListener) {
        this.mViewListener = viewListener;
    }
}
