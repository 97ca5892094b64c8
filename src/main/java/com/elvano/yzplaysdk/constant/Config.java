/*
 * Holds one process-wide ButtonBean as the selected button; it starts null and any caller may
 * replace it through the setter.
 */
package com.elvano.yzplaysdk.constant;

import com.elvano.yzplaysdk.entity.bottombar.ButtonBean;

public class Config {
    public static ButtonBean selectedBtnBean;

    public static ButtonBean getSelectedBtnBean() {
        return selectedBtnBean;
    }

    public static void setSelectedBtnBean(ButtonBean selectedBtnBean) {
        Config.selectedBtnBean = selectedBtnBean;
    }
}
