// Stand-in for the AVOS cloud data SDK: the error handed to callbacks (the in-memory store never
// fails, so it is always null there).
package com.avos.avoscloud;

public class AVException extends Exception {
}
