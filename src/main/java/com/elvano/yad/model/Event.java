/*
 * Holds the header fields of one collector request together with the list of events it carries;
 * Gson writes it as the JSON body.
 */
package com.elvano.yad.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One request to the collector: the app's header and the EventData it carries.
 */
public class Event {
    public long time;
    public Integer game_id;
    public Integer op_id;
    public String game_version;
    public String key;
    public int app_type;
    public String package_name;
    public Integer platform_id;
    public String debug;
    /**
     * Starts empty; sendBundle replaces it through setData, which keeps the list it is given
     * rather than a copy.
     */
    public List<EventData> data = new ArrayList<EventData>();

    public Event(long time, Integer gameId, Integer opId, String gameVersion, String key, int appType,
                 String packageName, Integer platformId, String debug) {
        this.time = time;
        this.game_id = gameId;
        this.op_id = opId;
        this.game_version = gameVersion;
        this.key = key;
        this.app_type = appType;
        this.package_name = packageName;
        this.platform_id = platformId;
        this.debug = debug;
    }

    public void setData(List<EventData> data) {
        this.data = data;
    }
}
