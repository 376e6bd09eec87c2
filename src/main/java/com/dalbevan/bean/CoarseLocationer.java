/*
 * Declares an empty class with no fields or methods.
 */
package com.dalbevan.bean;

public class CoarseLocationer {
}
