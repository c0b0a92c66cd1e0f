/*
 * Lists the actions an image-editing screen exposes. appleEdit takes a SaveCompletedInte whose
 * completed() an implementation can call once saving finishes.
 */
package com.cynedor.app.main.discover.editImg.inter;

public interface ImageEditInte {

    /**
     * 涂鸦
     */
     void method2();

    /**
     * 马赛克
     */
     void method3();

    /**
     * 展示
     */
     void onShow();

    /**
     * 返回主页面
     */
     void backToMain();

    /**
     * 确定编辑  并保存起来 
     */
     void appleEdit(SaveCompletedInte saveCompletedInte);




}
