/*
 * Assembles and drives the content of one dialog window. DialogParams collects builder values, and
 * apply copies them into a DialogController through its setters. installContent then sets the
 * layout and runs setupView, which fills the custom, message, button and title panels in a fixed
 * order and finally attaches any list. Button clicks become Messages for ButtonHandler, which runs
 * the listener and then a queued dismissal. The controller also moves the title between a fixed
 * and a scrolling arrangement, both at construction and in onConfigurationChanged, based on
 * orientation, multi-window state and device type.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.button.VButton;
import com.torviria.widget.dialog.R;
import com.torviria.widget.dialog.RecycleListView;
import com.torviria.widget.dialog.VCustomRoundRectLayout;
import com.torviria.widget.dialog.VCustomScrollView;
import drawable.ItemBackgroundDrawable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The dialog controller
 */
public class DialogController {

    /**
     * Mutable holder for builder values; nothing reaches the controller until apply runs. The list
     * and the custom view are only attached inside setupView, so apply has to run before
     * installContent for them to appear.
     */
    public static class DialogParams {
        public final LayoutInflater inflater;
        public final Context context;
        public CharSequence titleText;
        public CharSequence subtitleText;
        /**
         * A theme attribute, not a resource; apply turns it into a resource id through
         * resolveResourceId before using it.
         */
        public int iconAttrId = 0;
        public int iconResId = 0;
        public CharSequence messageText;
        public boolean cancelable;
        public DialogInterface.OnCancelListener cancelListener;
        public DialogInterface.OnDismissListener dismissListener;
        public DialogInterface.OnKeyListener keyListener;
        public View contentView;
        public CharSequence positiveButtonText;
        public Drawable positiveButtonIcon;
        public CharSequence negativeButtonText;
        public Drawable negativeButtonIcon;
        public CharSequence neutralButtonText;
        public Drawable neutralButtonIcon;
        public DialogInterface.OnClickListener positiveButtonListener;
        public DialogInterface.OnClickListener negativeButtonListener;
        public DialogInterface.OnClickListener neutralButtonListener;
        public CharSequence[] items;
        public ListAdapter adapter;
        public boolean[] checkedItems;
        public boolean isMultiChoice;
        public boolean isSingleChoice;
        /**
         * -1 means no preselected row; apply copies it to the controller, and setupView only
         * checks rows above -1.
         */
        public int checkedItem = -1;
        public DialogInterface.OnClickListener itemClickListener;
        public Cursor cursor;
        public String labelColumn;
        public String isCheckedColumn;
        public boolean showListTitle = true;
        public DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
        public AdapterView.OnItemSelectedListener itemSelectedListener;
        public Drawable iconDrawable;

        /**
         * Used only by apply. When checkable is true the four viewSpacing values become the custom
         * view's frame padding; otherwise they are ignored.
         */
        public View customView;
        public boolean checkable = false;
        public int viewSpacingLeft;
        public int viewSpacingRight;
        public int viewSpacingTop;
        public int viewSpacingBottom;
        public int viewLayoutResId;

        /**
         * cancelable starts as true. The inflater comes from the context's layout inflater service
         * and is used by createListView to build rows and the list itself.
         */
        public DialogParams(Context context) {
            this.context = context;
            cancelable = true;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Apply the given {@link DialogParams} to the {@link DialogController}.
         * @param dialog the controller
         */
        public void apply(DialogController dialog) {
            // contentView acts as a full custom title here; when it is set, the title text,
            // subtitle and icon values are never copied.
            if (contentView != null) {
                dialog.setCustomTitle(contentView);
            } else {
                if (titleText != null) {
                    dialog.setTitle(titleText);
                }
                if (subtitleText != null) {
                    dialog.setSubtitle(subtitleText);
                }
                if (iconDrawable != null) {
                    dialog.setIconDrawable(iconDrawable);
                }
                // The icon setters clear each other, so the last non-empty source wins: the
                // attribute beats the resource id, which beats the drawable. Example: iconDrawable
                // set and iconResId 5 leaves the controller with resource 5 and no drawable.
                if (iconResId != 0) {
                    dialog.setIconResource(iconResId);
                }
                if (iconAttrId != 0) {
                    // If the attribute is missing from the theme, the resolved id is 0 and
                    // setIconResource(0) hides the icon.
                    dialog.setIconResource(dialog.resolveResourceId(iconAttrId));
                }
            }

            if (messageText != null) {
                dialog.setMessage(messageText);
            }
            // A button is created when it has text, an icon or both. Passing a null Message lets
            // setButton wrap the listener into a handler message.
            if ((positiveButtonText != null) || (positiveButtonIcon != null)) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonText,
                        positiveButtonListener, null, positiveButtonIcon);
            }

