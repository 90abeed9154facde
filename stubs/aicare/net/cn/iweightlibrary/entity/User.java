/*
 * Stand-in for the scale library's User: the person a scale measures.
 */
package aicare.net.cn.iweightlibrary.entity;

public class User {
    private final int id;
    private int sex;
    private int age;
    private int height;
    private final int weight;
    private final int adc;

    /** sex 1 is male, other values female; age in years, height in cm, weight in kg. */
    public User(int id, int sex, int age, int height, int weight, int adc) {
        this.id = id;
        this.sex = sex;
        this.age = age;
        this.height = height;
        this.weight = weight;
        this.adc = adc;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
