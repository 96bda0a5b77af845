/*
 * Runs the launcher's combined search screen. A keyword passed to search() starts one loader for
 * each enabled result type, and each type's results land in their own child adapter inside
 * SearchAdapter. SearchAdapter joins those child adapters into one sectioned list with pinned,
 * foldable section headers. Cursor results arrive through onLoadFinished and deliverCursor, while
 * online, settings and suggestion results come through their own callback objects. Most updates to
 * child adapters are queued in the adapter's TaskQueue under their type, so search and clearSearch
 * can drop pending ones with cancelAll. The list, SearchAdapter and receiver only exist after
 * onViewCreated, so search, clearSearch and the start, resume and stop hooks rely on it having run
 * first.
 */
package com.evmerel.launcher2.search;

import android.app.Activity;
import android.app.Fragment;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.blur.BlurController;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.config.EnvironmentFlags;
import com.evmerel.launcher2.sdk.datareport.DataReportManager;
import com.evmerel.launcher2.search.adapter.AppAdapter;
import com.evmerel.launcher2.search.adapter.CollapsibleAdapter;
import com.evmerel.launcher2.search.adapter.ContactsAdapter;
import com.evmerel.launcher2.search.adapter.FileAdapter;
import com.evmerel.launcher2.search.adapter.FoldableAdapter;
import com.evmerel.launcher2.search.adapter.MusicAdapter;
import com.evmerel.launcher2.search.adapter.NoteAdapter;
import com.evmerel.launcher2.search.adapter.OnlineAdapter;
import com.evmerel.launcher2.search.adapter.SearchTask;
import com.evmerel.launcher2.search.adapter.SettingsAdapter;
import com.evmerel.launcher2.search.adapter.SmsAdapter;
import com.evmerel.launcher2.search.adapter.SuggestionAdapter;
import com.evmerel.launcher2.search.adapter.TaskQueue;
import com.evmerel.launcher2.search.adapter.TipsAdapter;
import com.evmerel.launcher2.search.loader.AppSearchLoader;
import com.evmerel.launcher2.search.loader.KeywordCursorLoader;
import com.evmerel.launcher2.search.loader.OnlineSearchLoader;
import com.evmerel.launcher2.search.loader.SearchLoaderManager;
import com.evmerel.launcher2.search.loader.SettingsSearchLoader;
import com.evmerel.launcher2.search.loader.SmsSearchLoader;
import com.evmerel.launcher2.search.loader.SuggestionLoader;
import com.evmerel.launcher2.search.model.SearchResult;
import com.evmerel.launcher2.search.model.SettingItem;
import com.evmerel.launcher2.search.model.SuggestionItem;
import com.evmerel.launcher2.search.util.BezierInterpolator;
import com.evmerel.launcher2.search.util.SearchConstants;
import com.evmerel.launcher2.search.util.SearchUtils;
import com.evmerel.launcher2.util.LauncherSettingsUtil;
import com.evmerel.launcher2.util.PermissionUtils;
import log2.Logger;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 搜索界面的主要显示界面。
 */
