/*
 * Plain mutable holder pairing an integer value with a name.
 */
package com.ZenmeNia;

public class CustomRenderObject {
	public int  value;
	public String name;
}
