/*
 * Product type codes: product list 1, game package 2.
 */
package com.zennono.hula.core.data.constant;

public class ProductType {

    /**商品列表
     */
    public static final int PRODUCT_LIST = 1;

    /**游戏礼包
     */
    public static final int GAME_PACKAGE = 2;

}
