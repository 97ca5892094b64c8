package com.elvano.yad.model;

/**
 * A button click in the app: its name and position in pixels.
 */
public class ClickInfo {
    public String click_event;
    public Integer click_pos_x;
    public Integer click_pos_y;
}