            if ((negativeButtonText != null) || (negativeButtonIcon != null)) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtonText,
                        negativeButtonListener, null, negativeButtonIcon);
            }

            if ((neutralButtonText != null) || (neutralButtonIcon != null)) {
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutralButtonText,
                        neutralButtonListener, null, neutralButtonIcon);
            }

            // Any one of the three data sources is enough to build the list; createListView
            // decides which one is used.
            if ((items != null) || (cursor != null) || (adapter != null)) {
                createListView(dialog);
            }

            // A view object takes precedence over a layout resource id; the resource is only used
            // when no view was given.
            if (customView != null) {
                if (checkable) {
                    dialog.setViewWithPadding(customView, viewSpacingLeft, viewSpacingTop, viewSpacingRight,
                            viewSpacingBottom);
                } else {
                    dialog.setView(customView);
                }
            } else if (viewLayoutResId != 0) {
                dialog.setViewResId(viewLayoutResId);
            }
        }

        /**
         * Chooses an adapter from the choice mode and the data source, then stores the adapter,
         * the checked row and the list on the controller. The list layout from listLayoutResId is
         * cast to RecycleListView, so that layout's root must be of that class. The adapter is
         * only set on the list later, in setupView.
         */
        public final void createListView(DialogController dialog) {
            final RecycleListView listView =
                    (RecycleListView) inflater.inflate(dialog.listLayoutResId, null);
            final ListAdapter adapter;

            // The multi-choice branch never reads the adapter field; it uses the cursor when
            // present and the items array otherwise.
            if (this.isMultiChoice) {
                if (cursor == null) {
                    // The items array is copied into a new ArrayList for the adapter, so later
                    // changes to the array do not change the rows.
                    adapter = new ArrayAdapter<CharSequence>(context,
                            dialog.multiChoiceItemLayoutResId, android.R.id.text1,
                            new ArrayList(Arrays.asList(items))) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);

                            final TextView textView = view.findViewById(android.R.id.text1);
                            VTextWeightUtils.setTextWeight60(textView);

                            // Only pushes true states into the list on each getView; rows marked
                            // false are left to the list's own checked state. The position indexes
                            // checkedItems, so that array must be at least as long as items.
                            if (checkedItems != null && checkedItems[position]) {
                                listView.setItemChecked(position, true);
                            }
                            return view;
                        }
                    };
                } else {
                    // Both column indexes are looked up once in the instance initializer.
                    // getColumnIndexOrThrow throws IllegalArgumentException when a column is
                    // missing, so creating the adapter fails at once rather than on bind.
                    adapter = new CursorAdapter(context, cursor, false) {
                        private final int mLabelIndex;
                        private final int mIsCheckedIndex;
                        {
                            final Cursor cursor = getCursor();
                            mLabelIndex = cursor.getColumnIndexOrThrow(labelColumn);
                            mIsCheckedIndex = cursor.getColumnIndexOrThrow(isCheckedColumn);
                        }

                        @Override
                        public void bindView(View view, Context context, Cursor cursor) {
                            final CheckedTextView text =  view.findViewById(
                                    android.R.id.text1);
                            VTextWeightUtils.setTextWeight60(text);
                            text.setText(cursor.getString(mLabelIndex));

                            final int position = cursor.getPosition();
                            // A row counts as checked only when the column holds exactly 1.
                            // Example: 1 checks the row, while 0 or 2 uncheck it. The list's check
                            // state is rewritten each time the row is bound.
                            listView.setItemChecked(position, cursor.getInt(mIsCheckedIndex) == 1);
                        }

                        @Override
                        public View newView(Context context, Cursor cursor, ViewGroup parent) {
                            // Rows are inflated with the parent only for layout params and are not
                            // attached; the adapter's caller attaches them.
                            return inflater.inflate(dialog.multiChoiceItemLayoutResId,
                                    parent, false);
                        }
                    };
                }
            } else {
                // Single-choice rows use their own layout; plain lists use the item layout. The
                // same layout serves both the cursor and the array paths below.
                final int layout = this.isSingleChoice
                        ? dialog.singleChoiceItemLayoutResId
                        : dialog.listItemLayoutResId;
                if (cursor != null) {
                    adapter = new CursorAdapter(context, cursor, false) {
                        private final int mLabelIndex;
                        {
                            final Cursor cursor = getCursor();
                            mLabelIndex = cursor.getColumnIndexOrThrow(labelColumn);
                        }

                        @Override
                        public void bindView(View view, Context context, Cursor cursor) {
                            final CheckedTextView text =  view.findViewById(
                                    android.R.id.text1);
                            VTextWeightUtils.setTextWeight60(text);
                            text.setText(cursor.getString(mLabelIndex));
                        }

                        @Override
                        public View newView(Context context, Cursor cursor, ViewGroup parent) {
                            return inflater.inflate(layout, parent, false);
                        }
                    };
                } else {
                    // A caller-supplied adapter takes precedence over items, so its rows miss the
                    // text weight and background applied below.
                    adapter = this.adapter != null ? this.adapter
                            : new ArrayAdapter<CharSequence>(context, layout, android.R.id.text1,
                            new ArrayList(Arrays.asList(items))) {
                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            View view = super.getView(position, convertView, parent);

                            final TextView textView = view.findViewById(android.R.id.text1);
                            VTextWeightUtils.setTextWeight60(textView);

                            // Each getView call sets a fresh ItemBackgroundDrawable, including on
                            // recycled rows, so no background is carried over from an earlier
                            // position.
                            view.setBackground(new ItemBackgroundDrawable(context));
                            return view;
                        }
                    };
                }
            }
            // Only hands the adapter over; setupView sets it on the list once the list has been
            // placed in the window.
            dialog.listAdapter = adapter;
            dialog.checkedItem = this.checkedItem;

            // The plain click listener takes precedence, so when both listeners are set the
            // multi-choice listener is never installed.
            if (this.itemClickListener != null) {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        itemClickListener.onClick(dialog.dialog, position);
                        // In single-choice mode the dialog stays open after the callback so the
                        // selection can change. In a plain list the dismissal follows the callback
                        // at once.
                        if (!isSingleChoice) {
                            dialog.dialog.dismiss();
                        }
                    }
                });
            } else if (this.multiChoiceListener != null) {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        if (checkedItems != null) {
                            // checkedItems is updated from the list before the callback, so the
                            // listener sees the toggled state both in the array and in the
                            // argument.
                            checkedItems[position] = listView.isItemChecked(position);
                        }
                        multiChoiceListener.onClick(dialog.dialog, position,
                                listView.isItemChecked(position));
                    }
                });
            }

            if (this.itemSelectedListener != null) {
                listView.setOnItemSelectedListener(this.itemSelectedListener);
            }

            // A plain list keeps the ListView default choice mode, so its rows are never marked
            // checked.
            if (this.isSingleChoice) {
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            } else if (this.isMultiChoice) {
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            }
            dialog.listView = listView;
        }
    }

    /**
     * Message code for dismissal. The platform's button constants are negative, so 1 cannot
     * collide with them in ButtonHandler.
     */
    private static final int MSG_DISMISS_DIALOG = 1;
    /**
     * Created in the constructor with the no-argument Handler constructor, so its messages run on
     * the looper of the thread that built the controller.
     */
    public Handler handler;

    public final Context context;
    public final Dialog dialog;
    public final Window window;

    public CharSequence titleText;
    public CharSequence subtitleText;
    public CharSequence messageText;

    public ListView listView;
    public View customView;
    /**
     * Spacer inside the scrolling layout; updateScrollLayout gives it height or hides it.
     */
    public View scrollContentStub;

    /**
     * Layout ids are read from the VDialog styleable in the constructor; any missing attribute
     * yields 0.
     */
    public final int layoutResId;
    public int listLayoutResId;
    public int multiChoiceItemLayoutResId;
    public int singleChoiceItemLayoutResId;
    public int listItemLayoutResId;

    public View customTitleView;

    public ScrollView scrollView;
    /**
     * Set together with the four padding values by setViewWithPadding and cleared by the other
     * custom-view setters; setupCustomContent applies the padding only when this is true.
     */
    public boolean customViewHasPadding = false;
    public int customViewPaddingLeft;
    public int customViewPaddingTop;
    public int customViewPaddingRight;
    public int customViewPaddingBottom;

    public ImageView iconView;
    public TextView titleView;
    public TextView messageView;
    public TextView descriptionTitleView;
    public int iconResId = 0;
    public Drawable iconDrawable;

    public VButton neutralButton;
    public CharSequence neutralButtonText;
    public Message neutralButtonMessage;
    public Drawable neutralButtonIcon;
    public VButton negativeButton;
    public CharSequence negativeButtonText;
    public Message negativeButtonMessage;
    public Drawable negativeButtonIcon;
    public VButton positiveButton;
    public CharSequence positiveButtonText;
    public Message positiveButtonMessage;
    public Drawable positiveButtonIcon;
    /**
     * From the style; when false the title block is hidden even if title text or an icon is set.
     */
    public final boolean showTitle;

    /**
     * Copied from DialogParams; setupView checks and selects this row only when it is above -1.
     */
    public int checkedItem = ListView.INVALID_POSITION;

    public LinearLayout titleTemplate;
    public LinearLayout buttonPanel;
    public VCustomRoundRectLayout roundRectLayout;
    /**
     * 最大圆角参数，默认最大3级
     */
    public int maxFilletLevel = 3;

    public LinearLayout titleContentScrollLayout;
    public ScrollView titleContentScrollView;
    public LinearLayout titleContentLayout;
    public LinearLayout scrollContentLayout;
    /**
     * True when the title and content share one scroll view. It is first computed from
     * isCompactLayout in the constructor and changed later through setTitleScrollable2.
     */
    public boolean titleScrollable = false;

    /**
     * These four flags are computed from panel visibility near the end of setupView;
     * updateScrollLayout reads hasButtonPanel to choose the scroll view's second argument.
     */
    public boolean hasTopPanel;
    public boolean hasCustomPanel;
    public boolean hasContentPanel;
    public boolean hasButtonPanel;
    /**
     * Top padding of the button panel as captured in setupButtons, or 0 when only a title and
     * buttons exist. updateScrollLayout restores it when the title stops scrolling and uses it to
     * size the spacer stub.
     */
    public int buttonPanelPaddingTop;
    public ListAdapter listAdapter;
    /**
     * True when a custom view is present and accepts text input; otherwise the window
     * gets FLAG_ALT_FOCUSABLE_IM.
     */
    public boolean customViewIsCustom = false;

    /**
     * FEATURE_NO_TITLE is requested first because window features must be requested before content
     * is set. Style values fall back to the Vigour_VDialog_Alert style. context is assigned before
     * isCompactLayout runs, because that method reads this.context.
     */
    public DialogController(Context context, Dialog dialog, Window window) {
        this.context = context;
        this.dialog = dialog;
        this.window = window;
        handler = new ButtonHandler(dialog);

        window.requestFeature(Window.FEATURE_NO_TITLE);
        final TypedArray array = context.obtainStyledAttributes(
                null, R.styleable.VDialog,
                R.attr.alertDialogStyle, R.style.Vigour_VDialog_Alert);

        layoutResId = array.getResourceId(R.styleable.VDialog_android_layout, 0);
        listLayoutResId = array.getResourceId(R.styleable.VDialog_listLayout, 0);
        multiChoiceItemLayoutResId = array.getResourceId(R.styleable.VDialog_multiChoiceItemLayout, 0);
        singleChoiceItemLayoutResId = array.getResourceId(R.styleable.VDialog_singleChoiceItemLayout, 0);
        listItemLayoutResId = array.getResourceId(R.styleable.VDialog_listItemLayout, 0);
        showTitle = array.getBoolean(
                R.styleable.VDialog_showTitle, true);
        buttonIconDimen = array.getDimensionPixelSize(R.styleable.VDialog_buttonIconDimen, 0);

        // The TypedArray is recycled only after every attribute has been read; reading from it
        // afterwards is not allowed.
        array.recycle();
        titleScrollable = isCompactLayout(context, null);

        // The background dim is 0.6 in night mode and 0.3 otherwise.
        window.setDimAmount(VThemeIconUtils.isNightMode(context) ? 0.6f : 0.3f);

        // Tablets and the secondary flip screen get a centered window with the center animation.
        // Other devices anchor the window to the bottom and set an animation only when the merged
        // ROM version is at least 14.0; otherwise the theme default stays.
        if (VDeviceUtils.isPad() || DialogUtils.isSecondaryFlipScreen(context)) {
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.VAnimation_Dialog_Center);
        } else {
            window.setGravity(Gravity.BOTTOM);
            if (VRomVersionUtils.getMergedRomVersion(context) >= 14.0f) {
                window.setWindowAnimations(R.style.VAnimation_Dialog_Menu_Rom14);
            }
        }
    }

    /**
     * Resolves the resource id.
     * @param id the id to be resolved.
     * @return the resource id.
     */
    public int resolveResourceId(int id) {
        // resolveAttribute is called with resolveRefs true, so references are followed to the
        // final resource. When the attribute is unset, resourceId keeps its default of 0.
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(id, outValue, true);
        return outValue.resourceId;
    }

    /**
     * Gets the view from dialog.
     * @return the message view.
     */
    public TextView getMessageView() {
        return messageView;
    }

    /**
     * Decides whether the title should scroll with the content. Multi-window is detected by
     * searching for the text multi-window in Configuration.toString(). Folding devices: on the
     * secondary display, only multi-window with dock side 2 or 4 counts; on the main display,
     * landscape or multi-window counts. The secondary flip screen always counts. Phones count
     * landscape or multi-window. Tablets count multi-window only. Example: a phone rotated to
     * landscape returns true, while a tablet in landscape without split screen returns false.
     */
    public boolean isCompactLayout(Context context, Configuration newConfig) {
        // The constructor passes null, so the current resource configuration is used;
        // onConfigurationChanged passes the new one.
        if (newConfig == null){
            newConfig = context.getResources().getConfiguration();
        }
        int screenMode = DialogUtils.getMultiWindowDockSide(context);
        String configString = newConfig.toString();
        boolean landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        boolean multiWindow = configString.contains("multi-window");

        if (VDeviceUtils.isFold()){
            if (DialogUtils.isSecondaryDisplay(this.context)) {
                if (multiWindow) {
                    return screenMode == 2 || screenMode == 4;
                } else {
                    return false;
                }
            }
            if (landscape || multiWindow) {
                return true;
            }
            return false;
        }

        if (DialogUtils.isSecondaryFlipScreen(this.context)){
            return true;
        }

        if (!VDeviceUtils.isPad()){
            if (multiWindow || landscape){
                return true;
            }
            return false;
        }else {
            if (multiWindow){
                return true;
            }
            return false;
        }
    }

    public boolean isCustomViewCustom() {
        return customViewIsCustom;
    }

    /**
     * Used when exactly one button is visible. The cast requires the button's parent to be a
     * LinearLayout.
     */
    public final void centerButton(VButton button) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                button.getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.weight = 0.5f;
        button.setLayoutParams(params);
    }

    /**
     * Returns button according to the Id.
     *
     * @param whichButton the button to get.
     * @return the button.
     */
    public VButton getButton(int whichButton) {
        // Returns null for any other id and for all ids before setupButtons has run.
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                return positiveButton;
            case DialogInterface.BUTTON_NEGATIVE:
                return negativeButton;
            case DialogInterface.BUTTON_NEUTRAL:
                return neutralButton;
            default:
                return null;
        }
    }

    /**
     * Finds the scroll view and message view inside the content panel. With a message, it sets the
     * text. Without one, it removes the message view and either moves the list into the window's
     * contentPanel, filling it, or hides the panel. If the panel has no message view, the method
     * returns before any of this, including placing the list.
     */
    public final void setupContent(ViewGroup contentPanel) {
        scrollView = window.findViewById(
                R.id.scrollView);
        scrollView.setFocusable(false);
        messageView = contentPanel.findViewById(android.R.id.message);
        if (messageView == null) {
            return;
        }
        if (messageText != null) {
            messageView.setText(messageText);
        } else {
            messageView.setVisibility(View.GONE);
            scrollView.removeView(messageView);
            if (listView != null) {
                // Looks the panel up by id across the whole window rather than using the argument,
                // then clears it so the list is its only child.
                ViewGroup currentContentPanel = (ViewGroup) window.findViewById(
                        R.id.contentPanel);
                currentContentPanel.removeAllViews();
                currentContentPanel.addView(listView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                contentPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses the custom view or inflates customLayoutId, with the panel supplying layout params but
     * without attaching. The view goes into the R.id.custom frame, which also receives the
     * optional padding. With no custom view the whole panel is hidden, and setupButtons later
     * reads that visibility.
     */
    public final void setupCustomContent(ViewGroup customPanel) {
        View custom = customView;
        if (custom == null) {
            if (customLayoutId != 0) {
                custom = LayoutInflater.from(context).inflate(
                        customLayoutId, customPanel, false);
            }
        }

        final boolean hasCustomView = custom != null;
        customViewIsCustom = hasCustomView && DialogUtils.hasTextEditor(custom);
        if (!customViewIsCustom) {
            window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        if (hasCustomView) {
            FrameLayout custom2 = window.findViewById(R.id.custom);
            custom2.addView(custom, new ViewGroup.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            if (customViewHasPadding) {
                custom2.setPadding(customViewPaddingLeft, customViewPaddingTop,
                        customViewPaddingRight, customViewPaddingBottom);
            }
            // With a list present, the custom panel's weight is set to 0 so it stops sharing spare
            // height by weight with the list.
            if (listView != null) {
                ((LinearLayout.LayoutParams) customPanel.getLayoutParams()).weight = 0;
            }
        } else {
            customPanel.setVisibility(View.GONE);
        }
    }

    /**
     * A custom title goes in at index 0 of the top panel and hides the built-in template.
     * Otherwise the title block is shown when there is text or an icon and showTitle is true. With
     * no text and no icon, the top panel is hidden and the message is centered with its no-title
     * padding. This runs after setupContent, because it reads messageView.
     */
    public final void setupTitle(ViewGroup topPanel) {
        titleTemplate = (LinearLayout) window.findViewById(R.id.title_template);
        if (customTitleView != null) {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            topPanel.addView(customTitleView, 0, lp);
            titleTemplate.setVisibility(View.GONE);
        } else {
            iconView = window.findViewById(
                    android.R.id.icon);
            final boolean hasTextTitle = !TextUtils.isEmpty(titleText);
            final boolean hasSubtitle = !TextUtils.isEmpty(subtitleText);
            // The subtitle alone does not show the title block; it needs title text or an icon as
            // well.
            if ((hasTextTitle || (iconResId != 0) || (iconDrawable != null)) && showTitle) {
                titleView = (TextView) window.findViewById(R.id.alertTitle);
                if (hasTextTitle) {
                    titleView.setText(titleText);
                    VTextWeightUtils.setTextWeight75(titleView);
                } else {
                    titleView.setVisibility(View.GONE);
                }
                if (hasSubtitle) {
                    descriptionTitleView = window.findViewById(
                            R.id.description_title);
                    descriptionTitleView.setText(subtitleText);
                    descriptionTitleView.setVisibility(View.VISIBLE);
                }

                if (iconResId != 0) {
                    iconView.setImageResource(iconResId);
                    if (hasTextTitle) {
                        // The top margin is passed as -1 so it stays unchanged; only the
                        // template's bottom margin is set: the icon-to-title dimension when there
                        // is title text, 0 when there is only an icon.
                        setTitleMargins(-1, context.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_icon_title_bottom_margin));
                    } else {
                        setTitleMargins(-1, 0);
                    }
                    iconView.setVisibility(View.VISIBLE);
                } else if (iconDrawable != null) {
                    iconView.setImageDrawable(iconDrawable);
                    if (hasTextTitle) {
                        setTitleMargins(-1, context.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_icon_title_bottom_margin));
                    } else {
                        setTitleMargins(-1, 0);
                    }
                    iconView.setVisibility(View.VISIBLE);
                } else {
                    // With no icon, the title takes the icon view's padding values before the icon
                    // is hidden.
                    titleView.setPadding(iconView.getPaddingLeft(),
                            iconView.getPaddingTop(),
                            iconView.getPaddingRight(),
                            iconView.getPaddingBottom());

                    if (hasSubtitle) {
                        // Guarded by hasSubtitle because descriptionTitleView is only looked up
                        // when a subtitle exists.
                        VTextWeightUtils.setTextWeight55(descriptionTitleView);
                    }

                    iconView.setVisibility(View.GONE);
                }
            } else {
                topPanel.setVisibility(View.GONE);

                if (messageView != null) {
                    messageView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    messageView.setPadding(messageView.getPaddingLeft(),
                            context.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_message_padding_top_no_title),
                            messageView.getPaddingRight(),
                            context.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_message_padding_bottom_no_title));
                }
            }
        }
    }

    /**
     * Runs the panel setup in a fixed order. The custom panel comes first because setupButtons
     * checks its visibility to size the empty stub. Content comes before buttons and title because
     * both read messageText or messageView. Backgrounds come after buttons because they recolor
     * the button fields.
     */
    public final void setupView() {
        final View parentPanel = window.findViewById(R.id.parentPanel);
        // Only a round-rect parent receives the fillet level here; onConfigurationChanged casts
        // the same view without this check.
        if (parentPanel instanceof VCustomRoundRectLayout) {
            roundRectLayout = (VCustomRoundRectLayout) parentPanel;
            roundRectLayout.setMaxFilletLevel(maxFilletLevel);
        }
        final View defaultTopPanel = parentPanel.findViewById(R.id.topPanel);
        final View defaultContentPanel = parentPanel.findViewById(R.id.contentPanel);
        final View defaultButtonPanel = parentPanel.findViewById(R.id.buttonPanel);
        final ViewGroup customPanel = parentPanel.findViewById(R.id.customPanel);

        setupCustomContent(customPanel);
        final View customTopPanel = customPanel.findViewById(R.id.topPanel);
        final View customContentPanel = customPanel.findViewById(R.id.contentPanel);
        final View customButtonPanel = customPanel.findViewById(R.id.buttonPanel);
        // A custom layout may supply its own top, content or button panel by id. resolveContainer
        // then detaches the default panel and uses the override.
        final ViewGroup topPanel = resolveContainer(customTopPanel, defaultTopPanel);
        final ViewGroup contentPanel = resolveContainer(customContentPanel, defaultContentPanel);
        final ViewGroup buttonPanel = resolveContainer(customButtonPanel, defaultButtonPanel);

        setupContent(contentPanel);
        setupButtons(buttonPanel);
        setupTitle(topPanel);
        applyButtonBackgrounds(topPanel, contentPanel, buttonPanel);
        hasCustomPanel = customPanel.getVisibility() != View.GONE;
        hasContentPanel = contentPanel != null && contentPanel.getVisibility() != View.GONE;
        hasTopPanel = topPanel != null && topPanel.getVisibility() != View.GONE;
        hasButtonPanel = buttonPanel != null && buttonPanel.getVisibility() != View.GONE;
        // When there is a title, the message scroll view clips its children to its padding.
        if (hasTopPanel && scrollView != null)
            scrollView.setClipToPadding(true);
        // With only a title and buttons, the button panel's top padding is zeroed and the saved
        // value is set to 0, so updateScrollLayout later restores 0 rather than the layout's
        // padding. This uses the field set by setupButtons, not the local panel.
        if (hasTopPanel && hasButtonPanel && !hasContentPanel && !hasCustomPanel) {//Dialog内容区无消息区域时
            buttonPanelPaddingTop = 0;
            this.buttonPanel.setPadding(this.buttonPanel.getPaddingLeft(), buttonPanelPaddingTop, this.buttonPanel.getPaddingRight(), this.buttonPanel.getPaddingBottom());
        }
        //Dialog标题列表区域处理
        updateScrollLayout();
        // Passes whether the top and button panels are present to the RecycleListView.
        if ((listView instanceof RecycleListView)) {
            ((RecycleListView) listView).c(
                    hasTopPanel, hasButtonPanel);
        }

        // The adapter is attached only after the list has been placed. Example: checkedItem 2
        // checks row 2 and scrolls the list so row 2 is selected.
        if ((listView != null) && (listAdapter != null)) {
            listView.setAdapter(listAdapter);
            final int checkedItem = this.checkedItem;
            if (checkedItem > -1) {
                listView.setItemChecked(checkedItem, true);
                listView.setSelection(checkedItem);
            }
        }
    }

    /**
     * Acts only when a global theme is applied. It looks up named drawables and a color in the
     * theme package; a lookup result of 0 means not found, and that step is skipped. If any button
     * has draw type 2, only those buttons get the text and stroke color, and the positive button
     * is skipped when its text already uses the delete color. Otherwise all three buttons get the
     * text color only. Example: positive has type 2 and the others type 1, so only positive is
     * recolored.
     */
    public final void applyButtonBackgrounds(View topPanel, View contentPanel, View buttonPanel) {
        if (!DialogUtils.isGlobalThemeApplied(context)) {
            return;
        }
        int actionTop = VGlobalThemeUtils.getGlobalIdentifier(context, "vigour_dialog_top_light", "drawable", "vivo");
        if (actionTop != 0) {
            topPanel.setBackgroundResource(actionTop);
        }

        int actionMiddle = VGlobalThemeUtils.getGlobalIdentifier(context, "vigour_dialog_middle_light", "drawable", "vivo");
        if (actionMiddle != 0) {
            contentPanel.setBackgroundResource(actionMiddle);
        }

        int actionBottom = VGlobalThemeUtils.getGlobalIdentifier(context, "vigour_dialog_bottom_light", "drawable", "vivo");
        if (actionBottom != 0) {
            buttonPanel.setBackgroundResource(actionBottom);
        }

        int actionColor = VGlobalThemeUtils.getGlobalIdentifier(context, "dialog_btn_text_normal_light", "color", "vivo");
        if (actionColor != 0) {
            int targetColor = context.getResources().getColor(actionColor);
            if(positiveButton.getDrawType() == 2 || neutralButton.getDrawType() == 2 || negativeButton.getDrawType() == 2) {
                if(positiveButton.getDrawType() == 2) {
                    if(positiveButton.getCurrentTextColor() != context.getResources().getColor(R.color.torviria_dialog_btn_del)) {
                        positiveButton.setTextColor(targetColor);
                        positiveButton.setStrokeColor(targetColor);
                    }
                }
                if(neutralButton.getDrawType() == 2) {
                    neutralButton.setTextColor(targetColor);
                    neutralButton.setStrokeColor(targetColor);
                }
                if(negativeButton.getDrawType() == 2) {
                    negativeButton.setTextColor(targetColor);
                    negativeButton.setStrokeColor(targetColor);
                }
            }else{
                positiveButton.setTextColor(targetColor);
                neutralButton.setTextColor(targetColor);
                negativeButton.setTextColor(targetColor);
            }
        }
    }

    /**
     * Installs and sets up content.
     */
    public void installContent() {
        // The content view must be set before setupView, because every window.findViewById there
        // depends on the inflated layout.
        dialog.setContentView(layoutResId);

        // While touch exploration is on, the window title is set from a platform string looked up
        // by name in the android package.
        if(DialogUtils.isTouchExplorationOn(context)) {
            window.setTitle(context.getString(context.getResources().getIdentifier("popup_window_default_title",
                    "string", "android")));
        }

        setupView();
    }

    /**
     * Handles key down event.
     *
     * @param keyCode the keyCode of the event.
     * @param event the event.
     * @return
     *  <p>
     *         <code>true</code> if the event was handled, <code>false</code> otherwise.
     *         </p>
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false until setupContent has stored the scroll view; after that the scroll view
        // decides whether it consumed the event.
        return scrollView != null && scrollView.executeKeyEvent(event);
    }

    /**
     * Handles key up event.
     *
     * @param keyCode the keyCode of the event.
     * @param event the event.
     * @return
     *  <p>
     *          <code>true</code> if the event was handled, <code>false</code> otherwise.
     *          </p>
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return scrollView != null && scrollView.executeKeyEvent(event);
    }

    /**
     * Recomputes the compact decision from the new configuration, which relays out the title area.
     * It then looks up the round-rect parent if setupView did not store it, before handing it the
     * new configuration.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        //滚动设置
        setTitleScrollable2(isCompactLayout(context, newConfig));

        if(roundRectLayout == null) {
            roundRectLayout = (VCustomRoundRectLayout) window.findViewById(R.id.parentPanel);
        }
        roundRectLayout.e(newConfig);
    }

    /**
     * -1 means leave that margin unchanged. Example: setTitleMargins(-1, 0) changes only the
     * bottom margin to 0. This does nothing before setupTitle has found the template, and the
     * template's layout params must be MarginLayoutParams.
     */
    public final void setTitleMargins(int topMargin, int bottomMargin) {
        if (null == titleTemplate) {
            return;
        }
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)titleTemplate.getLayoutParams();
        if (topMargin != -1) {
            layoutParams.topMargin = topMargin;
        }
        if (bottomMargin != -1) {
            layoutParams.bottomMargin = bottomMargin;
        }
        titleTemplate.setLayoutParams(layoutParams);
    }

    /**
     * Runs button listeners and dismissals on the handler's looper. It holds the dialog through a
     * WeakReference, so the handler itself does not keep the dialog reachable; the listener
     * receives whatever get() returns.
     */
    public static final class ButtonHandler extends Handler {
        public final WeakReference<DialogInterface> dialog;

        public ButtonHandler(DialogInterface dialog) {
            this.dialog = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) return;
            VLogUtils.d("VDialog/VController", "handleMessage msg = " + msg.what);
            // Button messages carry the listener in obj and use the button constant as what. The
            // dismiss message carries the dialog itself in obj.
            switch (msg.what) {
                case DialogInterface.BUTTON_POSITIVE:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_NEUTRAL:
                    ((DialogInterface.OnClickListener) msg.obj).onClick(dialog.get(),
                            msg.what);
                    break;

                case MSG_DISMISS_DIALOG:
                    ((DialogInterface) msg.obj).dismiss();
            }
        }

    }

    /**
     * With no override, returns the default panel, inflating it first if it is a ViewStub. With an
     * override, removes the default panel from its parent so only one panel with that role stays
     * in the tree, then returns the override, also inflating a stub. Returns null when the chosen
     * view is null.
     */
    public final ViewGroup resolveContainer(View containerOverride, View container) {
        View parent;
        if (containerOverride == null) {
            parent = container;
            if ((parent instanceof ViewStub)) {
                parent = ((ViewStub) parent).inflate();
            }
            return (ViewGroup) parent;
        }

        parent = container;
        if (parent != null) {
            ViewParent parentParent = parent.getParent();
            if ((parentParent instanceof ViewGroup)) {
                ((ViewGroup) parentParent).removeView(parent);
            }
        }

        parent = containerOverride;
        if ((parent instanceof ViewStub)) {
            parent = ((ViewStub) parent).inflate();
        }

        return (ViewGroup) parent;
    }

    /**
     * Layout for the custom view, set by setViewResId; 0 means no layout. setupCustomContent
     * inflates it only when customView is null.
     */
    public int customLayoutId;
    /**
     * Square icon size in pixels from the style, 0 when unset; setupButtons uses it as the bounds
     * of every button icon.
     */
    public final int buttonIconDimen;

    /** Whether a button click dismisses the dialog after its listener ran. */
    public boolean autoDismiss = true;

    /**
     * Shared by all three buttons, which are told apart by identity. The stored template message
     * is copied with Message.obtain before sending, so the template can be sent again on the next
     * click. After the listener message, a dismissal is queued unless autoDismiss is off.
     */
    public final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Message m = null;
            if ((v == positiveButton) && (positiveButtonMessage != null)) {
                m = Message.obtain(positiveButtonMessage);
            } else if ((v == negativeButton) && (negativeButtonMessage != null)) {
                m = Message.obtain(negativeButtonMessage);
            } else if ((v == neutralButton) && (neutralButtonMessage != null)) {
                m = Message.obtain(neutralButtonMessage);
            }
            if (m != null) {
                m.sendToTarget();
            }

            // With auto-dismiss off the button handlers dismiss the dialog themselves.
            if (!autoDismiss) {
                return;
            }
            // Post a message so we dismiss after the above handlers are executed
            if (null == m) {
                // With no listener message, the dismissal waits 266 ms. Otherwise it is queued
                // right behind the listener message on the same handler, so handleMessage runs the
                // listener before the dismissal.
                Message msg = handler.obtainMessage(MSG_DISMISS_DIALOG,
                        dialog);
                handler.sendMessageDelayed(msg, 266);
            }else {
                handler.obtainMessage(MSG_DISMISS_DIALOG,
                        dialog).sendToTarget();
            }
        }
    };

    /**
     * Only stores values; the button views read them in setupButtons. An explicit Message wins
     * over the listener, and a listener is wrapped into a handler message with what set to the
     * button id and obj set to the listener. Any id other than the three button constants throws
     * IllegalArgumentException.
     */
    public void setButton(int whichButton, CharSequence text,
                          DialogInterface.OnClickListener listener, Message msg, Drawable icon) {
        if (msg == null && listener != null) {
            msg = handler.obtainMessage(whichButton, listener);
        }

        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                positiveButtonText = text;
                positiveButtonMessage = msg;
                positiveButtonIcon = icon;
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                negativeButtonText = text;
                negativeButtonMessage = msg;
                negativeButtonIcon = icon;
                break;
            case DialogInterface.BUTTON_NEUTRAL:
                neutralButtonText = text;
                neutralButtonMessage = msg;
                neutralButtonIcon = icon;
                break;
            default:
                throw new IllegalArgumentException("Button does not exist");
        }
    }

    public void setCustomTitle(View customTitleView) {
        this.customTitleView = customTitleView;
    }

    /**
     * Clears the drawable so only one icon source remains. Resource 0 hides an icon view that
     * already exists; before setupTitle only the value is stored.
     */
    public void setIconResource(int resId) {
        iconDrawable = null;
        iconResId = resId;
        if (iconView != null) {
            if (resId != 0) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(iconResId);
            } else {
                iconView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The drawable counterpart of setIconResource: it clears the resource id, and a null drawable
     * hides an icon view that already exists.
     */
    public void setIconDrawable(Drawable drawable) {
        iconDrawable = drawable;
        iconResId = 0;
        if (iconView != null) {
            if (drawable != null) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(drawable);
            } else {
                iconView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Before setupContent only the text is stored; setupContent then decides whether the message
     * view is kept at all.
     */
    public void setMessage(CharSequence message) {
        messageText = message;
        if (messageView != null) {
            messageView.setText(message);
        }
    }

    /**
     * The subtitle view exists only after setupTitle found a non-empty subtitle; otherwise only
     * the text is stored.
     */
    public void setSubtitle(CharSequence subtitle) {
        subtitleText = subtitle;
        if (descriptionTitleView != null) {
            descriptionTitleView.setText(subtitle);
        }
    }

    /**
     * Before setupTitle only the text is stored; setupTitle decides visibility from it.
     */
    public void setTitle(CharSequence title) {
        titleText = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Sets whether the title scrolls together with the content and updates the layout.
     */
    public void setTitleScrollable2(boolean titleScrollable) {
        this.titleScrollable = titleScrollable;
        updateScrollLayout();
    }

    /**
     * Finds the five views lazily and returns when any of the four required ones is missing; the
     * stub is optional. It moves scrollContentLayout between the fixed container and the scroll
     * view. Each branch acts only when the content is still in the other parent, so repeated calls
     * with the same flag change nothing. It reads the buttonPanel field, so it needs setupButtons
     * to have run first.
     */
    public final void updateScrollLayout() {
        if (window == null) return;
        if (titleContentScrollLayout == null) titleContentScrollLayout = window.findViewById(R.id.title_content_scroll_layout);
        if (titleContentScrollView == null) titleContentScrollView = window.findViewById(R.id.title_content_scroll_view);
        if (scrollContentStub == null) scrollContentStub = window.findViewById(R.id.scroll_content_stub);
        if (titleContentLayout == null) titleContentLayout = window.findViewById(R.id.title_content_layout);
        if (scrollContentLayout == null) scrollContentLayout = window.findViewById(R.id.scroll_content);
        if (titleContentScrollLayout == null || titleContentScrollView == null || titleContentLayout == null || scrollContentLayout == null)
            return;
        if (titleScrollable) {
            if (titleContentLayout.findViewById(R.id.scroll_content) != null) {
                titleContentLayout.removeView(scrollContentLayout);
                titleContentScrollView.addView(scrollContentLayout);
                titleContentScrollView.scrollTo(0, 0);
                if (titleContentScrollView instanceof VCustomScrollView) {
                    // The corner radius comes from the fillet level. The scroll view receives it
                    // as the first argument, and as the second argument only when there is no
                    // button panel; otherwise the second argument is 0.
                    int fl = DialogUtils.getCornerRadius(context, maxFilletLevel);
                    if (hasButtonPanel)
                        ((VCustomScrollView) titleContentScrollView).b(fl, 0);
                    else
                        ((VCustomScrollView) titleContentScrollView).b(fl, fl);
                }
                titleContentScrollLayout.setVisibility(View.VISIBLE);
                titleContentLayout.setVisibility(View.GONE);

                if(listView instanceof RecycleListView) {
                    ((RecycleListView) listView).setTitleScrollable(titleScrollable);
                }

                // While scrolling, the button panel's top padding becomes the scrollable stub
                // dimension. The spacer makes up the rest of the saved padding. Example: saved
                // padding 40 and stub 16 give a visible spacer of 24. A saved padding of 16 or
                // less hides it.
                int stubHeight = context.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_button_panel_top_stub_scrollable);
                buttonPanel.setPadding(buttonPanel.getPaddingLeft(), stubHeight, buttonPanel.getPaddingRight(), buttonPanel.getPaddingBottom());
                if (scrollContentStub != null) {
                    int scrollStubHeight = buttonPanelPaddingTop - stubHeight;
                    if (scrollStubHeight > 0) {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) scrollContentStub.getLayoutParams();
                        lp.height = buttonPanelPaddingTop - stubHeight;
                        scrollContentStub.setLayoutParams(lp);
                        scrollContentStub.setVisibility(View.VISIBLE);
                    } else {
                        scrollContentStub.setVisibility(View.GONE);
                    }
                }

                // Only the top margin changes, to the scrollable dimension; the bottom margin
                // keeps what setupTitle set.
                setTitleMargins(context.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_title_top_margin_scrollable), -1);
                if (dialog instanceof VDialog) {
                    VDialog dialog2 = (VDialog) dialog;
                    dialog2.setTitleScrollable(titleScrollable);
                }
            }
        } else {
            if (titleContentScrollView.findViewById(R.id.scroll_content) != null) {
                titleContentScrollView.removeView(scrollContentLayout);
                titleContentLayout.addView(scrollContentLayout);
                titleContentLayout.setVisibility(View.VISIBLE);
                titleContentScrollLayout.setVisibility(View.GONE);

                if(listView instanceof RecycleListView) {
                    ((RecycleListView) listView).setTitleScrollable(titleScrollable);
                }

                // Restores the top padding captured in setupButtons, or 0 in the
                // title-and-buttons-only case.
                int stubHeight = buttonPanelPaddingTop;
                buttonPanel.setPadding(buttonPanel.getPaddingLeft(), stubHeight, buttonPanel.getPaddingRight(), buttonPanel.getPaddingBottom());
                if (scrollContentStub != null) scrollContentStub.setVisibility(View.GONE);

                setTitleMargins(context.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_title_top_margin), -1);
                if (dialog instanceof VDialog) {
                    VDialog dialog2 = (VDialog) dialog;
                    dialog2.setTitleScrollable(titleScrollable);
                }
            }
        }
    }

    /**
     * Sets the custom view, using the layout id.
     *
     * @param resId the custom view id.
     */
    public void setViewResId(int resId) {
        // The three custom-view setters are mutually exclusive. Each resets the fields the others
        // set, so the last call wins.
        customView = null;
        customLayoutId = resId;
        customViewHasPadding = false;
    }

    /**
     * Sets the content view.
     *
     * @param contentView the content view.
     */
    public void setView(View contentView) {
        customView = contentView;
        customLayoutId = 0;
        customViewHasPadding = false;
    }

    /**
     * Sets the content view, with the padding size.
     *
     * @param contentView the custom view.
     * @param viewSpacingLeft the padding size on left side.
     * @param viewSpacingTop the padding size on top side.
     * @param viewSpacingRight the padding size on right side.
     * @param viewSpacingBottom the padding size on bottom side.
     */
    public void setViewWithPadding(View contentView, int viewSpacingLeft, int viewSpacingTop,
                                   int viewSpacingRight, int viewSpacingBottom) {
        // Stores the padding for setupCustomContent, which applies it to the frame around the view
        // rather than to the view.
        customView = contentView;
        customLayoutId = 0;
        customViewHasPadding = true;
        customViewPaddingLeft = viewSpacingLeft;
        customViewPaddingTop = viewSpacingTop;
        customViewPaddingRight = viewSpacingRight;
        customViewPaddingBottom = viewSpacingBottom;
    }

    /**
     * Finds the three buttons by the platform ids and casts them to VButton. Each button is hidden
     * when it has neither text nor icon, and each visible one adds a bit: 1 positive, 2 negative,
     * 4 neutral. Exactly one visible button is centered, and none hides the panel. Example:
     * positive and negative give 3, so nothing is centered.
     */
    public final void setupButtons(ViewGroup buttonPanel) {
        if (buttonPanel instanceof LinearLayout) {
            this.buttonPanel = (LinearLayout) buttonPanel;
            // Only a LinearLayout panel is stored, along with its original top padding. The
            // padding is read before any later step changes it.
            this.buttonPanelPaddingTop = this.buttonPanel.getPaddingTop();
        }
        int whichButtons = 0;
        positiveButton = (VButton) buttonPanel.findViewById(android.R.id.button1);
        positiveButton.setOnClickListener(buttonClickListener);

        if (DialogUtils.isEnabled()) {
            // When enabled, the night mode value passed by reflection depends on whether the
            // current ROM version is above 13.5.
            VReflectionUtils.setNightMode(positiveButton, (VRomVersionUtils.getCurrentRomVersion() > 13.5f) ? 11 : 1);
        }

        if (TextUtils.isEmpty(positiveButtonText) && positiveButtonIcon == null) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setText(positiveButtonText);
            if (positiveButtonIcon != null) {
                // Icons get square bounds of buttonIconDimen pixels before being set.
                positiveButtonIcon.setBounds(0, 0, buttonIconDimen, buttonIconDimen);
                positiveButton.setIcon(positiveButtonIcon);
            }

            positiveButton.setVisibility(View.VISIBLE);
            whichButtons |= 1;
        }

        negativeButton = (VButton) buttonPanel.findViewById(android.R.id.button2);
        negativeButton.setOnClickListener(buttonClickListener);
        if (DialogUtils.isEnabled()) {
            VReflectionUtils.setNightMode(negativeButton, (VRomVersionUtils.getCurrentRomVersion() > 13.5f) ? 11 : 1);
        }

        if (TextUtils.isEmpty(negativeButtonText) && negativeButtonIcon == null) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setText(negativeButtonText);
            if (negativeButtonIcon != null) {
                negativeButtonIcon.setBounds(0, 0, buttonIconDimen, buttonIconDimen);
                negativeButton.setIcon(negativeButtonIcon);
            }
            negativeButton.setVisibility(View.VISIBLE);
            whichButtons |= 2;
        }

        neutralButton = (VButton) buttonPanel.findViewById(android.R.id.button3);
        neutralButton.setOnClickListener(buttonClickListener);
        if (DialogUtils.isEnabled()) {
            VReflectionUtils.setNightMode(neutralButton, (VRomVersionUtils.getCurrentRomVersion() > 13.5f) ? 11 : 1);
        }

        if (TextUtils.isEmpty(neutralButtonText) && neutralButtonIcon == null) {
            neutralButton.setVisibility(View.GONE);
        } else {
            neutralButton.setText(neutralButtonText);
            if (neutralButtonIcon != null) {
                neutralButtonIcon.setBounds(0, 0, buttonIconDimen, buttonIconDimen);
                neutralButton.setIcon(neutralButtonIcon);
            }
            neutralButton.setVisibility(View.VISIBLE);
            whichButtons |= 4;
        }

        // The stub fills space only when there is no list, no message and no visible custom panel.
        // Its height comes from the has-icon dimension when an icon exists, and from the
        // no-message dimension otherwise.
        View buttonPanelEmptyStub = buttonPanel.findViewById(R.id.buttonPanelStub);//Dialog内容区无消息区域时按钮区域空白补齐
        if (buttonPanelEmptyStub != null) {
            int stubHeight;
            ViewGroup customPanel = (ViewGroup) window.findViewById(
                R.id.customPanel);
            boolean hasCustomPanel = customPanel != null && customPanel.getVisibility() != View.GONE;
            if (listView == null && messageText == null && !hasCustomPanel) {
                if (iconResId != 0 || iconDrawable != null) stubHeight = context.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_button_panel_top_stub_has_icon);
                else stubHeight = context.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_button_panel_top_stub_no_message);
                buttonPanelEmptyStub.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams lp = buttonPanelEmptyStub.getLayoutParams();
                lp.height = stubHeight;
                buttonPanelEmptyStub.setLayoutParams(lp);
            }
        }

        if (whichButtons == 1) {
            centerButton(positiveButton);
        }
        if (whichButtons == 2) {
            centerButton(negativeButton);
        }
        if (whichButtons == 4) {
            centerButton(neutralButton);
        }
        if (whichButtons == 0) {
            buttonPanel.setVisibility(View.GONE);
        }
    }

}
