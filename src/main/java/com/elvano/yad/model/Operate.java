package com.elvano.yad.model;

/**
 * The gyroscope reading and position when the event was built.
 */
public class Operate {
    public float gyro_x;
    public float gyro_y;
    public float gyro_z;
    public float longitude;
    public float latitude;

    public Operate(float gyroX, float gyroY, float gyroZ, float longitude, float latitude) {
        this.gyro_x = gyroX;
        this.gyro_y = gyroY;
        this.gyro_z = gyroZ;
        this.longitude = longitude;
        this.latitude = latitude;
    }
}
