package com.cynedor.app.main.tool.entity;

/**
 * 违章代缴下单的订单。
 */
public class CreateOrderEntity {
}
