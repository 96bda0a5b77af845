/*
 * Holds a table of widget replacement rules built once in the static initializer. Each rule maps
 * an ordered list of provider ComponentNames to replace onto a list of replacement providers, with
 * an optional order weight. getMatchedReplaceRules collects every rule whose old list equals the
 * given list element by element. pickLowestOrderRule chooses among those hits the one with the
 * smallest order. Hits keep table order and the picker needs a strictly lower order to switch, so
 * the sequence of the static block decides ties.
 */
package launcher.widget.replace;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.List;

import log2.Logger;

/**
 * 负责把规则处理为一组列表
 *
 */
public class ReplaceWidgetsRuleConfig {

    /**
     * replaceRules is the table getMatchedReplaceRules reads; it is public, static and mutable, so
     * any change made at runtime affects every later match.
     */
    public static List<ReplaceRule> replaceRules = new ArrayList<ReplaceRule>();
    public static List<ReplaceRule> replaceRulesBackup = new ArrayList<ReplaceRule>();

    /**
     * These are the provider components the rules refer to; matching compares them with
     * ComponentName.equals, which checks package and class name.
     */
    public static final ComponentName doubleTimezoneClockProvider = new ComponentName("com.vivo.doubletimezoneclock",
            "com.vivo.doubletimezoneclock.DoubleTimezoneClockWidgetProvider");
    public static final ComponentName doubleTimezoneClockProviderNew = new ComponentName("com.vivo.doubletimezoneclock",
            "com.vivo.doubletimezoneclock.DoubleTimezoneClockWidgetProviderNew");
    public static final ComponentName doubleTimezoneClockProviderYing = new ComponentName("com.vivo.doubletimezoneclock",
            "com.vivo.doubletimezoneclock.DoubleTimezoneClockWidgetProviderYing");
    public static final ComponentName doubleTimezoneClockProviderPureSearch = new ComponentName(
            "com.vivo.doubletimezoneclock", "com.vivo.doubletimezoneclock.DoubleTimezoneClockWidgetProviderPureSearch");
    public static final ComponentName pureSearchProvider = new ComponentName("com.vivo.puresearch",
            "com.vivo.puresearch.AppWidgetProviderPureSearch");
    public static final ComponentName doubleTimezoneClockProviderYingSearch = new ComponentName(
            "com.vivo.doubletimezoneclock", "com.vivo.doubletimezoneclock.DoubleTimezoneClockWidgetProviderYingSearch");
    public static final ComponentName doubleTimezoneClockProviderDefault = new ComponentName(
            "com.vivo.doubletimezoneclock", "com.vivo.doubletimezoneclock.DoubleTimezoneClockWidgetProviderDefaultWidget");
    public static final ComponentName doubleTimezoneClockProviderFor1821 = new ComponentName(
            "com.vivo.doubletimezoneclock", "com.vivo.doubletimezoneclock.DoubleTimezoneClockWidgetProviderFor1821");
    public static final ComponentName dreamNoteWidget = new ComponentName("com.vivo.dream.note",
            "com.vivo.dream.note.VivoDreamNoteApp");
    public static final ComponentName notesExhibitionWidget = new ComponentName("com.android.notes",
            "com.android.notes.appwidget.ExhibitionAppWidgetProvider");
    public static final ComponentName dreamWeatherWidget = new ComponentName("com.vivo.dream.weather",
            "com.vivo.dream.weather.VivoDreamWeatherApp");

