/*
 * Script-facing accessors for a game object's int array and XHashtable.
 */
package com.tordetix.core.animate;

import com.tordetix.core.util.XHashtable;

/**
 * VM脚本读写游戏对象数据的接口
 */
public interface IVMGameProcessor {
    void setVMData(int[] data);

    int[] getVMData();

    XHashtable getHashtableData();
}
