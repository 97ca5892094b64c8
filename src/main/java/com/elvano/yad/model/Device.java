/*
 * Holds the device details sent with each event; Gson uses the snake_case field names as the JSON
 * keys, and the constructor only copies its camelCase parameters into them.
 */
package com.elvano.yad.model;

public class Device {
    public String mac;
    public String idfa;
    public String imei;
    public String android_id;
    public String device_name;
    public String device_type;
    public String factory;
    public String model;
    public String os_version;
    public String network_type;
    public String operator;
    public String operator_code;
    public String language;
    /**
     * Unlike the strings, which Gson leaves out when null, these ints are always written.
     */
    public int width;
    public int height;
    public int cps_id;

    public Device(String mac, String idfa, String imei, String androidId, String deviceName, String deviceType,
                  String factory, String model, String osVersion, String networkType, String operator,
                  String operatorCode, String language, int width, int height, int cpsId) {
        this.mac = mac;
        this.idfa = idfa;
        this.imei = imei;
        this.android_id = androidId;
        this.device_name = deviceName;
        this.device_type = deviceType;
        this.factory = factory;
        this.model = model;
        this.os_version = osVersion;
        this.network_type = networkType;
        this.operator = operator;
        this.operator_code = operatorCode;
        this.language = language;
        this.width = width;
        this.height = height;
        this.cps_id = cpsId;
    }
}
