package app.autopilot;

/**
 * 数据读取接口
 */
public interface ConfigReader {

    /**
     * 读取指定路径下的值（布尔）
     * @param keyPath 路径
     * @param defaultValue 默认值
     * @return 布尔样式的数据
     */
    boolean getBoolean(String keyPath, final boolean defaultValue);


    /**
     * 读取指定路径下的值（字符串）
     * @param keyPath 路径
     * @param defaultValue 默认值
     * @return 字符串
     */
    String getString(String keyPath, final String defaultValue);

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
    double getDouble(String keyPath, final double defaultValue);
}
