/*
 * Plain data for one bottom-bar button: its id, name, normal and selected image URLs, and selected
 * background. Page's close report reads the id and name of the selected button. The fields are
 * package-private, so other classes in this package can set them directly, without the setters.
 */
package com.elvano.yzplaysdk.entity.bottombar;

/**
 * 底部导航栏按钮
 */
public class ButtonBean {
    String buttonId;
    String buttonName;
    /**
     * Image shown while the button is not selected; selectedButtonImageUrl replaces it when
     * selected.
     */
    String buttonImageUrl;
    String selectedButtonImageUrl;
    String selectedButtonBackground;

    public String getButtonId() {
        return buttonId;
    }

    public void setButtonId(String buttonId) {
        this.buttonId = buttonId;
    }

    public String getButtonName() {
        return buttonName;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    public String getButtonImageUrl() {
        return buttonImageUrl;
    }

    public void setButtonImageUrl(String buttonImageUrl) {
        this.buttonImageUrl = buttonImageUrl;
    }

    public String getSelectedButtonImageUrl() {
        return selectedButtonImageUrl;
    }

    public void setSelectedButtonImageUrl(String selectedButtonImageUrl) {
        this.selectedButtonImageUrl = selectedButtonImageUrl;
    }

    public String getSelectedButtonBackground() {
        return selectedButtonBackground;
    }

    public void setSelectedButtonBackground(String selectedButtonBackground) {
        this.selectedButtonBackground = selectedButtonBackground;
    }
}