    static {

        // rule7OldWidget and rule7NewWidget are scratch lists reused for every rule. Each rule
        // gets fresh ArrayList copies, because storing the scratch lists themselves would let the
        // next clear() empty every rule built so far.
        List<ComponentName> rule7OldWidget = new ArrayList<ComponentName>();
        List<ComponentName> rule7NewWidget = new ArrayList<ComponentName>();
        rule7OldWidget.clear();
        rule7NewWidget.clear();

        rule7OldWidget.add(dreamNoteWidget);
        rule7NewWidget.add(notesExhibitionWidget);
        replaceRules.add(new ReplaceRule(new ArrayList<ComponentName>(rule7OldWidget),
                new ArrayList<ComponentName>(rule7NewWidget)));

        rule7OldWidget.clear();
        rule7NewWidget.clear();
        rule7OldWidget.add(doubleTimezoneClockProvider);
        rule7NewWidget.add(doubleTimezoneClockProviderDefault);
        replaceRules.add(new ReplaceRule(new ArrayList<ComponentName>(rule7OldWidget),
                new ArrayList<ComponentName>(rule7NewWidget)));

        rule7OldWidget.clear();
        rule7NewWidget.clear();
        // Eight rules take doubleTimezoneClockProviderNew alone, with orders 11, 12, 10, 10, 10,
        // 10, 11 and -1. A check list holding only that provider hits all eight, and
        // pickLowestOrderRule returns the last one, which replaces it with
        // doubleTimezoneClockProviderFor1821.
        rule7OldWidget.add(doubleTimezoneClockProviderNew);
        rule7NewWidget.add(doubleTimezoneClockProviderYingSearch);
        // Rules given an explicit order are weighted; rules built with the two-argument
        // constructor keep order -1 and so win over any of them in pickLowestOrderRule.
        replaceRules.add(new ReplaceRule(new ArrayList<ComponentName>(rule7OldWidget), new ArrayList<ComponentName>(
                rule7NewWidget), 11));

        rule7OldWidget.clear();
        rule7NewWidget.clear();
        rule7OldWidget.add(doubleTimezoneClockProviderNew);
        rule7NewWidget.add(doubleTimezoneClockProviderYing);
        replaceRules.add(new ReplaceRule(new ArrayList<ComponentName>(rule7OldWidget), new ArrayList<ComponentName>(
                rule7NewWidget), 12));

        rule7OldWidget.clear();
        rule7NewWidget.clear();
        rule7OldWidget.add(doubleTimezoneClockProviderNew);
        // A replacement list can hold several providers, and getReplacementWidgets returns them in
        // the order they are added here.
        rule7NewWidget.add(doubleTimezoneClockProviderPureSearch);
        rule7NewWidget.add(doubleTimezoneClockProviderYing);
        replaceRules.add(new ReplaceRule(new ArrayList<ComponentName>(rule7OldWidget), new ArrayList<ComponentName>(
                rule7NewWidget), 10));

        rule7OldWidget.clear();
        rule7NewWidget.clear();
        rule7OldWidget.add(doubleTimezoneClockProviderNew);
        rule7NewWidget.add(pureSearchProvider);
        rule7NewWidget.add(doubleTimezoneClockProviderYing);
        replaceRules.add(new ReplaceRule(new ArrayList<ComponentName>(rule7OldWidget), new ArrayList<ComponentName>(
                rule7NewWidget), 10));

        rule7OldWidget.clear();
        rule7NewWidget.clear();
        rule7OldWidget.add(doubleTimezoneClockProviderNew);
        rule7NewWidget.add(doubleTimezoneClockProviderDefault);
        rule7NewWidget.add(doubleTimezoneClockProviderPureSearch);
        replaceRules.add(new ReplaceRule(new ArrayList<ComponentName>(rule7OldWidget), new ArrayList<ComponentName>(
                rule7NewWidget), 10));

        rule7OldWidget.clear();
        rule7NewWidget.clear();
        rule7OldWidget.add(doubleTimezoneClockProviderNew);
        rule7NewWidget.add(doubleTimezoneClockProviderDefault);
        rule7NewWidget.add(pureSearchProvider);
        replaceRules.add(new ReplaceRule(new ArrayList<ComponentName>(rule7OldWidget), new ArrayList<ComponentName>(
                rule7NewWidget), 10));

        rule7OldWidget.clear();
        rule7NewWidget.clear();
        rule7OldWidget.add(doubleTimezoneClockProviderNew);
        rule7NewWidget.add(doubleTimezoneClockProviderDefault);
        replaceRules.add(new ReplaceRule(new ArrayList<ComponentName>(rule7OldWidget), new ArrayList<ComponentName>(
                rule7NewWidget), 11));

        rule7OldWidget.clear();
        rule7NewWidget.clear();
        rule7OldWidget.add(doubleTimezoneClockProviderNew);
        rule7NewWidget.add(doubleTimezoneClockProviderFor1821);
        replaceRules.add(new ReplaceRule(new ArrayList<ComponentName>(rule7OldWidget), new ArrayList<ComponentName>(
                rule7NewWidget)));

        rule7OldWidget.clear();
        rule7NewWidget.clear();
        // Six rules take doubleTimezoneClockProviderYingSearch alone, with orders -1, -1, 10, 10,
        // 11 and -1. The picker reaches this -1 rule first and later -1 rules are not strictly
        // lower, so it returns this one (Ying plus PureSearch).
        rule7OldWidget.add(doubleTimezoneClockProviderYingSearch);
        rule7NewWidget.add(doubleTimezoneClockProviderYing);
        rule7NewWidget.add(doubleTimezoneClockProviderPureSearch);
        replaceRules.add(new ReplaceRule(new ArrayList<ComponentName>(rule7OldWidget), new ArrayList<ComponentName>(
                rule7NewWidget)));

        rule7OldWidget.clear();
        rule7NewWidget.clear();
        rule7OldWidget.add(doubleTimezoneClockProviderYingSearch);
        rule7NewWidget.add(doubleTimezoneClockProviderYing);
        rule7NewWidget.add(pureSearchProvider);
        replaceRules.add(new ReplaceRule(new ArrayList<ComponentName>(rule7OldWidget), new ArrayList<ComponentName>(
                rule7NewWidget)));

        rule7OldWidget.clear();
        rule7NewWidget.clear();
        rule7OldWidget.add(doubleTimezoneClockProviderYingSearch);
        rule7NewWidget.add(doubleTimezoneClockProviderDefault);
        rule7NewWidget.add(doubleTimezoneClockProviderPureSearch);
        replaceRules.add(new ReplaceRule(new ArrayList<ComponentName>(rule7OldWidget), new ArrayList<ComponentName>(
                rule7NewWidget), 10));

        rule7OldWidget.clear();
        rule7NewWidget.clear();
        rule7OldWidget.add(doubleTimezoneClockProviderYingSearch);
        rule7NewWidget.add(doubleTimezoneClockProviderDefault);
        rule7NewWidget.add(pureSearchProvider);
        replaceRules.add(new ReplaceRule(new ArrayList<ComponentName>(rule7OldWidget), new ArrayList<ComponentName>(
                rule7NewWidget), 10));

        rule7OldWidget.clear();
        rule7NewWidget.clear();
        rule7OldWidget.add(doubleTimezoneClockProviderYingSearch);
        rule7NewWidget.add(doubleTimezoneClockProviderDefault);
        replaceRules.add(new ReplaceRule(new ArrayList<ComponentName>(rule7OldWidget), new ArrayList<ComponentName>(
                rule7NewWidget), 11));

        rule7OldWidget.clear();
        rule7NewWidget.clear();
        rule7OldWidget.add(doubleTimezoneClockProviderYingSearch);
        rule7NewWidget.add(doubleTimezoneClockProviderFor1821);
        replaceRules.add(new ReplaceRule(new ArrayList<ComponentName>(rule7OldWidget), new ArrayList<ComponentName>(
                rule7NewWidget)));

        rule7OldWidget.clear();
        rule7NewWidget.clear();
        // Both rules for doubleTimezoneClockProviderYing have order -1, so the first one,
        // replacing it with the default provider, is the one picked.
        rule7OldWidget.add(doubleTimezoneClockProviderYing);
        rule7NewWidget.add(doubleTimezoneClockProviderDefault);
        replaceRules.add(new ReplaceRule(new ArrayList<ComponentName>(rule7OldWidget), new ArrayList<ComponentName>(
                rule7NewWidget)));

        rule7OldWidget.clear();
        rule7NewWidget.clear();
        rule7OldWidget.add(doubleTimezoneClockProviderYing);
        rule7NewWidget.add(doubleTimezoneClockProviderFor1821);
        replaceRules.add(new ReplaceRule(new ArrayList<ComponentName>(rule7OldWidget), new ArrayList<ComponentName>(
                rule7NewWidget)));

        rule7OldWidget.clear();
        rule7NewWidget.clear();
        // The two doubleTimezoneClockProviderFor1821 rules also tie at -1, so the Ying replacement
        // listed first wins.
        rule7OldWidget.add(doubleTimezoneClockProviderFor1821);
        rule7NewWidget.add(doubleTimezoneClockProviderYing);
        replaceRules.add(new ReplaceRule(new ArrayList<ComponentName>(rule7OldWidget), new ArrayList<ComponentName>(
                rule7NewWidget)));

        rule7OldWidget.clear();
        rule7NewWidget.clear();
        rule7OldWidget.add(doubleTimezoneClockProviderFor1821);
        rule7NewWidget.add(doubleTimezoneClockProviderDefault);
        replaceRules.add(new ReplaceRule(new ArrayList<ComponentName>(rule7OldWidget), new ArrayList<ComponentName>(
                rule7NewWidget)));

        rule7OldWidget.clear();
        rule7NewWidget.clear();
        // The only rule for doubleTimezoneClockProviderPureSearch, so matching it alone always
        // yields pureSearchProvider.
        rule7OldWidget.add(doubleTimezoneClockProviderPureSearch);
        rule7NewWidget.add(pureSearchProvider);
        replaceRules.add(new ReplaceRule(new ArrayList<ComponentName>(rule7OldWidget), new ArrayList<ComponentName>(
                rule7NewWidget)));
    }

