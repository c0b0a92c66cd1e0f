/*
 * Declares a getter and setter pair for a flag recording whether editing happened.
 */
package com.cynedor.app.main.discover.editImg.inter;

/**
 * @Description: 用于判断是否进行过操作
 */
public interface EditFunctionOperationInterface {
    public Boolean getIsOperation();
    public void setIsOperation(boolean isOperation);
}
