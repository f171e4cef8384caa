package icecube.daq.domhub.core;

import icecube.daq.domhub.driver.DOMDriver;

/**
 * A DOM's position (card, wire pair, A or B) with its driver while it is discovered. Equal
 * tuples have the same position.
 */
public class DOMTuple {

    private int cardNum;
    private int wirepair;
    private char aOrB;
    private DOMDriver dDriver;

    public DOMTuple(int cardNum, int wirepair, char aOrB) {
        this.cardNum = cardNum;
        this.wirepair = wirepair;
        this.aOrB = aOrB;
    }

    public int getCardNum() {
        return cardNum;
    }

    public int getWirepair() {
        return wirepair;
    }

    public char getAorB() {
        return aOrB;
    }

    public DOMDriver getDDriver() {
        return dDriver;
    }

    public void setDDriver(DOMDriver dDriver) {
        this.dDriver = dDriver;
    }

    public boolean equals(Object o) {
        if (!(o instanceof DOMTuple)) {
            return false;
        }
        DOMTuple t = (DOMTuple) o;
        return t.cardNum == cardNum && t.wirepair == wirepair && t.aOrB == aOrB;
    }

    public int hashCode() {
        return (cardNum * 4 + wirepair) * 2 + aOrB;
    }
}
