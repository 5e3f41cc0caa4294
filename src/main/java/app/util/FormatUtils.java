/*
 * Formats numbers for display with DecimalFormat, whose decimal separator follows the default
 * locale: distances in km with up to one decimal and sizes in MB with up to two.
 */
package app.util;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 常见格式处理工具类
 */
public class FormatUtils {

    /**
     * 转换字符串列表为字符串数组
     *
     * @param values 字符串列表
     * @return 字符串数组
     */
    public static String[] toStringArray(List<String> values) {
        return values.toArray(new String[0]);
    }

    /**
     * 格式化距离数值
     *
     * @param distance 距离
     * @return 格式化后的数值
     */
    public static String formatDistance(int distance) {
        // distance is in metres: 1530 gives "1.5km" and 2000 gives "2km", because "#" drops a
        // trailing zero.
        String formatted = new DecimalFormat("#.#").format(distance / 1000.0D);
        return StringUtils.format("%skm", formatted);
    }

    public static String formatFileSize(long fileSize) {
        // Divides bytes by 1048576 (2^20): 1572864 gives "1.5MB".
        String formatted = new DecimalFormat("#.##").format(fileSize / 1048576.0D);
        return StringUtils.format("%sMB", formatted);
    }
}