    /**
     * A single rule. The old list must equal a checked list in length, content and order; the new
     * list is handed back as the replacement; and order ranks competing hits, lowest first.
     */
    public static class ReplaceRule {

        public List<ComponentName> needReplacedWidgets;
        public List<ComponentName> replacementWidgets;
        /**
         * Stays -1 unless the three-argument constructor sets it.
         */
        public int order = -1;

        //不带权重的普规
        public ReplaceRule(List<ComponentName> needReplacedWidgets, List<ComponentName> replacementWidgets) {
            // The lists are stored by reference, so a caller must not reuse them afterwards; the
            // static initializer passes fresh copies for this reason.
            this.needReplacedWidgets = needReplacedWidgets;
            this.replacementWidgets = replacementWidgets;
        }

        //带权重的规则
        public ReplaceRule(List<ComponentName> needReplacedWidgets, List<ComponentName> replacementWidgets, int order) {
            this.needReplacedWidgets = needReplacedWidgets;
            this.replacementWidgets = replacementWidgets;
            this.order = order;
        }

        public List<ComponentName> getNeedReplacedWidgets() {
            return needReplacedWidgets;
        }

        public int getOrder() {
            return order;
        }

        public List<ComponentName> getReplacementWidgets() {
            return replacementWidgets;
        }

