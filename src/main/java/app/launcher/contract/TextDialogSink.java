package app.launcher.contract;

/**
 * Dialog that shows text and can be changed while it is open.
 */
public interface TextDialogSink {
    /**
     * 显示对话框
     */
    void showDialog();

    /**
     * 更新文本
     *
     * @param text  要设置的文本
     */
    void setMessage(String text);

    /**
     * 关闭对话框
     */
    void dismissDialog();

    /**
     * 设置标题和内容
     *
     * @param title   标题
     * @param content 内容
     */
    void setTitleAndMessage(String title, String content);

    /**
     * 设置对话框是否可取消
     */
    void setCancelable(boolean cancel);

    /**
     * 设置图标
     *
     * @param state  图标状态
     */
    void setIcon(int state);

    /**
     * Called once the dialog has been shown.
     */
    void onDialogShown();
}
