/*
 * Stand-in for the scale library's BM09Data: a reading that a type-9 scale advertises.
 */
package aicare.net.cn.iweightlibrary.entity;

public class BM09Data {
    private final String address;
    private final double weight;

    public BM09Data(String address, double weight) {
        this.address = address;
        this.weight = weight;
    }

    /** In kg. */
    public double getWeight() {
        return weight;
    }

    @Override
    public String toString() {
        return "BM09Data{address='" + address + "', weight=" + weight + '}';
    }
}
