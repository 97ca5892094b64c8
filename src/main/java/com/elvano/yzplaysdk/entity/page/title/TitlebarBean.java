package com.elvano.yzplaysdk.entity.page.title;

/**
 * 标题栏配置项
 */
public class TitlebarBean {
}
