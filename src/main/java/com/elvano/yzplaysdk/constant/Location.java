/*
 * Represents the two server regions as fixed instances holding a tag string; equals compares tags,
 * while isLocation checks identity against ALL_LOCATIONS.
 */
package com.elvano.yzplaysdk.constant;

public class Location {

    public static final Location DOMESTIC = new Location("domestic");
    public static final Location OVERSEA = new Location("oversea");

    private String locationTag;
    /**
     * Must stay after DOMESTIC and OVERSEA: static fields initialize in order, so an earlier
     * placement would store nulls.
     */
    private static final Location[] ALL_LOCATIONS = new Location[]{
            DOMESTIC,
            OVERSEA
    };

    private Location(String locationTag) {
        this.locationTag = locationTag;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null){
            return  false;
        }else if (obj instanceof Location){
            Location location = (Location) obj;
            return  this.locationTag.equals(location.getLocationStr());
        }else{
            return  false;
        }
    }

    /**
     * Identity check, so null returns false.
     */
    public static boolean isLocation(Location location){
        for (Location l : ALL_LOCATIONS){
            if (l == location){
                return  true;
            }
        }

        return  false;
    }

    public String getLocationStr() {
        return locationTag;
    }

    public static Location[] getAllLocations(){
        return ALL_LOCATIONS;
    }

}
