/*
 * Adds nothing to Option and declares no constructor, so it relies on Option's no-argument one.
 */
package com.elvano.yzplaysdk.constant.option;

public class UserSpaceOption extends Option{
}
