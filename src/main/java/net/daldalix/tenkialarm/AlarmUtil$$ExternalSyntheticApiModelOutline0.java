/*
 * An empty final class in this package that declares no fields or methods.
 */
package net.daldalix.tenkialarm;

public final class AlarmUtil$$ExternalSyntheticApiModelOutline0 {}
