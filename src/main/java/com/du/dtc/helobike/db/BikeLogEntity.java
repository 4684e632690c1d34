/*
 * Plain mutable holder for one telemetry sample: an id, a timestamp, battery, temperature, ADC,
 * odometer, throttle and speed readings, and per-cell voltages.
 */
package com.du.dtc.helobike.db;

import java.util.List;

public class BikeLogEntity {

    public int id;

    public long timestamp;

    public double voltage;

    public double current;

    public double soc;

    public double tempMotor;

    public double tempController;

    public double tempFet;

    public double tempBalanceReg;

    public double tempPin1;

    public double tempPin2;

    public double tempPin3;

    public double tempPin4;

    public double adc1;

    public double adc2;

    public double odo;

    public double throttle;

    public int speed;

    /**
     * The only reference-typed field, so it stays null until assigned.
     */
    public List<Double> cellVoltages;

}
