/*
 * Holds a cart reply as public fields: a state and message plus a list of shops, each shop holding
 * its goods, each good holding an add date split into numeric parts. Each level is Serializable,
 * and each level's toString builds its text by reflection over its public fields, printing nested
 * lists and objects through their own toString.
 */
package com.evterel.fragment.shoppingmall.management.activity;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.List;

public class ShoppingCartBean implements Serializable {
    public List<Data> data;

    public String message;

    public String state;

    /**
     * One shop entry: its id, name, logo URL and the goods in the cart from it.
     */
    public class Data implements Serializable {
        public List<GoodsInfo> goodsInfo;

        public String logoUrl;

        public String shopId;

        public String shopName;

        /**
         * Builds ClassName[name=value...] from getFields, which returns only public fields, in no
         * guaranteed order.
         */
        @Override
        public String toString() {
            String result = "";
            // This array is used only for its length; the loop calls getFields again.
            Field[] fields = this.getClass().getFields();
            for (Field field : this.getClass().getFields()) {
                try {
                    // Each entry ends in "\n,". A field whose read throws is skipped silently.
                    result += (field.getName() + "=" + field.get(this) + "\n,");
                } catch (Exception e) {
                }
            }
            // The substring drops only the final comma; for shopId=7 and shopName=A the text is
            // "Data[shopId=7\n,shopName=A\n]", with field order depending on getFields.
            return this.getClass().getSimpleName() + "["
                    + (fields.length == 0 ? result
                    : result.substring(0, result.length() - 1)) + "]";

        }

        /**
         * One cart line with goods details, prices as strings and an int cartId.
         */
        public class GoodsInfo implements Serializable {
            public String goodsId;
            public String imagePath;

            public String firstClass;

            public AddDate addDate;

            public String goodsName;

            public String goodsSize;

            public String goodsState;

            public String goodsType;

            public String material;
            public String newPrice;
            public String price;
            public String shopId;
            public String shopName;
            public String state;
            public int cartId;
            /**
             * An add date split into int parts plus a millisecond time value.
             */
            public class AddDate implements Serializable {
                public int date;

                public int day;

                public int hours;

                public int minutes;

                public int month;

                public int nanos;

                public int seconds;

                /**
                 * Boxed, so it stays null when not set, while the int fields default to 0.
                 */
                public Long time;

                public int timezoneOffset;

                public int year;

                /**
                 * The same reflective format as the other levels, printing the ten date fields.
                 */
                @Override
                public String toString() {
                    String result = "";
                    Field[] fields = this.getClass().getFields();
                    for (Field field : this.getClass().getFields()) {
                        try {
                            result += (field.getName() + "=" + field.get(this) + "\n,");
                        } catch (Exception e) {
                        }
                    }
                    return this.getClass().getSimpleName() + "["
                            + (fields.length == 0 ? result
                            : result.substring(0, result.length() - 1)) + "]";

                }
            }


            /**
             * The accessors below mirror the public fields one for one; the fields can also be
             * read and written directly.
             */
            public String getGoodsType() {
                return goodsType;
            }

            public void setGoodsType(String goodsType) {
                this.goodsType = goodsType;
            }

            public AddDate getAddDate() {
                return addDate;
            }

            public void setAddDate(AddDate addDate) {
                this.addDate = addDate;
            }


            public String getFirstClass() {
                return firstClass;
            }

            public void setFirstClass(String firstClass) {
                this.firstClass = firstClass;
            }

            public String getGoodsId() {
                return goodsId;
            }

            public void setGoodsId(String goodsId) {
                this.goodsId = goodsId;
            }

            public String getGoodsName() {
                return goodsName;
            }

            public void setGoodsName(String goodsName) {
                this.goodsName = goodsName;
            }

            public String getGoodsSize() {
                return goodsSize;
            }

            public void setGoodsSize(String goodsSize) {
                this.goodsSize = goodsSize;
            }

            public String getGoodsState() {
                return goodsState;
            }

            public void setGoodsState(String goodsState) {
                this.goodsState = goodsState;
            }

            public String getImagePath() {
                return imagePath;
            }

            public void setImagePath(String imagePath) {
                this.imagePath = imagePath;
            }

            public String getMaterial() {
                return material;
            }

            public void setMaterial(String material) {
                this.material = material;
            }

            public String getNewPrice() {
                return newPrice;
            }

            public void setNewPrice(String newPrice) {
                this.newPrice = newPrice;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public String getShopId() {
                return shopId;
            }

            public void setShopId(String shopId) {
                this.shopId = shopId;
            }

            public String getShopName() {
                return shopName;
            }

            public void setShopName(String shopName) {
                this.shopName = shopName;
            }

            public String getState() {
                return state;
            }

            public void setState(String state) {
                this.state = state;
            }

            public int getCartId() {
                return cartId;
            }

            public void setCartId(int cartId) {
                this.cartId = cartId;
            }
            /**
             * Prints every public field of the line, with addDate expanded through AddDate's own
             * toString.
             */
            @Override
            public String toString() {
                String result = "";
                Field[] fields = this.getClass().getFields();
                for (Field field : this.getClass().getFields()) {
                    try {
                        result += (field.getName() + "=" + field.get(this) + "\n,");
                    } catch (Exception e) {
                    }
                }
                return this.getClass().getSimpleName() + "["
                        + (fields.length == 0 ? result
                        : result.substring(0, result.length() - 1)) + "]";

            }

        }

    }

    /**
     * The top-level text holds data, message and state, and the data list prints each shop through
     * Data's toString.
     */
    @Override
    public String toString() {
        String result = "";
        Field[] fields = this.getClass().getFields();
        for (Field field : this.getClass().getFields()) {
            try {
                result += (field.getName() + "=" + field.get(this) + "\n,");
            } catch (Exception e) {
            }
        }
        return this.getClass().getSimpleName() + "["
                + (fields.length == 0 ? result
                : result.substring(0, result.length() - 1)) + "]";

    }
}
