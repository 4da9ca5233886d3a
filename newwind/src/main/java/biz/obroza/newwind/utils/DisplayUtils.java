/*
 * Small display helpers: Glide image loading tied to a fragment, and price text with two decimals.
 */
package biz.obroza.newwind.utils;

import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.Locale;

/**
 * 图片和金额的显示
 */
public class DisplayUtils {

    /**
     * 按 fragment 的生命周期加载网络图片
     */
    public static void loadImage(Fragment fragment, String url, ImageView imageView) {
        Glide.with(fragment).load(url).into(imageView);
    }

    /**
     * 金额显示为 前缀¥0.00
     */
    public static String formatPrice(String prefix, float amount) {
        // Always prints two decimals after the yuan sign. For example, prefix "" and 12.5 give
        // "¥12.50".
        return String.format(Locale.CHINA, "%s¥%.2f", prefix, amount);
    }
}
