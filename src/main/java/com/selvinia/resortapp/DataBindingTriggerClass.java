/*
 * An empty public class that declares no fields, constructors or methods.
 */
package com.selvinia.resortapp;

public class DataBindingTriggerClass {
}
