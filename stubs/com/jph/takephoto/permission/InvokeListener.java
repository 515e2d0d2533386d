/*
 * Stand-in for the TakePhoto library's permission callback type; the stand-in asks for no
 * runtime permission, so it has nothing to call.
 */
package com.jph.takephoto.permission;

public interface InvokeListener {
}
