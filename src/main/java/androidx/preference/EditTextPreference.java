package androidx.preference;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Build;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.TypedArrayUtils;

import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;
import com.torviria.widget.button.VButton;

import java.util.Objects;

/**
 * A {@link Preference} that allows for string input by displaying a dialog.
 * <p>
 * This preference saves a string value.
 */
public class EditTextPreference extends DialogPreference {
    private static final String TAG = "androidxpreference_4.0.0.15";
    private static final int SHOW_REQUEST_TIMEOUT = 1000;
    private String mText;
    private EditText mEditText;
    private int mInputType = InputType.TYPE_CLASS_TEXT;
    private DialogParams mDialogParams;
    private Context mContext;
    private Dialog mEditTextDialog;
    private CharSequence mEditTitle;
    private CharSequence mEditTextButton;
    private CharSequence mHints;
    private int mStyle;
    /**
     * Last dialog button pressed, as a DialogInterface.BUTTON_* constant; read when the dialog is
     * dismissed.
     */
    private int mWhichButtonClicked;
    private ColorStateList mDefaultEditTextCursorColor;
    /**
     * Default colour of the cursor tint last applied, or -1 after a null tint; starts at 0.
     */
    private int mCurrentEditTextCursorColor;
    @Nullable
    private OnBindEditTextListener mOnBindEditTextListener;
    private OnButtonTextClickListener mOnButtonTextClickListener;
    /**
     * Posted on the EditText to retry showing the keyboard.
     */
    private final Runnable mShowSoftInputRunnable = new Runnable() {
        @Override
        public void run() {
            scheduleShowSoftInputInner();
        }
    };
    /**
     * -1 means no soft-input request is pending.
     */
    private long mShowRequestTime = -1;
    /**
     * The vendor row state (list item, style flags) that the vendor Preference base carries; the
     * library's Preference has none, so this preference keeps its own.
     */
    private final VPreference mVivoPreference = new VPreference();


    /**
     * A simple {@code Preference.SummaryProvider} implementation for an
     * {@link EditTextPreference}. If no value has been set, the summary displayed will be 'Not
     * set', otherwise the summary displayed will be the value set for this preference.
     */
    public static final class SimpleSummaryProvider
            implements SummaryProvider<EditTextPreference> {
        private static SimpleSummaryProvider sSimpleSummaryProvider;

        private SimpleSummaryProvider() {
        }

        /**
         * Returns a single instance of this class.
         */
        @NonNull
        public static SimpleSummaryProvider getInstance() {
            // Created on the first call and reused afterwards.
            if (sSimpleSummaryProvider == null) {
                sSimpleSummaryProvider = new SimpleSummaryProvider();
            }
            return sSimpleSummaryProvider;
        }

        @Nullable
        @Override
        public CharSequence provideSummary(@NonNull EditTextPreference preference) {
            // Both null and empty text show the not-set string.
            if (TextUtils.isEmpty(preference.getText())) {
                return preference.getContext().getString(R.string.not_set);
            } else {
                return preference.getText();
            }
        }
    }

    /**
     * @param context The {@link Context} this is associated with, through which it can
     *                access the current theme, resources, {@link SharedPreferences}, etc.
     * @param attrs   The attributes of the XML tag that is inflating the preference.
     * @param defStyleAttr An attribute in the current theme that contains a
     *        reference to a style resource that supplies default values for
     *        the view. Can be 0 to not look for defaults.
     * @param defStyleRes A resource identifier of a style resource that
     *        supplies default values for the view, used only if
     *        defStyleAttr is 0 or can not be found in the theme. Can be 0
     *        to not look for defaults.
     *
     * @attr ref R.styleable#EditTextPreference_useSimpleSummaryProvider
     */
    public EditTextPreference(@NonNull Context context, @Nullable AttributeSet attrs,
                              int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.EditTextPreference, defStyleAttr, defStyleRes);
        if (TypedArrayUtils.getBoolean(a,
                R.styleable.EditTextPreference_useSimpleSummaryProvider,
                R.styleable.EditTextPreference_useSimpleSummaryProvider,
                false)) {
            setSummaryProvider(SimpleSummaryProvider.getInstance());
        }
        a.recycle();

