package com.evmero.protocol.model.datas;

import com.evmero.protocol.model.enums.ESex;

public class PersonInfoData {
    private ESex sex;
    private int stature;
    private int weight;
    private int age;
    private int sportType;

    public PersonInfoData(ESex sex, int stature, int weight, int age, int sportType) {
        this.sex = sex;
        this.stature = stature;
        this.weight = weight;
        this.age = age;
        this.sportType = sportType;
    }

    public ESex getSex() {
        return sex;
    }

    public int getStature() {
        return stature;
    }

    public int getWeight() {
        return weight;
    }

    public int getAge() {
        return age;
    }
}
