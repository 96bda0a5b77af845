/*
 * Search field for the all-apps list that forwards each text change to an AllAppsPresenter and
 * manages a clear button, the back key and the soft keyboard. onFinishInflate finds the edit text
 * and clear button and registers this view as the field's text watcher, editor-action listener and
 * back-key listener. setPresenter must be called before the first text change, because
 * afterTextChanged calls the presenter without a null check. clearState records whether the field
 * has been cleared since the last edit, so clearText can skip a reset that would change nothing.
 */
package com.evmerel.fenvatec.ui.allapps;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.fenvatec.ui.AllAppsPresenter;
import com.evmerel.fenvatec.util.input.InputMethodUtils;
import com.evmerel.fenvatec.util.log.Logger;

import java.util.regex.Pattern;

public class VSSearchBox extends LinearLayout implements TextWatcher, TextView.OnEditorActionListener,
        VSExtendedEditText.OnBackKeyListener {

    private LinearLayout searchBox;

    private VSExtendedEditText editText;
    private ImageView clearButton;
    private AllAppsPresenter presenter;
    /**
     * 1 means cleared and untouched since; 0 means the text changed after the last clear. It
     * starts at 1.
     */
    private int clearState = 1;
    private static final Pattern trimPattern = Pattern.compile("^[\\s|\\p{javaSpaceChar}]*(.*)[\\s|\\p{javaSpaceChar}]*$");
    public VSSearchBox(Context context) {
        super(context);
    }

    public VSSearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VSSearchBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns null for null. The first group strips leading whitespace and space characters, and
     * the kept capture replaces the match. For example, "  mail" becomes "mail".
     */
    public static String trim(CharSequence s) {
        return s == null ? null : trimPattern.matcher(s).replaceAll("$1");
    }

    @Override
    public boolean onBackKey() {
        // A field holding nothing or only leading whitespace is cleared, the keyboard is hidden,
        // focus moves down and the key is consumed. Otherwise false lets the default back handling
        // run.
        String query = trim(editText.getEditableText().toString());

        if (query == null || query.isEmpty()) {
            clearText();
            hideKeyboard();
            focusDown();
            return true;
        }
        return false;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String query = s.toString();
        // Visibility follows the raw text, so whitespace-only input still shows the clear button.
        if (query.isEmpty()) {
            if (clearButton != null) {
                clearButton.setVisibility(View.GONE);
            }
        } else {
            if (clearButton != null) {
                clearButton.setVisibility(View.VISIBLE);
            }
        }

        // The presenter also receives untrimmed text and the empty string, including the change
        // caused by clearText.
        presenter.search(query);
        // setText("") in clearText reaches this watcher before clearText returns, which sets 0
        // here. clearText then sets 1 again right after.
        clearState = 0;
    }

    public void search() {
        // Unlike afterTextChanged, this trims the query and skips the search when nothing is left.
        String query = trim(editText.getEditableText().toString());
        if (TextUtils.isEmpty(query)) {
            return;
        }

        presenter.search(query);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public void clearText() {
        String inputText = trim(editText.getEditableText().toString());
        // The reset is skipped only when the field is already cleared and still empty.
        // Whitespace-only text entered after a clear is still wiped.
        if(clearState == 1 && TextUtils.isEmpty(inputText)) {
            return;
        }
        editText.setText("");
        clearState = 1;
    }

    public void hideKeyboard() {
        InputMethodManager imm = InputMethodUtils.getInputMethodManager();
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    protected void focusDown() {
        View nextFocus = editText.focusSearch(View.FOCUS_DOWN);
        if (nextFocus != null) {
            nextFocus.requestFocus();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Hides the keyboard on the search action but returns false, so the editor's default
        // handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            hideKeyboard();
        }

        return false;
    }

    public void setPresenter(AllAppsPresenter presenter) {
        this.presenter = presenter;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        searchBox = (LinearLayout)findViewById(R.id.search_edit_box);
        searchBox.setBackgroundResource(R.drawable.allapp_search_box);

        editText = (VSExtendedEditText)findViewById(R.id.search_edit_text);
        clearButton = (ImageView) findViewById(R.id.search_edit_clear_btn);

        String searchCancel = LauncherApplication.getInstance().getResources().getString(R.string.search_cancel_text);
        clearButton.setContentDescription(searchCancel);
        // Clearing the text triggers afterTextChanged, which hides this button again.
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearText();
            }
        });


        Logger.debug("AllApps.Search", "mSearchInput: " + editText);

        editText.setOnBackKeyListener(this);
        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener(this);
    }
}
