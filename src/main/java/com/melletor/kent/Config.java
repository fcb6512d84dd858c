/*
 * An empty class with no members or behavior.
 */
package com.melletor.kent;

public class Config {
}
