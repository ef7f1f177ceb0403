package com.jallara.ddkg.entity;

/**
 * 商品分类缓存对象
 * Element type of Contains.goodsCategoryList; no screen reads its members.
 */
public class GoodsCategoryVo {

}