        // Read the styled attributes after the superclass setup; this also sets mContext, which
        // the dialog build relies on.
        loadVivoStyleRes(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * @param context The {@link Context} this is associated with, through which it can
     *                access the current theme, resources, {@link SharedPreferences}, etc.
     * @param attrs   The attributes of the XML tag that is inflating the preference.
     * @param defStyleAttr An attribute in the current theme that contains a
     *        reference to a style resource that supplies default values for
     *        the view. Can be 0 to not look for defaults.
     *
     * @attr ref R.styleable#EditTextPreference_useSimpleSummaryProvider
     */
    public EditTextPreference(@NonNull Context context, @Nullable AttributeSet attrs,
                              int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * @param context The {@link Context} this is associated with, through which it can
     *                access the current theme, resources, {@link SharedPreferences}, etc.
     * @param attrs   The attributes of the XML tag that is inflating the preference.
     *
     * @attr ref R.styleable#EditTextPreference_useSimpleSummaryProvider
     */
    public EditTextPreference(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,
                TypedArrayUtils.getAttr(context, R.attr.editTextPreferenceStyle,
                        android.R.attr.editTextPreferenceStyle));
    }

    /**
     * @param context The {@link Context} this is associated with, through which it can
     *                access the current theme, resources, {@link SharedPreferences}, etc.
     *
     * @attr ref R.styleable#EditTextPreference_useSimpleSummaryProvider
     */
    public EditTextPreference(@NonNull Context context) {
        this(context, null);
    }


    /**
     * 当前是否存在EditTextPreference对应的Dialog请求显示软键盘
     */
    private boolean hasPendingShowSoftInputRequest() {
        // A request stays pending for SHOW_REQUEST_TIMEOUT (1000 ms) after it is stamped, and -1
        // means there is none. For example, a request stamped at 5000 is honoured while the clock
        // reads below 6000. SystemClock.currentThreadTimeMillis counts time this thread has run,
        // so the window only advances while the thread executes.
        return mShowRequestTime != -1
                && mShowRequestTime + SHOW_REQUEST_TIMEOUT > SystemClock.currentThreadTimeMillis();
    }

    /**
     * 设置 EditText 光标（ 即 textCursorDrawable ）颜色
     *
     * @param cursorColor       光标颜色
     * @param mode              PorterDuff 模式
     * @param isResetDefaultVal 是否将设置的光标颜色作为默认光标颜色
     */
    private void setEditTextCursorTint(ColorStateList cursorColor, PorterDuff.Mode mode, boolean isResetDefaultVal) {
        // The drawable is retinted only when the new default colour differs from the last one
        // applied, or when null is passed. If mEditText is null, neither the tint nor
        // mCurrentEditTextCursorColor changes, so a later call with the same colour still applies
        // it.
        if (cursorColor == null || cursorColor.getDefaultColor() != mCurrentEditTextCursorColor) {
            if (mEditText != null) {
                Drawable cursorDrawable = mEditText.getTextCursorDrawable();
                mEditText.setTextCursorDrawable(VViewUtils.tintDrawableColor(cursorDrawable, cursorColor, mode));

                if (isResetDefaultVal) {
                    mDefaultEditTextCursorColor = cursorColor;
                }

                // A null colour list is recorded as -1. Opaque white (0xFFFFFFFF) has the same int
                // value, so the two cannot be told apart here.
                mCurrentEditTextCursorColor = Objects.isNull(cursorColor) ? -1 : cursorColor.getDefaultColor();
            }
        }
    }

    private void setPendingShowSoftInputRequest(boolean z) {
        mShowRequestTime = z ? SystemClock.currentThreadTimeMillis() : -1;
    }

    /**
     * Null until the dialog has been built or passed to loadVivoStyleDialog.
     */
    public Dialog getDialog() {
        return mEditTextDialog;
    }

    /**
     * Gets the {@link android.widget.EditText} widget that will be shown in the dialog.
     *
     * @return The {@link android.widget.EditText} widget that will be shown in the dialog.
     */
    public EditText getEditText() {
        return mEditText;
    }

    public CharSequence getHints() {
        return mHints;
    }

    public int getInputType() {
        return mInputType;
    }

    @Nullable
    public OnBindEditTextListener getOnBindEditTextListener() {
        return mOnBindEditTextListener;
    }

    /**
     * See {@link OnButtonTextClickListener}.
     *
     * @return The callback to be invoked.
     */
    @Nullable
    public OnButtonTextClickListener getOnButtonTextClickListener() {
        return mOnButtonTextClickListener;
    }

    /**
     * Returns the text value of this EditTextPreference.
     *
     * @return The current text value.
     */
    @Nullable
    public String getText() {
        return mText;
    }

    /**
     * Load the dialog
     *
     * @param dialog The dialog to be loaded
     * @return The dialog box to load
     */
    public Dialog loadVivoStyleDialog(Dialog dialog) {
        // A dialog passed in replaces the cached one, and a non-null cached dialog skips the build
        // block. Later opens therefore reuse the same dialog and EditText, and the field is not
        // refilled from getText() here.
        if (dialog != null) {
            mEditTextDialog = dialog;
        }
        if (mEditTextDialog == null) {
            if (mDialogParams == null) {
                mDialogParams = new DialogParams();
            }

            mDialogParams.setStyle(2);
            mDialogParams.setDialogTitle(getDialogTitle());
            mDialogParams.setNegativeButtonText(getNegativeButtonText());
            mDialogParams.setPositiveButtonText(getPositiveButtonText());
            // The negative button records its choice and dismisses. The positive button only
            // records its choice, which the dismiss listener reads.
            mDialogParams.setNegativeOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mWhichButtonClicked = DialogInterface.BUTTON_NEGATIVE;
                    dialog.dismiss();
                }
            });

