package app.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数值处理工具类
 */
public class NumberUtils {

    /**
     * Rounds half up to the given number of decimals.
     */
    public static double round(double value, int scale) {
        // Going through Double.toString rounds the digits as printed, so round(2.675, 2) gives
        // 2.68.
        return new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }
}
