/*
 * Declares an empty final class with no members.
 */
package com.torbetra.core.util;

public final class Utils {
}