            mDialogParams.setPositiveOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mWhichButtonClicked = DialogInterface.BUTTON_POSITIVE;
                }
            });
            View content = LayoutInflater.from(mContext)
                    .inflate(R.layout.vigour_preference_dialog_layout, null);
            if (!TextUtils.isEmpty(mEditTitle)) {
                TextView titleTextView = content.findViewById(R.id.message_title);
                if (titleTextView != null) {
                    titleTextView.setText(mEditTitle);
                    titleTextView.setVisibility(View.VISIBLE);
                }
            }

            // The extra button is shown only when button text is set. Clicks reach
            // mOnButtonTextClickListener if one is registered at click time.
            if (!TextUtils.isEmpty(mEditTextButton)) {
                VButton button = content.findViewById(R.id.edit_text_button);
                if (button != null) {
                    button.setText(mEditTextButton);
                    button.setVisibility(View.VISIBLE);
                }
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnButtonTextClickListener != null) {
                            mOnButtonTextClickListener.OnButtonTextClick();
                        }
                    }
                });
            }
            mDialogParams.setView(content);


            // The dismiss listener is attached once, when the dialog is first built.
            mEditTextDialog = CustomDialog.createDialog(mContext, mDialogParams).getView();
            mEditTextDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Text is committed only when the positive button was the last one recorded.
                    // It is passed to the change listener first, and stored only if accepted.
                    if (mWhichButtonClicked == DialogInterface.BUTTON_POSITIVE && mEditText != null) {
                        String value = mEditText.getText().toString();
                        if (callChangeListener(value)) {
                            setText(value);
                        }
                    }
                    mWhichButtonClicked = DialogInterface.BUTTON_NEGATIVE;
                    //处理输入框缓存
                    if (mEditText != null && mVivoPreference.mIsEditTextCache) {
                        mEditText.setText(getText());
                    }
                    if (mVivoPreference.getListContent() != null) {
                        // A hover-enter accessibility event is sent to the list item 100 ms after
                        // the dialog closes.
                        mVivoPreference.getListContent().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mVivoPreference.getListContent().sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                            }
                        }, 100);
                    }
                }
            });
            // The dismiss listener reads mEditText when it runs, so binding the field after
            // registering the listener is fine.
            mEditText = content.findViewById(R.id.edit);
            if (mEditText != null) {
                mEditText.setText(getText());
                mEditText.setHint(getHints());
                mEditText.setInputType(getInputType());
                // Focus is requested here because the soft-input retry only acts while the
                // EditText is focused.
                mEditText.requestFocus();
            }
            // The listener receives whatever findViewById returned, which is null if the layout
            // has no R.id.edit.
            if (mOnBindEditTextListener != null) {
                mOnBindEditTextListener.onBindEditText(mEditText);
            }
        }
        // The cursor is placed after the existing text. Any failure is logged and the dialog still
        // opens.
        if (mEditTextDialog != null && !TextUtils.isEmpty(getText())) {
            try {
                /**
                 * 将光标默认放在文本后面
                 */
                mEditText.setSelection(getText().length());
            } catch (Exception e) {
                VLogUtils.e(TAG, "setSelection error:", e);
            }
        }
        if (mEditTextDialog != null) {
            //弹出键盘
            showIme(mEditTextDialog.getWindow());
        }
        // The keyboard is kept visible, and the dialog window is not resized or panned when it
        // appears.
        mEditTextDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        return mEditTextDialog;
    }

    /**
     * Shows the keyboard for the dialog window: through the window's insets controller from
     * Android 11 on, else by asking the window to keep the soft input visible.
     */
    private static void showIme(Window window) {
        if (window == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = window.getDecorView().getWindowInsetsController();
            if (controller != null) {
                controller.show(WindowInsets.Type.ime());
            }
        } else {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    public void loadVivoStyleRes(@NonNull Context context, @Nullable AttributeSet attrs,
                          int defStyleAttr, int defStyleRes) {
        mVivoPreference.loadVivoStyleRes(context, attrs, defStyleAttr, defStyleRes);

        mContext = context;
        mDialogParams = new DialogParams();
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.VPreference, defStyleAttr, defStyleRes);
        // -1 when the style attribute is absent.
        mStyle = a.getResourceId(R.styleable.VPreference_veditTextPreferenceStyle, -1);
        mEditTitle = a.getText(R.styleable.VPreference_veditTextTitle);
        mEditTextButton = a.getText(R.styleable.VPreference_veditTextButton);

        // Hint and input type are read only when present, so mHints stays null and mInputType
        // stays TYPE_CLASS_TEXT otherwise.
        if (a.hasValue(R.styleable.VPreference_android_hint)) {
            mHints = a.getText(R.styleable.VPreference_android_hint);
        }

        if (a.hasValue(R.styleable.VPreference_android_inputType)) {
            mInputType = a.getInt(R.styleable.VPreference_android_inputType, InputType.TYPE_CLASS_TEXT);
        }

        a.recycle();
    }

    @Override
    public void onBindViewHolder(@NonNull PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        onBindVivoHolder(holder.itemView);
    }

    public void onBindVivoHolder(View view) {
        mVivoPreference.onBindVivoHolder(view);
        // The badge is always hidden for this preference.
        if (mVivoPreference.mListContent != null) {
            mVivoPreference.mListContent.setBadgeVisible(false);
        }
    }

    @Override
    public void onClick() {
        // When no fragment is used, the dialog is built and shown here. Otherwise the superclass
        // handles the click.
        if (!mVivoPreference.isLoadFragment) {
            loadVivoStyleDialog(null);
            if (mEditTextDialog != null) {
                mEditTextDialog.show();
                //设置跟随系统主题
                VThemeIconUtils.setSystemColorOS4(mEditTextDialog.getContext(), VThemeIconUtils.getFollowSystemColor(), new VThemeIconUtils.ISystemColorRom14() {
                    @Override
                    public void setSystemColorByDayModeRom14(int[] systemColor) {
                        //设置dayMode主题下默认色
                        setEditTextCursorTint(ColorStateList.valueOf(systemColor[2]), PorterDuff.Mode.SRC_IN, false);
                    }

                    @Override
                    public void setSystemColorNightModeRom14(int[] systemColor) {
                        //设置nightMode主题下默认色
                        setEditTextCursorTint(ColorStateList.valueOf(systemColor[1]), PorterDuff.Mode.SRC_IN, false);
                    }

                    @Override
                    public void setViewDefaultColor() {
                        //设置未跟随系统色的默认色
                        if (Objects.isNull(mDefaultEditTextCursorColor) || mDefaultEditTextCursorColor.getDefaultColor() == -1) {
                            mDefaultEditTextCursorColor = ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.vigour_preference_edit_text_cursor_color));
                        }
                        setEditTextCursorTint(mDefaultEditTextCursorColor, PorterDuff.Mode.SRC_IN, false);
                    }

                    @Override
                    public void setSystemColorRom13AndLess(float version) {
                        //设置ROM13及以下的系统跟随色及主题适配颜色
                        int orginColor = VThemeIconUtils.getSystemPrimaryColor();
                        // -1 means no system primary colour; the cursor then keeps whatever tint
                        // it already has.
                        if (orginColor != -1) {
                            setEditTextCursorTint(ColorStateList.valueOf(orginColor), PorterDuff.Mode.SRC_IN, false);
                        }
                    }
                });
            }
        } else {
            super.onClick();
        }
    }

    @Override
    public Object onGetDefaultValue(@NonNull TypedArray a, int index) {
        // The default is read as a String; it is null if the attribute has no string value.
        return a.getString(index);
    }

    @Override
    public void onRestoreInstanceState(@Nullable Parcelable state) {
        // The class must match exactly. Null or any other state, including a subclass of
        // SavedState, goes to the superclass unchanged.
        if (state == null || !state.getClass().equals(SavedState.class)) {
            // Didn't save state for us in onSaveInstanceState
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        setText(myState.mText);
    }

    @Override
    @Nullable
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        // A persistent preference reloads its text from storage, so only the superclass state is
        // returned.
        if (isPersistent()) {
            // No need to save instance state since it's persistent
            return superState;
        }

        final SavedState myState = new SavedState(superState);
        myState.mText = getText();
        return myState;
    }

    @Override
    public void onSetInitialValue(Object defaultValue) {
        // The default comes from onGetDefaultValue as a String or null. A persisted value takes
        // precedence over it.
        setText(getPersistedString((String) defaultValue));
    }

    /**
     * 调度显示 EditText 软键盘
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void scheduleShowSoftInput() {
        // Stamp the request before the first attempt, because the inner method does nothing unless
        // a request is pending.
        setPendingShowSoftInputRequest(true);
        scheduleShowSoftInputInner();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void scheduleShowSoftInputInner() {
        // Retries stop in three cases: the keyboard shows, the 1000 ms window lapses, or the
        // EditText loses focus.
        if (hasPendingShowSoftInputRequest()) {
            if (mEditText != null && mEditText.isFocused()) {
                InputMethodManager inputManager = (InputMethodManager)
                        mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // On success the request is cleared. On failure any earlier retry is removed
                // before reposting, so at most one 50 ms retry is queued at a time.
                if (inputManager.showSoftInput(mEditText, 0)) {
                    setPendingShowSoftInputRequest(false);
                } else {
                    // 当调用 api 未能显示软键盘的时，尝试延迟一段时间再请求软键盘。
                    mEditText.removeCallbacks(mShowSoftInputRunnable);
                    mEditText.postDelayed(mShowSoftInputRunnable, 50/*50ms*/);
                }
            } else {
                // Without a focused EditText the request is dropped rather than kept for later.
                setPendingShowSoftInputRequest(false);
            }
        }
    }

    /**
     * Sets whether the edittext cache to be displayed in the dialog.
     *
     * @param editTextCache true:操作打开弹窗时的历史输入内容，false:什么都不操作,如果第一次打开,展示默认固定值。
     */
    public void setEditTextCache(boolean editTextCache) {
        // Read by the dismiss listener, so a change applies from the next dismiss.
        mVivoPreference.mIsEditTextCache = editTextCache;
    }

    /**
     * Sets a {@link OnBindEditTextListener} to this EditText to customize its options.
     *
     * @param onBindEditTextListener The listener to call when this EditText is shown.
     */
    public void setOnBindEditTextListener(@Nullable OnBindEditTextListener onBindEditTextListener) {
        mOnBindEditTextListener = onBindEditTextListener;
    }

    /**
     * Sets a {@link OnButtonTextClickListener} to this EditText to customize its options.
     *
     * @param onButtonTextClickListener The listener to call when the edit text button is clicked.
     */
    public void setOnButtonTextClickListener(@Nullable OnButtonTextClickListener onButtonTextClickListener) {
        mOnButtonTextClickListener = onButtonTextClickListener;
    }

    /**
     * Saves the text to the {@link SharedPreferences}.
     *
     * @param text The text to save
     */
    public void setText(@Nullable String text) {
        // Dependents are notified only when the blocking state flips. For example, "" to "a" sends
        // one notification, while "a" to "b" sends none. notifyChanged still runs on every call.
        final boolean wasBlocking = shouldDisableDependents();

        mText = text;

        persistString(text);

        final boolean isBlocking = shouldDisableDependents();
        if (isBlocking != wasBlocking) {
            notifyDependencyChange(isBlocking);
        }

        notifyChanged();
    }

    @Override
    public boolean shouldDisableDependents() {
        // Null or empty text disables dependents, as does any condition the superclass reports.
        return TextUtils.isEmpty(mText) || super.shouldDisableDependents();
    }

    /**
     * A listener to be given a chance to customize the {@link android.widget.EditText} in the
     * dialog. This is called right after the EditText has been bound to the
     * preference's text value.
     */
    public interface OnBindEditTextListener {
        /**
         * Called to modify the EditText. This is commonly
         * used to call methods on the EditText, such as
         * {@link android.widget.EditText#setSelectAllOnFocus(boolean)}.
         *
         * @param editText The EditText shown in the dialog.
         */
        void onBindEditText(@NonNull EditText editText);
    }

    /**
     * A callback that is called when an action is being performed in the prompt dialog
     */
    public interface OnButtonTextClickListener {
        /**
         * When you click on a button in the prompt dialog, the callback is called
         */
        void OnButtonTextClick();
    }

    /**
     * Read order must match write order: superclass state first, then the text string.
     */
    public static class SavedState extends BaseSavedState {
        String mText;

        public SavedState(Parcel source) {
            super(source);
            mText = source.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(mText);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }
}
