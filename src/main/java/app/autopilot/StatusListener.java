/*
 * Callback interface with an onValue(String) call per key path and attribute, and an onFinish
 * notification.
 */
package app.autopilot;

/**
 * 状态监听接口
 */
public interface StatusListener {
    void onValue(String keyPathAndAttr);

    void onFinish();
}
