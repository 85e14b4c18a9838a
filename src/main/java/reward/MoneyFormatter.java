/*
 * Static helpers for reward screens. They format money to two decimals with half-up rounding, cut
 * a seconds timestamp down to minutes, copy an object's non-null declared fields into a map, and
 * flip an arrow image. The one-line methods at the end pass their arguments straight to these, so
 * each behavior lives in one method.
 */
package reward;

import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import timber.log.Timber;

public class MoneyFormatter {

    public static String formatAmount(String amount) {
        String format = "0.00";
        // Logs the raw input at debug level through Timber under a fixed tag.
        Timber.tag("tttt").d("传入的值：%s", amount);
        try {
            // BigDecimal keeps the decimal text exact, so "2.345" rounds half up to "2.35" with no
            // binary float error, and "7" gives "7.00". Input it cannot parse, such as "12a",
            // lands in the catch and returns the default "0.00".
            BigDecimal money = new BigDecimal(amount);
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
            format = decimalFormat.format(money);
        }catch (Exception e){
        }
        return format;
    }


    public static String formatAmountDecimal(BigDecimal money){
        String format = "0.00";
        try {
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
            // Any exception thrown while formatting is caught, and the default "0.00" is returned.
            format = decimalFormat.format(money);
        }catch (Exception ignored){
        }
        return format;
    }


    public static String formatDateMinutes(String dateStr) {
        // 定义输入日期时间格式的模式
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

        // 定义输出日期时间格式的模式
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

        // Text that matches the input pattern from its start loses only its seconds field.
        // Unparsable text returns an empty string, and only ParseException is caught, so other
        // exceptions reach the caller.
        try {
            // 将字符串解析为 Date 对象
            Date date = inputFormat.parse(dateStr);

            // 将 Date 对象格式化为输出格式的字符串
            return outputFormat.format(Objects.requireNonNull(date));
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }



    /**
     * Reads the declared fields of the runtime class only, static ones included, so inherited
     * fields are absent. Map order follows getDeclaredFields, which returns fields in no fixed
     * order.
     */
    public static Map<String, Object> objectToMap(Object object) throws IllegalAccessException {
        Map<String, Object> map = new LinkedHashMap<>();

        // 获取对象的 Class 对象
        Class<?> clazz = object.getClass();
        // Prints the runtime class to standard output on every call.
        System.out.println(clazz);
        // 获取对象的所有字段
        Field[] fields = clazz.getDeclaredFields();

        for (Field field : fields) {
            // 设置字段可访问性
            field.setAccessible(true);

            // 获取字段名和字段值
            String fieldName = field.getName();
            // Fields whose value is null are skipped, so the map holds no null values.
            Object fieldValue = field.get(object);

            // 若字段值不为 null，则添加到 Map 中
            if (fieldValue != null) {
                map.put(fieldName, fieldValue);
            }
        }

        return map;
    }

    public static void flipImage(ImageView imageView,boolean isExpand){
        // The pivot comes from the current view size; before layout both sizes are 0, and the
        // rotation turns about the top-left corner.
        final float centerX = imageView.getWidth() / 2.0f;
        final float centerY = imageView.getHeight() / 2.0f;

        // 创建一个旋转动画，从180度到360度或从0度到180度
        RotateAnimation rotateAnimation;
        // Expanding turns from 180 to 360, which looks like 0, and collapsing turns from 0 to 180.
        // setFillAfter keeps the final angle after the 100 ms run, so the arrow stays where it
        // ended.
        if (isExpand) {
            rotateAnimation = new RotateAnimation(180, 360, centerX, centerY);
        } else {
            rotateAnimation = new RotateAnimation(0, 180, centerX, centerY);
        }

        // 设置动画时长和保持状态
        rotateAnimation.setDuration(100);
        rotateAnimation.setFillAfter(true);

        // 开始动画
        imageView.startAnimation(rotateAnimation);
    }

    /** 金额保留两位小数，同 {@link #formatAmount(String)}。 */
    public static String format(String amount) {
        return formatAmount(amount);
    }

    /** 金额保留两位小数，同 {@link #formatAmountDecimal(BigDecimal)}。 */
    public static String format(BigDecimal money) {
        return formatAmountDecimal(money);
    }

    /** 金额保留两位小数，同 {@link #formatAmountDecimal(BigDecimal)}。 */
    public static String formatAmount(BigDecimal money) {
        return formatAmountDecimal(money);
    }

    /** 酬金金额显示，同 {@link #formatAmount(String)}。 */
    public static String formatMoney(String amount) {
        return formatAmount(amount);
    }

    /** 保留两位小数，同 {@link #formatAmountDecimal(BigDecimal)}。 */
    public static String KeepDecimal(BigDecimal money) {
        return formatAmountDecimal(money);
    }

    /** 合计金额显示，同 {@link #formatAmountDecimal(BigDecimal)}。 */
    public static String formatSum(BigDecimal money) {
        return formatAmountDecimal(money);
    }

    /** 金额文本（如手续费），同 {@link #formatAmount(String)}。 */
    public static String toAmountText(String amount) {
        return formatAmount(amount);
    }

    /** 时间显示到分钟，同 {@link #formatDateMinutes(String)}。 */
    public static String formatDate(String dateStr) {
        return formatDateMinutes(dateStr);
    }

    /** 展开/收起箭头翻转，同 {@link #flipImage(ImageView, boolean)}。 */
    public static void rotateArrow(ImageView imageView, boolean isExpand) {
        flipImage(imageView, isExpand);
    }

}
