/*
 * Two callbacks: onDrinkDataChange with an int workValue and a DrinkData, and onReadDrinkComplete
 * with no arguments.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.model.datas.DrinkData;
import com.evmero.protocol.listener.base.IListener;

public interface IDrinkDataListener extends IListener {
    void onDrinkDataChange(int workValue, DrinkData drinkData);

    void onReadDrinkComplete();
}
