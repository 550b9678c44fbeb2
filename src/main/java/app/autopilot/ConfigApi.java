package app.autopilot;

/**
 * 主要接口
 *
 */
public interface ConfigApi {
    /**
     * 添加一个“配置 ready”的回调
     * @param callback 实现的回调接口
     */
    void addCallback(ConfigReadyCallback callback);

    /**
     * 读取指定路径下的成员配置
     * @param keyPath 路径
     * @return 配置读取接口
     */
    ConfigReader getMembers(String keyPath);

    /**
     * Returns a ConfigStatus that describes the current configuration state.
     */
    ConfigStatus getStatus();


    void logEvent(String eventName);

    /**
     * “配置 ready”的回调接口
     */
    interface ConfigReadyCallback {
        /**
         * 配置已可用的回调接口
         */
        void onReady();
    }

    /**
     * 读取指定路径下的值（布尔）
     * @param keyPath 路径
     * @param defaultValue 默认值
     * @return 布尔样式的数据
     */
    boolean getBoolean(String keyPath, boolean defaultValue);


    /**
     * 读取指定路径下的值（字符串）
     * @param keyPath 路径
     * @param defaultValue 默认值
     * @return 字符串
     */
    String getString(String keyPath, String defaultValue);

    /**
     * 获取指定路径的资源信息
     * @param keyPath 路径
     * @return 资源信息
     */
    ResourceInfo getResource(String keyPath);


    /**
     * 读取指定路径下的值（double）
     * @param keyPath 路径
     * @param defaultValue 默认值
     * @return double类型的值
     */
    double getDouble(String keyPath, double defaultValue);
}
