/*
 * Turns one JSON product entry into display strings, dividing its integer price and discount by
 * 100.
 */
package com.mellero.android.ppay;

import java.util.Locale;

import org.json.JSONObject;

/**
 * 用来存放商品信息
 */
public class Product {
    /**
     * 商品的识别标签，购买时候使用的识别标签
     */
    public String id;
    /**
     * 商品标题，显示在购买列表中
     */

    public String title;
    /**
     * 商品的原始价格
     */
    public String price;
    /**
     * 商品的折扣
     */
    public String discount;
    /**
     * 商品的总价，原始价格-折扣
     */

    public String total;

    /**
     * 将一个JSONObject对象转换成一个Product对象
     *
     * @param data JSONObject 对象
     * @return Product对象
     */
    public static Product parse(JSONObject data) {
        Product result = new Product();
        try {
            result.id = data.getString("id");
            result.title = data.getString("title");
            // For example price 1999 gives "￥19.99"; the decimal separator follows the default
            // locale.
            int price = data.getInt("price");
            result.price = String.format(Locale.getDefault(), "￥%.2f", price / 100f);
            // Without a discount, total is the same string as price, which Manager uses to hide
            // the discount row.
            result.discount = "0";
            result.total =result.price;
            if (data.has("discount"))
            {
                // For example discount 500 with price 1999 gives discount "5.00" and total
                // "￥14.99".
                int discount = data.getInt("discount");
                result.discount = String.format(Locale.getDefault(),"%.2f",discount/100f);
                result.total = String.format(Locale.getDefault(),"￥%.2f", (price - discount) /100f);
            }
        } catch (Exception exception) {
            // On a missing field the partly filled product is still returned.
            exception.printStackTrace();
        }
        return result;
    }
    @Override
    public String toString() {
        return String.format("id=%s,title=%s,price=%s,discount=%s",
                id,title,price,discount);
    }
}
