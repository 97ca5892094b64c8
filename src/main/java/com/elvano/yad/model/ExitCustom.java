package com.elvano.yad.model;

/**
 * Custom data of an exit event; last_login is the time of the login before it, in milliseconds.
 */
public class ExitCustom {
    public Long last_login;
}
