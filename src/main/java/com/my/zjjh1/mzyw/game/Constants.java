/*
 * Declares an empty class with no fields or methods.
 */
package com.my.zjjh1.mzyw.game;

public class Constants {
}
