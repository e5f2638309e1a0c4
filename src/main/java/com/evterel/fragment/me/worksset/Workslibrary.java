/*
 * Declares an empty public class with no fields or methods.
 */
package com.evterel.fragment.me.worksset;

public class Workslibrary {
}
