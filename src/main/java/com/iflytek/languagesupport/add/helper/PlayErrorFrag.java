/*
 * Has no members, so an instance carries only its type.
 */
package com.iflytek.languagesupport.add.helper;

public class PlayErrorFrag {
}