public class SearchFragment extends Fragment implements
        SearchLoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Composite list adapter: it walks SearchConstants.SEARCH_TYPES in order and concatenates the
     * rows of each registered child adapter, so a global position is turned into a child position
     * by subtracting the counts of earlier children. It also acts as the list's scroll listener
     * and supplies the pinned header state and content.
     */
    public class SearchAdapter extends BaseAdapter implements AbsListView.OnScrollListener, SectionIndexer, AnimPinnedHeaderListView.PinnedHeaderProvider {
        // 有相同数据类型的搜索结果对应的adapter集合
        SparseArray<BaseAdapter> adapters = new SparseArray<BaseAdapter>();
        // 开始索引集合
        SparseArray<Integer> sectionStarts = new SparseArray<Integer>();
        // 结束索引集合
        SparseArray<Integer> sectionEnds = new SparseArray<Integer>();
        // 在线搜索项目的点击事件
        private View.OnClickListener actionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击事件,在线搜索
                mSelectionHandler = (OnlineAdapter) adapters.get(8);
                mSelectionHandler.onSelect(0, v.getId());
                if (mActionListener != null) {
                    mActionListener.onAction();
                }
            }
        };
        /**
         * Serializes child-adapter updates under a type id; the fragment cancels everything in it
         * on each new search and on clearSearch, so results from an older keyword are not applied.
         */
        private TaskQueue mTaskQueue = new TaskQueue();

        /**
         * Builds every child adapter at construction, so getActivity() and the current mKeyword
         * are read at that moment; it is constructed in onViewCreated, when the activity is
         * attached.
         */
        public SearchAdapter() {
            registerAdapters();
        }

        // 注册adapters,对应不同类型的搜索数据集.
        private void registerAdapters() {
            // A type with no matching case in createAdapter stores null, and every loop below
            // skips null entries, so such a type adds no rows.
            for (int type : SearchConstants.SEARCH_TYPES) {
                adapters.put(type, createAdapter(type));
            }
        }

        // 创建对应类型的adapter
        private BaseAdapter createAdapter(int type) {
            // Cursor-backed adapters start with a null cursor and receive one later through
            // deliverCursor; the note adapter is the only cursor adapter created without the
            // keyword.
            BaseAdapter adapter = null;
            switch (type) {
                case 8:
                    adapter = new OnlineAdapter(getActivity(), actionClickListener);
                    break;
                case 0:
                    adapter = new AppAdapter(getActivity(), null, mKeyword);
                    break;
                case 1:
                    adapter = new ContactsAdapter(getActivity(), null, mKeyword);
                    break;
                case 2:
                    adapter = new SmsAdapter (getActivity(), null, mKeyword);
                    break;
                case 4:
                    adapter = new SettingsAdapter(getActivity());
                    break;
                case 3:
                    adapter = new MusicAdapter(getActivity(), null,  mKeyword);
                    break;
                case 5:
                    adapter = new NoteAdapter(getActivity(), null,  null);
                    break;
                case 6:
                    adapter = new TipsAdapter(getActivity(), null, mKeyword);
                    break;
                case 9:
                    adapter = new SuggestionAdapter(getActivity());
                    break;
                case 7:
                    adapter = new FileAdapter(getActivity());
                    break;
                default:
                    break;
            }
            // Forwards each child's change and invalidation to this composite, so any child update
            // refreshes the whole list and re-runs the found-nothing check in
            // notifyDataSetChanged.
            if (adapter != null) {
                adapter.registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onInvalidated() {
                        notifyDataSetInvalidated();
                    }
                });
            }

            // Foldable and collapsible children get a back reference to this composite; an adapter
            // is checked for FoldableAdapter first, so the else branch only handles the
            // CollapsibleAdapter case.
            if (adapter instanceof FoldableAdapter) {
                ((FoldableAdapter) adapter).setParentAdapter(SearchAdapter.this);
            } else if (adapter instanceof CollapsibleAdapter) {
                ((CollapsibleAdapter) adapter).setParentAdapter(SearchAdapter.this);
            }
            return adapter;
        }

        // 获取指定项目的开始位置
        private int getSectionStart(int type) {
            // Reads the offset cached by getCount, which rebuilds sectionStarts on every call; a
            // type never seen by getCount yields 0.
            Integer a = sectionStarts.get(type);
            return a == null ? 0 : a;
        }

        // 获取指定项目的结束位置（不包括项目本身）
        private int getSectionEnd(int type) {
            // The end offset is exclusive; for example, with 3 rows in the first counted child and
            // 5 in the next, the second gets start 3 and end 8.
            Integer a = sectionEnds.get(type);
            return a == null ? 0 :a;
        }

        @Override
        public int getPinnedHeaderState(int position) {
            // Returns 2 where the row starts a new section and is not the last row, and 1
            // otherwise. With 5 rows of which rows 0 to 1 are one type and rows 2 to 4 another,
            // position 2 gives 2, position 3 gives 1 and position 4, the last row, gives 1. At
            // position 0 the lookup for position -1 resolves to the first non-empty child, so it
            // matches and gives 1.
            boolean isLast = getCount() - position == 1;
            if (!isLast && (getCount() - position <= 1 || getSectionForPosition(position) != getSectionForPosition(position - 1))) {
                return 2;
            }
            return 1;
        }

        /**
         * Looks up a child adapter by identity and returns its type key, the reverse of
         * adapters.get(type).
         */
        public int indexOfAdapter(BaseAdapter adapter) {
            return adapters.keyAt(adapters.indexOfValue(adapter));
        }

        // 刷新网络搜索界面
        public void refreshOnline() {
            // Reaches the online child through the fragment's mSearchAdapter field and tells it to
            // refresh directly, without going through the task queue.
            OnlineAdapter oa = (OnlineAdapter) mSearchAdapter.adapters.get(8);
            if (oa != null) {
                oa.refresh();
            }
        }

        // 将游标交给对应类型的adapter,由onLoadFinished回调执行。
        // 任务被取消时关闭游标。
        public void deliverCursor(android.content.Loader<Cursor> loader, final Cursor resultCursor, final String keyword) {
            // The loader id equals the result type, so it selects both the queue slot and the
            // child adapter.
            final int id = loader.getId();
            mTaskQueue.enqueue(id, new SearchTask.TaskCallback() {
                @Override
                public void onCancel() {
                    // If the task is dropped by cancelAll before it runs, the cursor would
                    // otherwise never reach an adapter, so it is closed here.
                    if (resultCursor != null && !resultCursor.isClosed()) {
                        SearchUtils.closeQuietly((Closeable) resultCursor);
                    }
                }

                @Override
                public void run() {
                    // A cursor already closed by the time the task runs is not handed to the
                    // adapter.
                    if (resultCursor != null && resultCursor.isClosed()) {// 已关闭则直接返回
                        return;
                    }
                    // id为100的结果不交给adapter处理
                    if (id == 100) return;

                    // 根据类型获取对应的adapter
                    BaseAdapter adapterTemp = adapters.get(id);
                    // Ids without a registered adapter end here without touching the list.
                    if (adapterTemp == null) return;
                    // 更新adapter的关键词
                    if (adapterTemp instanceof FoldableAdapter) {
                        FoldableAdapter foldableAdapter = (FoldableAdapter) adapterTemp;
                        foldableAdapter.setKeyword(keyword);
                        // This cast requires every loader whose id maps to a FoldableAdapter to be
                        // a KeywordCursorLoader; the search key it holds can differ from the raw
                        // keyword, for example the normalized contacts keyword.
                        foldableAdapter.setSearchKey(((KeywordCursorLoader) loader).getSearchKey());
                    }
                    if (adapterTemp instanceof CollapsibleAdapter) {
                        ((CollapsibleAdapter) adapterTemp).setKeyword(keyword);
                    }
                    // 更换adapter的cursor
                    if (adapterTemp instanceof CursorAdapter) {
                        ((CursorAdapter) adapterTemp).changeCursor(resultCursor);
                    }
                }
            });
        }

        @Override
        public void configurePinnedHeader(View header, int position) {
            if (header != null) {
                final TextView headerTitle = (TextView) header.findViewById(R.id.type_title);
                final TextView unfoldButtom = (TextView) header.findViewById(R.id.unfold);
                // The state and the header content are both computed from the same position
                // argument.
                int pos = position;
                // 当数量大于1的时候需要修改索引位置
                if (getCount() > 1) {
                    // When there are at least two rows, the title is taken from the row one above
                    // the given position.
                    pos = pos - 1;
                }

                int state = View.INVISIBLE;
                final int type = getItemViewType(pos);
                // The header stays INVISIBLE unless the row's type has a title entry and is in
                // mEnabledTypes, which reloadResults keeps current.
                if (type >= 0 && type < SearchConstants.TYPE_TITLES.length
                        && mEnabledTypes.contains(type)) {
                    // 设置标题
                    headerTitle.setText(SearchConstants.TYPE_TITLES[type]);
                    if (type == 9) {
                        // 联想词汇的标题根据搜索引擎显示
                        int suggestionType = LauncherSettingsUtil.getInt(LauncherSettingsUtil.KEY_SEARCH_ENGINE);
                        // The suggestion section title follows the configured search engine
                        // setting: values 1, 2 and 3 pick their own strings, and any other value
                        // keeps the title from TYPE_TITLES.
                        switch (suggestionType) {
                            case 1:
                                headerTitle.setText(R.string.global_search_baidu);
                                break;
                            case 2:
                                headerTitle.setText(R.string.global_search_shenma);
                                break;
                            case 3:
                                headerTitle.setText(R.string.global_search_google);
                                break;
                            default:
                                break;
                        }
                    }
                    state = View.VISIBLE;
                    final BaseAdapter adapterTemp = adapters.get(type);
                    if (adapterTemp instanceof FoldableAdapter) {
                        final FoldableAdapter adapterZp = (FoldableAdapter) adapterTemp;
                        // The fold button only shows text when the section holds more than three
                        // items, matching the first three rows that toggleFold always keeps
                        // visible.
                        if (adapterZp.getTotalCount() > 3) {
                            unfoldButtom.setText(adapterZp.isExpanded() ? R.string.global_search_fold_items : R.string.global_search_unfold_items);
                        } else {
                            unfoldButtom.setText("");
                        }
                        // The pinned header is one shared view that is reconfigured as the list
                        // scrolls, so its listener is replaced on each call to capture the current
                        // type and adapter.
                        unfoldButtom.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                toggleFold(unfoldButtom, type, adapterZp);
                                unfoldButtom.setPressed(false);
                            }

                        });
                    } else if (adapterTemp instanceof CollapsibleAdapter) {
                        final CollapsibleAdapter adapterZp = (CollapsibleAdapter) adapterTemp;
                        if (adapterZp.getTotalCount() > 3) {
                            unfoldButtom.setText(adapterZp.isExpanded() ? R.string.global_search_fold_items : R.string.global_search_unfold_items);
                        } else {
                            unfoldButtom.setText("");
                        }

                        unfoldButtom.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                toggleFold(unfoldButtom, type, adapterZp);
                                unfoldButtom.setPressed(false);
                            }
                        });
                    }
                }

                // Visibility is set on both the header and its title, then a layout pass is
                // requested so the new text and state are measured.
                header.setVisibility(state);
                headerTitle.setVisibility(state);
                header.requestLayout();
            }
        }

        // 展开/折叠 事件处理 统计
        public void toggleFold(final TextView button, final int position, final CollapsibleAdapter zp) {
            // Clicks are ignored while the list is in holding mode, so a second fold cannot start
            // before the first finishes.
            if (mAnimPinnedListView.isHoldingMode()) {
                Logger.info(TAG, "startFoldAnim listview is in holding mode.");
                return;
            }

            hideKeyboard();
            // The click is reported with the expanded state from before the toggle.
            DataReportManager.getInstance(getActivity().getApplicationContext()).reportFoldClick(getActivity().getApplicationContext(), position, zp.isExpanded());
            if (zp.isExpanded()) {
                // Folding animates the rows from section start plus 3 up to the section end; for a
                // section spanning rows 4 to 10 that is rows 7 to 10. The expanded flag only flips
                // in onFoldEnd, after the animation.
                mFakeFoldableListView.startFoldAnim(
                        getSectionStart(position) + 3,
                        getSectionEnd(position),
                        500,
                        new BezierInterpolator(0.17f, 0.17f, 0.18f, 1f),
                        new AnimatedFakeFoldableListView.FoldAnimationListener() {

                            @Override
                            public void onFoldStart(boolean shrink) {
                            }

                            @Override
                            public void onFoldEnd(boolean shrink) {
                                zp.toggleExpanded();
                                zp.updateDisplayItems();
                                zp.notifyDataSetChanged();
                                button.setText(zp.isExpanded() ? R.string.global_search_fold_items : R.string.global_search_unfold_items);
                                // After folding, the list is shorter, so a first visible row at or
                                // past the section end, offset by the header views, would point
                                // beyond the folded section. The list jumps to the row just after
                                // it, but only when such a row exists.
                                if (mAnimPinnedListView.getFirstVisiblePosition() >= (getSectionEnd(position) + mAnimPinnedListView.getHeaderViewsCount()) &&
                                        mAnimPinnedListView.getCount() > (getSectionEnd(position) + mAnimPinnedListView.getHeaderViewsCount() + 1)) {
                                    mAnimPinnedListView.setSelection(getSectionEnd(position) + mAnimPinnedListView.getHeaderViewsCount());
                                }
                            }

                        });
            } else {
                // The flag is flipped and published while the unfold animation is set up, flipped
                // back right after the call, and flipped once more in onFoldStart. Over these
                // three flips the section ends up expanded once the animation starts.
                zp.toggleExpanded();
                zp.notifyDataSetChanged();
                mFakeFoldableListView.startUnfoldAnim(
                        getSectionStart(position) + 3,
                        getSectionEnd(position),
                        500,
                        new BezierInterpolator(0.4f, 0.2f, 0.08f, 1.0f),
                        new AnimatedFakeFoldableListView.FoldAnimationListener() {
                            @Override
                            public void onFoldStart(boolean shrink) {
                                Logger.info(TAG, "startUnfoldAnim onAnimationStart 2");
                                zp.toggleExpanded();
                                zp.updateDisplayItems();
                                zp.notifyDataSetChanged();
                                button.setText(zp.isExpanded() ? R.string.global_search_fold_items : R.string.global_search_unfold_items);
                            }

                            @Override
                            public void onFoldEnd(boolean shrink) {
                            }
                        });
                zp.toggleExpanded();
                zp.notifyDataSetChanged();
            }
        }

        // 展开/折叠 事件处理 统计
        public void toggleFold(final TextView button, final int position, final FoldableAdapter zp) {
            // Same flow as the CollapsibleAdapter overload, but the fold and unfold animations use
            // the two interpolator curves the other way round.
            if (mAnimPinnedListView.isHoldingMode()) {
                Logger.info(TAG, "startFoldAnim listview is in holding mode.");
                return;
            }

            hideKeyboard();
            DataReportManager.getInstance(getActivity().getApplicationContext()).reportFoldClick(getActivity().getApplicationContext(), position, zp.isExpanded());
            if (zp.isExpanded()) {
                mFakeFoldableListView.startFoldAnim(
                        getSectionStart(position) + 3,
                        getSectionEnd(position),
                        500,
                        new BezierInterpolator(0.4f, 0.2f, 0.08f, 1.0f),
                        new AnimatedFakeFoldableListView.FoldAnimationListener() {

                            @Override
                            public void onFoldStart(boolean shrink) {
                            }

                            @Override
                            public void onFoldEnd(boolean shrink) {
                                zp.toggleExpanded();
                                zp.updateDisplayItems();
                                zp.notifyDataSetChanged();
                                button.setText(zp.isExpanded() ? R.string.global_search_fold_items : R.string.global_search_unfold_items);
                                if (mAnimPinnedListView.getFirstVisiblePosition() >= (getSectionEnd(position) + mAnimPinnedListView.getHeaderViewsCount()) &&
                                        mAnimPinnedListView.getCount() > (getSectionEnd(position) + mAnimPinnedListView.getHeaderViewsCount() + 1)) {
                                    mAnimPinnedListView.setSelection(getSectionEnd(position) + mAnimPinnedListView.getHeaderViewsCount());
                                }
                            }

                        });
            } else {
                zp.toggleExpanded();
                zp.notifyDataSetChanged();
                mFakeFoldableListView.startUnfoldAnim(
                        getSectionStart(position) + 3,
                        getSectionEnd(position),
                        500,
                        new BezierInterpolator(0.17f, 0.17f, 0.18f, 1f),
                        new AnimatedFakeFoldableListView.FoldAnimationListener() {
                            @Override
                            public void onFoldStart(boolean shrink) {
                                Logger.info(TAG, "startUnfoldAnim onAnimationStart");
                                zp.toggleExpanded();
                                zp.updateDisplayItems();
                                zp.notifyDataSetChanged();
                                button.setText(zp.isExpanded() ? R.string.global_search_fold_items : R.string.global_search_unfold_items);
                            }

                            @Override
                            public void onFoldEnd(boolean shrink) {
                            }
                        });
                zp.toggleExpanded();
                zp.notifyDataSetChanged();
            }
        }

        // 设置搜索结果
        public void setSearchResult(final SearchResult result) {
            // Online results are queued under type 8, so cancelAll can drop a result that arrives
            // after a newer search has started.
            mTaskQueue.enqueue(8, new SearchTask.TaskCallback() {
                @Override
                public void onCancel() {
                }

                @Override
                public void run() {
                    OnlineAdapter adapter = (OnlineAdapter) adapters
                            .get(8);
                    adapter.setSearchResult(result, mKeyword);
                }
            });
        }

        // 设置可用的网络界面
        public void setOnlineEnabled(final Boolean b) {
            // Enabling or disabling the online section is queued under type 8 like its results, so
            // it runs in queue order with them.
            mTaskQueue.enqueue(8, new SearchTask.TaskCallback() {
                @Override
                public void onCancel() {
                }

                @Override
                public void run() {
                    OnlineAdapter adapter = (OnlineAdapter) adapters.get(8);
                    adapter.setEnabled(b, mKeyword);
                }
            });
        }

        // 设置联想词汇
        public void setSuggestions(final ArrayList<SuggestionItem> suggestions) {
            // Suggestions are applied to the type 9 child together with the keyword current when
            // the task runs.
            mTaskQueue.enqueue(9, new SearchTask.TaskCallback() {
                @Override
                public void onCancel() {
                }

                @Override
                public void run() {
                    SuggestionAdapter adapter = (SuggestionAdapter) adapters.get(9);
                    adapter.setSuggestions(suggestions, mKeyword);
                }
            });
        }

        // 设置文件搜索结果
        public void setFileSearchEnabled(final boolean enabled) {
            // File search has no loader here; the file child gets the keyword when it is enabled
            // or disabled through this queued task.
            mTaskQueue.enqueue(7, new SearchTask.TaskCallback() {
                @Override
                public void onCancel() {
                }

                @Override
                public void run() {
                    FileAdapter adapter = (FileAdapter) adapters.get(7);
                    adapter.setKeyword(mKeyword);
                    adapter.setEnabled(enabled);
                }
            });
        }

        // 隐藏软键盘
        public void hideKeyboard() {
            ((InputMethodManager) (getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE)))
                    .hideSoftInputFromWindow(
                            (mAnimPinnedListView.getWindowToken()), 0);
        }

        // 设置设置项搜索结果
        public void setSettingsResults(final ArrayList<SettingItem> results) {
            // Setting results are applied together with the keyword current when the task runs; a
            // null list comes from onLoaderReset.
            mTaskQueue.enqueue(4, new SearchTask.TaskCallback() {
                @Override
                public void onCancel() {
                }

                @Override
                public void run() {
                    SettingsAdapter adapter = (SettingsAdapter) adapters.get(4);
                    adapter.setResults(results, mKeyword);
                }
            });
        }

        // 选中指定位置的项目
        public void selectItem(int position) {
            // Walks the children in display order, subtracting each child's count until the
            // position falls inside one. A foldable or collapsible child becomes mSelectionHandler
            // and receives the local position with params 0.
            for (int type : SearchConstants.SEARCH_TYPES) {
                BaseAdapter adapter = adapters.get(type);
                if (adapter != null) {
                    if (position < adapter.getCount()) {
                        mSelectionHandler = null;
                        if (adapter instanceof FoldableAdapter) {
                            mSelectionHandler = (FoldableAdapter) adapter;
                        } else if (adapter instanceof CollapsibleAdapter) {
                            mSelectionHandler = (CollapsibleAdapter) adapter;
                        }

                        if (mSelectionHandler != null) {
                            mSelectionHandler.onSelect(position, 0);
                            return;
                        }
                    } else {
                        position -= adapter.getCount();
                    }
                }
            }
        }

        // 设置设置项搜索是否可用
        public void setSettingsEnabled(final Boolean b) {
            // Enabling takes effect immediately, while disabling is queued under type 4 and so can
            // be dropped by cancelAll.
            if (b) {
                SettingsAdapter adapter = (SettingsAdapter) adapters.get(4);
                adapter.setEnabled(b);
            } else {
                mTaskQueue.enqueue(4, new SearchTask.TaskCallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void run() {
                        SettingsAdapter adapter = (SettingsAdapter) adapters.get(4);
                        adapter.setEnabled(b);
                    }
                });
            }
        }

        // 清除指定数据类型
        public void clearType(int type) {
            // Cursor children are emptied by a queued changeCursor(null), which closes the old
            // cursor. The non-cursor types 8, 4, 7 and 9 are each cleared through their own queued
            // setter.
            final BaseAdapter adapter = adapters.get(type);
            if (adapter != null && adapter instanceof CursorAdapter) {
                mTaskQueue.enqueue(type, new SearchTask.TaskCallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void run() {
                        CursorAdapter cursorAdapter = (CursorAdapter) adapter;
                        cursorAdapter.changeCursor(null);
                    }
                });
            }
            // Online, settings and file sections are turned off instead of emptied.
            if (type == 8) {
                setOnlineEnabled(false);
            }
            if (type == 4) {
                setSettingsEnabled(false);
            }
            if (type == 7) {
                setFileSearchEnabled(false);
            }
            // The suggestion list is emptied by passing null for both the list and the keyword.
            if (type == 9) {
                mTaskQueue.enqueue(type, new SearchTask.TaskCallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void run() {
                        ((SuggestionAdapter) adapter).setSuggestions(null, null);
                    }
                });
            }
        }

        // 获取数据个数总和
        @Override
        public int getCount() {
            // Besides summing the child counts, this call rebuilds sectionStarts and sectionEnds,
            // so getSectionStart and getSectionEnd only stay current because the list calls
            // getCount.
            int c = 0;
            for (int type : SearchConstants.SEARCH_TYPES) {
                BaseAdapter adapter = adapters.get(type);
                if (adapter != null) {
                    c += adapter.getCount();
                    // 设置每项数据的开始位置
                    sectionStarts.put(type, c - adapter.getCount());
                    // 设置每项数据的结束位置
                    sectionEnds.put(type, c);
                }
            }
            return c;
        }

        @Override
        public Object getItem(int position) {
            // Rows are not exposed as items; clicks are routed through selectItem by position
            // instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        // 获取指定位置数据类型.
        @Override
        public int getItemViewType(int position) {
            // Returns the result type whose child contains the position, and -1 past the last row;
            // the same value serves as the section index.
            for (int type : SearchConstants.SEARCH_TYPES) {
                BaseAdapter adapter = adapters.get(type);
                if (adapter != null) {
                    if (position < adapter.getCount()) {
                        return type;
                    } else {
                        position -= adapter.getCount();
                    }
                }
            }
            return -1;
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // Unlike the other lookups, this one sums children by numeric key rather than
            // SEARCH_TYPES order, and stops before key 9. For example, sectionIndex 3 adds the
            // counts of types 0, 1 and 2.
            int pos = 0;
            for (int a = 0; a < sectionIndex && a < 9; a++) {
                BaseAdapter adapter = adapters.get(a);
                if (adapter != null) {
                    pos += adapter.getCount();
                }
            }
            return pos;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Each result type is its own section, so section boundaries fall where
            // getItemViewType changes.
            return getItemViewType(position);
        }

        @Override
        public Object[] getSections() {
            return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The child receives its local position after the earlier children's counts are
            // subtracted, together with the list's convertView.
            for (int type : SearchConstants.SEARCH_TYPES) {
                BaseAdapter adapter = adapters.get(type);
                if (adapter != null) {
                    if (position < adapter.getCount()) {
                        return adapter.getView(position, convertView, parent);
                    } else {
                        position -= adapter.getCount();
                    }
                }
            }
            return null;
        }

        @Override
        public int getViewTypeCount() {
            // Reports one view type per registered type key, including keys whose adapter is null.
            return adapters.size();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

            // The found-nothing text shows only when no queued task is pending, every child is
            // empty and a keyword is set, so it stays hidden while results are still on their way
            // and after clearSearch.
            if (mTaskQueue.isIdle() && getCount() == 0 && !SearchUtils.isEmpty(mKeyword)) {
                mFoundNothingText.setVisibility(View.VISIBLE);
            } else {
                mFoundNothingText.setVisibility(View.GONE);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Keeps the pinned header in step with the first visible row on every scroll.
            if (view instanceof AnimPinnedHeaderListView) {
                ((AnimPinnedHeaderListView) view).updatePinnedHeader(firstVisibleItem);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The keyboard is hidden as soon as the user starts dragging the list.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                hideKeyboard();
            }
        }

    }

    // 搜索动作监听
    public interface OnSearchActionListener {
        /**
         * Called after an online action click and after a list row is clicked.
         */
        void onAction();
    }

    /**
     * A handler to handle item selection in the search result
     * 在搜索结果中处理项目选择的处理程序
     */
    public interface SearchSelectionHandler {
        /**
         * params carries the clicked view id for online actions and 0 for list rows.
         */
        void onSelect(int position, int params);
        /**
         * dismissSelection asks this before it clears the handler.
         */
        boolean canDismiss();
    }
    private static final String TAG = "SearchFragment";
    // 图标动画
    private BlurController mAnimator = new BlurController();
    // 关键词
    private String mKeyword = null;
    // 已启用的搜索类型
    private Set<Integer> mEnabledTypes = new HashSet<Integer>();
    // 查找无结果
    private TextView mFoundNothingText;

    /**
     * The pinned-header list inside mFakeFoldableListView; it holds the header and footer space
     * views, so list positions are offset by getHeaderViewsCount.
     */
    private AnimPinnedHeaderListView mAnimPinnedListView;
    private View mPinnedHeader;
    /**
     * Owns the result list and runs the fold and unfold animations over row ranges.
     */
    private AnimatedFakeFoldableListView mFakeFoldableListView;
    /**
     * The receiver created in onViewCreated is given this handler; any message re-runs the search
     * for the current keyword, unless the keyword was cleared.
     */
    private Handler mSearchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //当前搜索后 关键词还有值
            if (!SearchUtils.isEmpty(mKeyword)) {
                search(mKeyword);
            }
        }
    };
    // 搜索适配器
    private SearchAdapter mSearchAdapter;
    /**
     * Created in onCreate; every result type is loaded, restarted and destroyed through it, using
     * the type as the loader id.
     */
    private SearchLoaderManager mSearchLoader;
    // 网络搜索加载完成后处理事件
    private SearchLoaderManager.LoaderCallbacks<SearchResult> mOnlineLoaderCallbacks = new SearchLoaderManager.LoaderCallbacks<SearchResult>() {

        // Inside this anonymous class, onCreateLoader resolves to its own method below, not the
        // fragment's cursor method, so this always builds an OnlineSearchLoader.
        @Override
        public Loader createLoader(int id, Bundle args) {
            return onCreateLoader(id, args);
        }

        @Override
        public void onLoaderReset(Loader<SearchResult> loader) {
            Logger.info(TAG, "onLoaderReset loader is " + loader);
            mSearchAdapter.setSearchResult(null);
        }

        @Override
        public void onLoadFinished(Loader<SearchResult> loader, SearchResult result) {
            Logger.info(TAG, "onLoadFinished loader is " + loader);
            // A result without data and a null result both reach the adapter as null.
            if (result != null && result.data == null) {
                mSearchAdapter.setSearchResult(null);
            } else {
                mSearchAdapter.setSearchResult(result);
            }
        }

        public AsyncTaskLoader<SearchResult> onCreateLoader(int id, Bundle args) {
            // The loader captures mKeyword when it is created, so restartLoader after a keyword
            // change picks up the new one.
            return new OnlineSearchLoader(getActivity(), mKeyword);
        }
    };
    // 设置加载完成时处理事件
    private SearchLoaderManager.LoaderCallbacks<ArrayList<SettingItem>> mSettingsLoaderCallbacks = new SearchLoaderManager.LoaderCallbacks<ArrayList<SettingItem>>() {
        @Override
        public Loader<ArrayList<SettingItem>> createLoader(int id, Bundle args) {
            // Settings search has its own loader type, keyed by the keyword current when the
            // loader is built.
            return new SettingsSearchLoader(getActivity(), mKeyword);
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<SettingItem>> loader) {
            Logger.info(TAG, "onLoaderReset loader is " + loader);
            mSearchAdapter.setSettingsResults(null);
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<SettingItem>> loader, ArrayList<SettingItem> settingItems) {
            Logger.info(TAG, "onLoadFinished loader is " + loader);
            // Passed through the type 4 queue, so a result for an older keyword can be dropped by
            // cancelAll.
            mSearchAdapter.setSettingsResults(settingItems);
        }
    };

    // 搜索建议项目加载完成后处理事件
    private SearchLoaderManager.LoaderCallbacks<ArrayList<SuggestionItem>> mSuggestionLoaderCallbacks = new SearchLoaderManager.LoaderCallbacks<ArrayList<SuggestionItem>>() {

        @Override
        public Loader<ArrayList<SuggestionItem>> createLoader(int id, Bundle args) {
            // Suggestions are loaded for the keyword current when the loader is built.
            return new SuggestionLoader(getActivity(), mKeyword);
        }

        @Override
        public void onLoaderReset(Loader<ArrayList<SuggestionItem>> loader) {
            Logger.info(TAG, "onLoaderReset loader is " + loader);
            mSearchAdapter.setSuggestions(null);
        }

        @Override
        public void onLoadFinished(Loader<ArrayList<SuggestionItem>> loader, ArrayList<SuggestionItem> items) {
            Logger.info(TAG, "onLoadFinished loader is " + loader);
            // Passed through the type 9 queue like the other non-cursor results.
            mSearchAdapter.setSuggestions(items);
        }

    };
    // 列表项目点击事件
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The header and footer space views carry the tag "space", so clicks on them are
            // ignored; a row view without a tag would throw here.
            if (view.getTag().equals("space")) {
                return;
            }

            // Header views are subtracted so selectItem receives a position counted over result
            // rows only.
            mSearchAdapter.selectItem(position - mAnimPinnedListView.getHeaderViewsCount());

            if (mActionListener != null) {
                mActionListener.onAction();
            }

        }
    };
    // 搜索事件监听
    private OnSearchActionListener mActionListener;
    // 搜索处理者
    private SearchSelectionHandler mSelectionHandler;
    // 搜索接收者
    private SearchingReceiver mSearchReceiver;

    // 判断type值是否可被搜索。
    private boolean isTypeEnabled(int type) {
        // Maps each type to its preference key. Type 9 is always enabled, type 8 is disabled
        // outright under restricted search, and any type without a key throws
        // IllegalArgumentException.
        String key = null;
        switch (type) {
            case 0:
                key = "pref_app";
                break;
            case 1:
                key = "pref_contacts";
                break;
            case 2:
                key = "pref_sms";
                break;
            case 3:
                key = "pref_music";
                break;
            case 4:
                key = "pref_settings";
                break;
            case 7:
                key = "pref_file";
                break;
            case 6:
                key = "pref_tips";
                break;
            case 5:
                key = "pref_note";
                break;
            case 8:
                key = "pref_store";
                if (LauncherEnvironmentManager.getInstance().isSearchRestricted()) {
                    // 不进行网络搜索
                    return false;
                }
                break;
            case 9:
                return true;
            default:
                break;
        }

        if (key == null) {
            throw new IllegalArgumentException("no such preference key!");
        }

        // Under restricted search with the default-off flag, a type counts only when its
        // preference was explicitly set to true; otherwise an unset preference means enabled.
        if (LauncherEnvironmentManager.getInstance().isSearchRestricted() && EnvironmentFlags.isDefaultOff()) {
            // 此时默认不启用
            return LauncherSettingsUtil.getBoolean(key, false);
        }
        return LauncherSettingsUtil.getBoolean(key, true);
    }

    // 根据类型创建对应的cursor加载器
    private Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Builds the cursor loader for a type id, or null for ids without a case, such as 4, 7, 8
        // and 9, whose loaders are built elsewhere or do not exist. Types 3, 5 and 6 call
        // replaceAll on mKeyword, so a keyword must be set first.
        Loader<Cursor> loader = null;
        StringBuilder selection = new StringBuilder();
        Uri contactsUri = null;
        String[] projection = null;

        switch (id) {
            case 0:
                // Reads title, intent and id from the workspace table of the current desktop,
                // limited to the listed item types outside container -111, in workspace order.
                projection = new String[] { "title", "intent", "_id" };
                // the launcher's items of the current desktop style (title, intent, container, place)
                contactsUri = app.workspace.table.TableManager.getCurrentWorkspaceTable().getUri();
                selection.append("itemType in(30,31,33,34)");
                selection.append(" and container != -111");
                loader = new AppSearchLoader(getActivity(), contactsUri, projection,
                        selection.toString(), null,
                        "container,screen,cellY,cellX",
                        mKeyword);
                break;
            case 1:
                // Contacts are queried through a search URI built from the normalized keyword,
                // which also becomes the loader's search key.
                String firstKey = SearchUtils.normalizeKeyword(mKeyword);
                Uri uri = SearchUtils.getContactsSearchUri(firstKey);
                projection = SearchUtils.getContactsProjection();
                loader = new KeywordCursorLoader(getActivity(), uri, projection, null, null,
                        "sort_key,indicate_phone_or_sim_contact", firstKey);
                break;
            case 2:
                // SMS search passes the raw keyword as the pattern query parameter of the combined
                // MMS/SMS search URI.
                loader = new SmsSearchLoader(getActivity(),
                        Telephony.MmsSms.SEARCH_URI.buildUpon().appendQueryParameter("pattern", mKeyword).build(),
                        null,
                        null,
                        null,
                        null,
                        mKeyword);
                break;
            case 3:
                String[] cols = new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media._ID };
                // Single quotes are doubled because the keyword is spliced into SQL text; for
                // example, rock'n becomes rock''n. Spaces are stripped from title and artist
                // before the LIKE match, so a spaced title still matches an unspaced keyword.
                String sgText = mKeyword.replaceAll("'", "''");
                selection.append("REPLACE(").append(MediaStore.Audio.Media.TITLE).append(" ,' ', ''")  // 不能搜索空格“ ”
                        .append(") like '%").append(sgText).append("%'")
                        .append(" or REPLACE(").append(MediaStore.Audio.Media.ARTIST).append(" ,' ', ''")
                        .append(") like '%").append(sgText).append("%'");
                loader = new KeywordCursorLoader(getActivity(), SearchConstants.AUDIO_URI, cols, selection.toString(), null,
                        MediaStore.Audio.Media.TITLE_KEY, sgText);
                break;
            case 5:
                // Notes match on their tag-free content with spaces removed, excluding rows with
                // dirty 2 or encrypted rows, newest first.
                selection.append("dirty").append("!=2").append(" and isEncrypted==0")
                        .append(" AND REPLACE(content_no_tag ,' ', '') like '%" + mKeyword.replaceAll("'", "''") + "%'");
                loader = new KeywordCursorLoader(getActivity(), SearchConstants.NOTES_URI, new String[] { "_id", "content_no_tag" }, selection.toString(), null, "date desc", mKeyword);
                break;
            case 6:
                // The tips query has no selection, so the escaped keyword travels only as the
                // single selection argument.
                String keywordType = mKeyword.replaceAll("'", "''");
                loader = new KeywordCursorLoader(getActivity(), SearchConstants.TIPS_URI, null, null,
                        new String[] { keywordType }, null, mKeyword);
                break;
            case 100:
                // Reads phone number rows from the contacts view_data table; deliverCursor never
                // hands id 100 results to an adapter.
                contactsUri = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "view_data");
                projection = new String[] { "data1", "data4", "display_name" };
                loader = new CursorLoader(getActivity(), contactsUri, projection,
                        "mimetype is vnd.android.cursor.item/phone_v2", null, null);
                break;
            default:
                break;
        }
        return loader;
    }

    // 播放图标动画。
    private void animateIcon(int interval) {
        // Picks the animation parameters from the configured icon animation style, checking
        // primary, secondary and tertiary in that order, and passes the interval through
        // unchanged.
        if (LauncherEnvironmentManager.getInstance().getIconAnimConfig().isPrimaryStyle()) {
            mAnimator
                    .start(interval, 1794, 7681, 525,
                            781, 7168);
        } else if (LauncherEnvironmentManager.getInstance().getIconAnimConfig().isSecondaryStyle()) {
            mAnimator.start(interval, 1086324736, 1, 1082130432,
                    1800, 1090519040, 2);

        } else if (LauncherEnvironmentManager.getInstance().getIconAnimConfig().isTertiaryStyle()) {
            mAnimator.start(interval, 1086324736, 1, 1082138624,
                    3, 1082138880, 2);
        } else {
            // Any other style uses the short parameter form.
            mAnimator.start(interval, 529);
        }
    }

    // 搜索条件发生变化,重新加载对应的搜索结果展示
    private void reloadResults() {
        // Search mode is reported off before the types are reloaded.
        DataReportManager.getInstance(getActivity()).setSearchMode(false);
        // 依次加载结果.
        for (int entry : SearchConstants.SEARCH_TYPES) {
            // The enabled check runs again for every type on each search, so preference or
            // restriction changes apply on the next keyword; disabled types are cleared and
            // dropped from mEnabledTypes.
            if (isTypeEnabled(entry)) {
                mEnabledTypes.add(entry);
                loadType(entry, mKeyword);
            } else {
                mSearchAdapter.clearType(entry);
                mEnabledTypes.remove(entry);
            }
        }
    }

    @Override
    public Loader<Cursor> createLoader(int id, Bundle args) {
        // Cursor loaders use the fragment itself as callbacks, so this delegates to the fragment's
        // private onCreateLoader.
        return onCreateLoader(id, args);
    }

    // 清除搜索结果
    public void clearSearch() {
        // The keyword is cleared first so notifyDataSetChanged keeps the found-nothing text
        // hidden. Pending tasks are then cancelled, which closes undelivered cursors, before the
        // clearing tasks below are queued.
        mKeyword = null;
        mSearchAdapter.mTaskQueue.cancelAll();
        for (int type : SearchConstants.SEARCH_TYPES) {
            // A suggestion or online loader still running is flagged inactive through its static
            // field before its loader is destroyed.
            if (type == 9 && SuggestionLoader.sLoading) {
                SuggestionLoader.sActive = false;
            } else if (type == 8 && OnlineSearchLoader.sLoading) {
                OnlineSearchLoader.sActive = false;
            }
            mSearchLoader.destroyLoader(type);
            mSearchAdapter.clearType(type);
        }
    }

    // 加载数据
    public void loadType(int type, String keyword) {
        // The keyword is put into the bundle, but the loaders shown read mKeyword when they are
        // built.
        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyword);
        SearchLoaderManager.LoaderCallbacks<?> callbacks = this;
        SearchLoaderManager manager = mSearchLoader;
        // Online search needs READ_PHONE_STATE; without it the section is cleared and no loader
        // starts.
        if (type == 8) {
            // 网络搜索需要电话状态权限
            if (!PermissionUtils.hasPermission(getActivity(), android.Manifest.permission.READ_PHONE_STATE)) {
                mSearchAdapter.clearType(type);
                return;
            }
            mSearchAdapter.setOnlineEnabled(true);
            callbacks = mOnlineLoaderCallbacks;
        } else if (type == 4) {
            mSearchAdapter.setSettingsEnabled(true);
            callbacks = mSettingsLoaderCallbacks;
        } else if (type == 7) {
            boolean result = PermissionUtils.hasPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE);
            if (result) {
                mSearchAdapter.setFileSearchEnabled(true);
            } else {
                mSearchAdapter.setFileSearchEnabled(false);
            }
            return;
        } else if (type == 9) {
            // The suggestion loader restarts with its own callbacks, and a task that empties the
            // current suggestion list is queued.
            manager.restartLoader(type, bundle, mSuggestionLoaderCallbacks);
            mSearchAdapter.setSuggestions(null);
            return;
        } else if (type == 1) {
            // 联系人权限
            if (!PermissionUtils.hasPermission(getActivity(), android.Manifest.permission.READ_CONTACTS)) {
                mSearchAdapter.clearType(type);
                return;
            }
        } else if (type == 2) {
            // Sms权限
            if (!PermissionUtils.hasPermission(getActivity(), android.Manifest.permission.READ_SMS)) {
                mSearchAdapter.clearType(type);
                return;
            }
        } else if (type == 3) {
            // Music权限
            if (!PermissionUtils.hasPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                mSearchAdapter.clearType(type);
                return;
            }
        }
        // Restarting rather than initialising makes the loader rebuild with the current keyword.
        manager.restartLoader(type, bundle, callbacks);
    }

    // 搜索界面Fragment对应的loader重置时处理事件
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Logger.info(TAG, "onLoaderReset loader is " + loader);
        // A reset cursor loader empties its section via clearType, keyed by the loader id.
        mSearchAdapter.clearType(loader.getId());
    }

    // 搜索界面Fragment对应的loader加载完成时处理事件
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Logger.info(TAG, "onLoadFinished loader is " + loader);
        // The cursor is delivered together with the keyword current at delivery time, not the one
        // the loader was started with.
        mSearchAdapter.deliverCursor(loader, cursor, mKeyword);
    }

    // 设置搜索动作监听器
    public void setActionListener(OnSearchActionListener listener) {
        // Only one listener is kept; a later call replaces it.
        mActionListener = listener;
    }

    /**
     * The icon animation starts first, then pending tasks for the old keyword are cancelled before
     * every type is reloaded, so late results from a previous search are not shown.
     */
    public void search(String keyword) {
        animateIcon(1000);
        mKeyword = keyword;

        // 取消所有搜索任务
        mSearchAdapter.mTaskQueue.cancelAll();

        // 重新加载结果
        reloadResults();
    }

    // 询问当前选择处理者能否关闭,并清除它。
    public boolean dismissSelection() {
        // The handler is cleared whether or not it reports it can be dismissed; with no handler
        // the result is false.
        boolean result = false;
        if (mSelectionHandler != null) {
            result = mSelectionHandler.canDismiss();
        }
        mSelectionHandler = null;
        return result;
    }

    /** The search overlay has finished hiding: no results are kept and the next search starts at the top of the list. */
    public void onSearchHidden() {
        clearSearch();
        if (mAnimPinnedListView != null) {
            mAnimPinnedListView.setSelection(0);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The loader manager is created here, before any view exists, and is used from then on by
        // loadType and clearSearch.
        super.onCreate(savedInstanceState);
        // 创建加载管理器
        mSearchLoader = new SearchLoaderManager("SearchFragment", getActivity(), true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; the list and adapters are wired in onViewCreated.
        return inflater.inflate(R.layout.search_fragment, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The online section is refreshed before the superclass resume runs.
     */
    @Override
    public void onResume() {
        // 刷新在线搜索界面
        mSearchAdapter.refreshOnline();
        super.onResume();
    }

    /**
     * The receiver created in onViewCreated is registered on every start and unregistered in
     * onStop.
     */
    @Override
    public void onStart() {
        // 注册接收者
        mSearchReceiver.register();
        super.onStart();
    }

    /**
     * Leaving the screen drops the keyword, cancels pending tasks and destroys every loader, so
     * nothing keeps loading in the background.
     */
    @Override
    public void onStop() {
        // 退出搜索界面后,不再进行搜索加载.
        clearSearch();
        // 解注册接收者
        mSearchReceiver.unregister();
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The pinned-header list is obtained from the animated container, so both fields refer to
        // the same list.
        mFakeFoldableListView = (AnimatedFakeFoldableListView) view.findViewById(R.id.result_list);
        mAnimPinnedListView = (AnimPinnedHeaderListView) mFakeFoldableListView.getListView();
        mFoundNothingText = (TextView) view.findViewById(R.id.found_nothing);
        // 创建列表头和列表尾空白项目
        View headerView = new View(getActivity());
        // The header and footer spacers are tagged "space" so the item click listener ignores
        // them; each gets its height from a dimension resource.
        headerView.setTag("space");
        View footerView = new View(getActivity());
        footerView.setTag("space");
        AbsListView.LayoutParams headerlp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.list_view_header_space_height));
        AbsListView.LayoutParams footerlp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.list_view_footer_space_height));
        headerView.setLayoutParams(headerlp);
        footerView.setLayoutParams(footerlp);
        mAnimPinnedListView.addHeaderView(headerView);
        mAnimPinnedListView.addFooterView(footerView);
        // 设置列表适配器
        mSearchAdapter = new SearchAdapter();
        mAnimPinnedListView.setAdapter(mSearchAdapter);
        // 设置点击监听
        mAnimPinnedListView.setOnItemClickListener(mItemClickListener);
        // 设置滚动监听
        mAnimPinnedListView.setOnScrollListener(mSearchAdapter);
        // 设置列表头视图
        getResources().getDimensionPixelSize(R.dimen.list_item_header_height);
        // One header view is shared by the list and the animation container, so
        // configurePinnedHeader's changes show in both.
        mPinnedHeader = getActivity().getLayoutInflater().inflate(R.layout.list_item_view_header, mAnimPinnedListView, false);
        mAnimPinnedListView.setPinnedHeaderView(mPinnedHeader);
        mFakeFoldableListView.setPinnedHeaderView(mPinnedHeader);
        // 创建接收者
        mSearchReceiver = new SearchingReceiver(getActivity(), mSearchHandler);
        SearchLoaderManager.setActive(true);
    }
}
