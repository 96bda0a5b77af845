package app.settingsindex;

/**
 * 搜索提供器基类
 */
public abstract class BaseSearchIndexProvider2 implements SearchIndexProvider {
}
