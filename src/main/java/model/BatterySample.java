/*
 * One battery reading, with plain public fields and no behavior.
 */
package model;

/**
 * One stored battery reading: temperature in °C, voltage in volts, and the average and
 * instantaneous currents in mA.
 */
public class BatterySample {
    public float temperature;
    public float voltage;
    public long averageCurrent;
    public long currentNow;
}
