/*
 * Empty generic base type that Channel, Genre, Program and other model entities extend.
 */
package lt.brinoria.android.common.model;

public abstract class BaseEntity<T> {
}