        @Override
        public String toString() {
            // Builds a debug string from both component lists, skipping null entries.
            String string = "needReplacedWidgets:/n";
            if (needReplacedWidgets != null) {
                for (ComponentName needReplacedWidget : needReplacedWidgets) {
                    if (needReplacedWidget != null) {
                        string += " | " + needReplacedWidget.toString();
                    }
                }
            }
            string += "/nneedReplacedWidgets:/n";
            if (replacementWidgets != null) {
                for (ComponentName replacementWidget : replacementWidgets) {
                    if (replacementWidget != null) {
                        string += " | " + replacementWidget.toString();
                    }
                }
            }
            return string;
        }

    }

    /** 获取符合条件的实际替换规则；数量不同的规则不视为命中 */
    public static List<ReplaceRule> getMatchedReplaceRules(List<ComponentName> checkWidgetsComponentName) {
        // Stays null unless some rule hits, so callers get null rather than an empty list both for
        // bad input and for no match.
        List<ReplaceRule> matchedWidgets = null;
        boolean isRuleHit;
        if (checkWidgetsComponentName != null && checkWidgetsComponentName.size() > 0) {
            if (replaceRules != null && replaceRules.size() > 0) {
                List<ComponentName> needReplacedWidgets;
                new ArrayList<ComponentName>();
                // Every rule in the table is checked and all hits are collected in table order; a
                // rule whose old list is null or empty is skipped.
                for (ReplaceRule replaceRule : replaceRules) {
                    needReplacedWidgets = replaceRule.getNeedReplacedWidgets();
                    if (needReplacedWidgets != null && needReplacedWidgets.size() > 0) {
                        isRuleHit = needReplacedWidgets.size() == checkWidgetsComponentName.size();
                        // Element-wise comparison happens only when the lengths are equal. Rules
                        // of a different length are always rejected.
                        if (needReplacedWidgets.size() == checkWidgetsComponentName.size()) {
                            for (int i = 0; i < checkWidgetsComponentName.size(); i++) {
                                // The comparison is by position, so a check list [A, B] does not
                                // match a rule listing [B, A].
                                if (!needReplacedWidgets.get(i).equals(checkWidgetsComponentName.get(i))) {
                                    isRuleHit = false;
                                    break;
                                }
                            }
                        }
                        if (isRuleHit) {
                            if (matchedWidgets == null) {
                                matchedWidgets = new ArrayList<ReplaceRule>();
                            }
                            matchedWidgets.add(replaceRule);
                        }
                    }
                }
            } else {
                Logger.debug("Launcher.UpgradeReplaceWidgetsRuleConfig",
                        "getMatchedReplaceToWidgets,but sReplaceRuleList is null!");
                return null;
            }
        } else {
            Logger.debug("Launcher.UpgradeReplaceWidgetsRuleConfig",
                    "getMatchedReplaceToWidgets,but checkWidgetsComponentName is null!");
            return null;
        }
        return matchedWidgets;
    }

    /** 获取要替换小工具中最小级的规则 */
    public static ReplaceRule pickLowestOrderRule(List<ReplaceRule> hitRulesList) {
        // Starts from the first hit and switches only on a strictly smaller order, so the earliest
        // of equal-order rules wins. Null entries are passed over, and a null first entry is
        // replaced by the next element. For orders [11, 10, 10, -1] it takes 10 at index 1, keeps
        // it at index 2, and ends with -1. A null or empty list gives null.
        ReplaceRule rule = null;
        if (hitRulesList != null && hitRulesList.size() > 0) {
            rule = hitRulesList.get(0);
            if (hitRulesList.size() > 1) {
                for (int i = 1; i < hitRulesList.size(); i++) {
                    if (rule == null) {
                        rule = hitRulesList.get(i);
                    } else {
                        if (hitRulesList.get(i) != null && hitRulesList.get(i).getOrder() < rule.getOrder()) {
                            rule = hitRulesList.get(i);
                        }
                    }
                }
            }
        }
        return rule;
    }
}
