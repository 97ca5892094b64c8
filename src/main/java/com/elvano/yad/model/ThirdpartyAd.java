package com.elvano.yad.model;

/**
 * A third-party ad shown, viewed or clicked; times are in seconds, is_finished is 0 or 1.
 */
public class ThirdpartyAd {
    public String thirdparty_ad_id;
    public Long ad_show_time;
    public Long ad_view_time;
    public Integer is_finished;
}
