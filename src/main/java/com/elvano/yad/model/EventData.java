/*
 * Holds one event: the constructor sets id, time and the data and ip strings, and the setters
 * attach the optional parts, which Gson leaves out of the JSON while null.
 */
package com.elvano.yad.model;

/**
 * One event: its id, time and the device, identity and event details it was built with.
 */
public class EventData {
    public String data;
    public String eid;
    public long time;
    public String ip;
    public Device device;
    public Identity identity;
    public Operate operate;
    /**
     * pr and ulink_info are Object, so Gson writes them by their runtime class; read back from the
     * kept-events file, they become generic maps, lists or primitives.
     */
    public Object pr;
    public Pay pay;
    public ThirdpartyAd thirdparty_ad;
    public ClickInfo click_info;
    public Object ulink_info;

    public EventData(String data, String eid, long time, String ip) {
        this.data = data;
        this.eid = eid;
        this.time = time;
        this.ip = ip;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public void setOperate(Operate operate) {
        this.operate = operate;
    }

    public void setPr(Object pr) {
        this.pr = pr;
    }

    public void setPay(Pay pay) {
        this.pay = pay;
    }

    public void setThirdpartyAd(ThirdpartyAd thirdpartyAd) {
        this.thirdparty_ad = thirdpartyAd;
    }

    public void setClickInfo(ClickInfo clickInfo) {
        this.click_info = clickInfo;
    }

    public void setUlinkInfo(Object ulinkInfo) {
        this.ulink_info = ulinkInfo;
    }
}
