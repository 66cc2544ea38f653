package jlms.util.interfaces;

/**
 * Marker for the classes that share the license service's constants. It holds none yet.
 */
public interface ConstantsIF {
}
